// Replacement for ML Kit's InputImage: copies the image behind a Uri into a temporary file
// that the tesseract-backed TextRecognizer reads.
package com.google.mlkit.vision.common;

import android.content.Context;
import android.net.Uri;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class InputImage {

    private final File file;

    private InputImage(File file) {
        this.file = file;
    }

    public static InputImage fromFilePath(Context context, Uri uri) throws IOException {
        if (uri == null) {
            throw new IOException("No image uri");
        }
        InputStream in = context.getContentResolver().openInputStream(uri);
        if (in == null) {
            throw new IOException("Cannot open " + uri);
        }
        File file = File.createTempFile("input_image", ".img", context.getCacheDir());
        file.deleteOnExit();
        // The bytes are copied without being decoded, unlike in ML Kit, so a bad image fails only
        // later, in recognition.
        OutputStream out = new FileOutputStream(file);
        try {
            byte[] buffer = new byte[8192];
            int read;
            while ((read = in.read(buffer)) != -1) {
                out.write(buffer, 0, read);
            }
        } finally {
            out.close();
            in.close();
        }
        return new InputImage(file);
    }

    public File getFile() {
        return file;
    }
}
