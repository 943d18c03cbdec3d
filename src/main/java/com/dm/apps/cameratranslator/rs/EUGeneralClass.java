/*
 * Static helpers with no state of their own; each method takes the Context it needs. Both toast
 * methods show the same kind of short toast. ExitDialog builds a plain Dialog from the dialog_rate
 * layout and sets every text on it in code.
 */
package com.dm.apps.cameratranslator.rs;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

/**
 * General helpers: network state, toasts and the exit dialog.
 */
public class EUGeneralClass {

    public static boolean isOnline(Context context) {
        // Only passes the question on to Constants.isNetworkConnected.
        return Constants.isNetworkConnected(context);
    }

    public static void ShowSuccessToast(Context context, String message) {
        Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
    }

    public static void ShowErrorToast(Context context, String message) {
        Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
    }

    /**
     * Asks whether to exit. Yes closes the app by finishing the activity and the ones below it;
     * no only dismisses the dialog.
     */
    public static void ExitDialog(Context context, final Activity activity) {
        // context builds the dialog and activity is the one finished. The layout and view ids are
        // shared with the settings dialog in PermissionClass.
        final Dialog exit_dialog = new Dialog(context, R.style.TransparentBackground);
        exit_dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        exit_dialog.setContentView(R.layout.dialog_rate);
        Button btn_yes = exit_dialog.findViewById(R.id.dialog_conform_btn_yes);
        Button btn_no = exit_dialog.findViewById(R.id.dialog_conform_btn_no);
        TextView txt_header = exit_dialog.findViewById(R.id.dialog_conform_txt_header);
        TextView txt_dialog_msg = exit_dialog.findViewById(R.id.dialog_conform_txt_message);

        txt_header.setText("Exit");
        txt_dialog_msg.setText("Are you sure you want to exit?");

        btn_yes.setText("Yes");
        btn_no.setText("No");

        btn_yes.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                exit_dialog.dismiss();
                // The dialog is dismissed first so its window is gone before finishAffinity
                // finishes this activity and the ones below it in the task.
                activity.finishAffinity();
            }
        });
        btn_no.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                exit_dialog.dismiss();
            }
        });

        exit_dialog.show();
    }
}
