/*
 * Static helpers for converting JSON with Gson, copying and reading clipboard text, showing
 * centered short toasts, hiding the soft keyboard and checking network connectivity. Each JSON
 * call builds a new GsonBuilder with the same date pattern, so dates written by toJSON can be
 * parsed back by fromJSON. The clipboard helpers report failures through showToast instead of
 * throwing.
 */
package com.dm.apps.cameratranslator.rs;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.view.Gravity;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.Toast;

import com.google.gson.GsonBuilder;

public class Constants {

    public static final int REQ_CODE_SPEECH_INPUT = 1220;
    public static final int REQ_CODE_SELECT_LANGUAGES = 1221;
    public static final int REQ_CODE_SETTINGS = 1222;

    public static String subjectO = "gO3dOi*qYr$";
    public static String subjectD = "$DiC$ti@rY&";
    public static String subjectL = "l@ngVag3flA";
    public static String oProvider = "";
    public static String dataProvider = "";

    public static <T> T fromJSON(String json, Class<T> cls) {
        return getDefaultGsonBuilder().create().fromJson(json, cls);
    }

    public static String toJSON(Object src) {
        return getDefaultGsonBuilder().create().toJson(src);
    }

    /**
     * Dates are written and read with the pattern M/d/yy hh:mm a, so changing it stops JSON
     * written with the old pattern from parsing.
     */
    private static GsonBuilder getDefaultGsonBuilder() {
        GsonBuilder builder = new GsonBuilder();
        builder.setDateFormat("M/d/yy hh:mm a");
        return builder;
    }

    /**
     * Does nothing when context is null; otherwise it puts the text on the clipboard under the
     * given label and toasts either success or an error.
     */
    public static void copyText(Context context, String label, String text) {
        String message;
        if (context != null) {
            ClipboardManager clipboardManager = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
            ClipData clipData = ClipData.newPlainText(label, text);
            if (clipboardManager != null) {
                clipboardManager.setPrimaryClip(clipData);
                message = "Copied";

            } else {
                message = "Error. Please try again!";
            }
            showToast(context, message);
        }

    }

    /**
     * Returns the text of the first clip item, or an empty string when context is null, the
     * clipboard service is missing or reading fails.
     */
    public static String getClipboardText(Context context) {
        if (context == null) return "";

        ClipboardManager clipboardManager = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
        if (clipboardManager == null) {
            showToast(context, "Error. Please try again!");
            return "";
        }

        // A missing primary clip, an empty clip or an item with no text throws here, and the catch
        // turns that into an empty string with an error toast.
        try {
            CharSequence text = clipboardManager.getPrimaryClip().getItemAt(0).getText();
            return text.toString();
        } catch (Exception e) {
            e.printStackTrace();
            showToast(context, "Error. Please try again!");
            return "";
        }

    }

    public static void showToast(Context context, String message) {
        Toast toast = Toast.makeText(context, message, Toast.LENGTH_SHORT);
        // Centers the toast on screen with zero x and y offset.
        toast.setGravity(Gravity.CENTER, 0, 0);
        toast.show();
    }

    // Hide Keyboard
    public static void hideSoftKeyboard(final Context c, final EditText et) {

        InputMethodManager imm = (InputMethodManager) c.getSystemService(Context.INPUT_METHOD_SERVICE);
        // Uses the edit text's window token, so the keyboard is hidden for the window that holds
        // that field.
        imm.hideSoftInputFromWindow(et.getWindowToken(), 0);

    }

    public static boolean isNetworkConnected(Context context) {
        ConnectivityManager cm =
                (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);

        NetworkInfo activeNetwork = cm.getActiveNetworkInfo();
        // A null active network counts as not connected.
        return activeNetwork != null && activeNetwork.isConnected();
    }

}
