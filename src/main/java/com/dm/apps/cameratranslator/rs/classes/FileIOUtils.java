package com.dm.apps.cameratranslator.rs.classes;

import android.content.Context;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * Reads the text assets: the language list and the provider URL templates.
 */
public class FileIOUtils {

    public static String getFData(Context context) {
        return readAsset(context, "languages.json");
    }

    public static String getOData(Context context) {
        return readAsset(context, "o_provider.txt");
    }

    public static String getDData(Context context) {
        return readAsset(context, "d_provider.txt");
    }

    // Gives "" when the asset can't be read; the text is trimmed so a template has no line break.
    private static String readAsset(Context context, String name) {
        try (InputStream in = context.getAssets().open(name)) {
            return readText(in).trim();
        } catch (IOException e) {
            e.printStackTrace();
            return "";
        }
    }

    // Reads the whole stream as UTF-8 text.
    static String readText(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        int read;
        while ((read = in.read(buffer)) != -1) {
            out.write(buffer, 0, read);
        }
        return out.toString("UTF-8");
    }
}
