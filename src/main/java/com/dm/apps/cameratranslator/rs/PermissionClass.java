/*
 * The constructor stores the activity in a static field that every static method uses, so a
 * PermissionClass must be built before any call, and the most recently built activity is the one
 * used. Permissions picks the list for the running SDK. HasPermission checks it and
 * RequestPermissions asks for it. The other two methods cover refusals.
 */
package com.dm.apps.cameratranslator.rs;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.provider.Settings;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

/**
 * Camera and picture permissions for the activity given to the constructor.
 */
public class PermissionClass {

    /**
     * The answer to the request comes back in the activity's onRequestPermissionsResult under this
     * code.
     */
    public static final int PERMISSION_REQUEST_CODE = 1001;

    /**
     * Static, so every instance and every static call share the last activity passed in.
     */
    static Activity activity;

    public PermissionClass(Activity activity) {
        PermissionClass.activity = activity;
    }

    /**
     * The camera, and reading pictures: READ_MEDIA_IMAGES from Android 13, READ_EXTERNAL_STORAGE before.
     */
    static String[] Permissions() {
        // TIRAMISU is API 33, where READ_EXTERNAL_STORAGE no longer grants access to pictures.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            return new String[]{Manifest.permission.CAMERA, Manifest.permission.READ_MEDIA_IMAGES};
        } else {
            return new String[]{Manifest.permission.CAMERA, Manifest.permission.READ_EXTERNAL_STORAGE};
        }
    }

    public static boolean HasPermission() {
        for (String permission : Permissions()) {
            // All or nothing: with the camera granted but pictures denied, this returns false.
            if (ContextCompat.checkSelfPermission(activity, permission) != PackageManager.PERMISSION_GRANTED) {
                return false;
            }
        }
        return true;
    }

    public static void RequestPermissions() {
        // Asks for the whole list at once. The answer arrives later, not as a return value.
        ActivityCompat.requestPermissions(activity, Permissions(), PERMISSION_REQUEST_CODE);
    }

    /**
     * True when the system can still ask for a missing permission (a rationale may be shown);
     * false when it was refused for good.
     */
    public static boolean checkRequestPermissionRationale() {
        for (String permission : Permissions()) {
            // Returns true as soon as one missing permission has a rationale to show. It also
            // returns false when everything is already granted.
            if (ContextCompat.checkSelfPermission(activity, permission) != PackageManager.PERMISSION_GRANTED
                    && ActivityCompat.shouldShowRequestPermissionRationale(activity, permission)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Says why the permissions are needed; its button opens the app's page in the system settings.
     */
    public static void openSettingDialog() {
        // Built on the stored activity, with the same dialog_rate layout and ids as the exit
        // dialog.
        final Dialog setting_dialog = new Dialog(activity, R.style.TransparentBackground);
        setting_dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        setting_dialog.setContentView(R.layout.dialog_rate);
        Button btn_yes = setting_dialog.findViewById(R.id.dialog_conform_btn_yes);
        Button btn_no = setting_dialog.findViewById(R.id.dialog_conform_btn_no);
        TextView txt_header = setting_dialog.findViewById(R.id.dialog_conform_txt_header);
        TextView txt_dialog_msg = setting_dialog.findViewById(R.id.dialog_conform_txt_message);

        txt_header.setText("Permission Required");
        txt_dialog_msg.setText("Camera and photo access are needed to take or pick a picture to translate. Please allow them in Settings.");

        btn_yes.setText("Settings");
        btn_no.setText("Cancel");

        btn_yes.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setting_dialog.dismiss();
                Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                // A package: uri with this app's name opens this app's page in Settings.
                intent.setData(Uri.fromParts("package", activity.getPackageName(), null));
                // Nothing here learns what the user changes in Settings; a later HasPermission
                // call sees it.
                activity.startActivity(intent);
            }
        });
        btn_no.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setting_dialog.dismiss();
            }
        });

        setting_dialog.show();
    }
}
