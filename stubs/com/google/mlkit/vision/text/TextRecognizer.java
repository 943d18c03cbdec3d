// Replacement for ML Kit's on-device TextRecognizer: runs Debian's tesseract (`tesseract FILE stdout`)
// on the image file in a background thread; the Task's listeners run on the main thread.
package com.google.mlkit.vision.text;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;
import com.google.mlkit.vision.common.InputImage;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.concurrent.Callable;
import java.util.concurrent.Executor;
import java.util.concurrent.Executors;

public class TextRecognizer {

    private static final Executor EXECUTOR = Executors.newCachedThreadPool();

    TextRecognizer() {
    }

    public Task<Text> process(final InputImage image) {
        return Tasks.call(EXECUTOR, new Callable<Text>() {
            @Override
            public Text call() throws Exception {
                ProcessBuilder builder = new ProcessBuilder("tesseract", image.getFile().getPath(), "stdout");
                builder.redirectError(ProcessBuilder.Redirect.to(new File("/dev/null")));
                Process process = builder.start();
                ByteArrayOutputStream out = new ByteArrayOutputStream();
                InputStream in = process.getInputStream();
                byte[] buffer = new byte[8192];
                int read;
                while ((read = in.read(buffer)) != -1) {
                    out.write(buffer, 0, read);
                }
                if (process.waitFor() != 0) {
                    throw new IOException("tesseract failed with exit code " + process.exitValue());
                }
                return new Text(out.toString("UTF-8"));
            }
        });
    }

    // Each process call runs its own tesseract, so there is nothing to release.
    public void close() {
    }
}
