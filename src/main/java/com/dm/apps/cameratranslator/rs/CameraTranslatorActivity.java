package com.dm.apps.cameratranslator.rs;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.FileProvider;

import java.io.File;

/**
 * Takes a full-size photo with the system camera into the app folder and hands it to
 * CropImgActivity through AppConstants.gallery_pick_uri, as a gallery pick is handed on.
 */
public class CameraTranslatorActivity extends AppCompatActivity {

    private static final int REQUEST_IMAGE_CAPTURE = 10013;

    File photo_file;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // After a restart while the camera was open, the result comes back to the same file.
        if (savedInstanceState != null) {
            photo_file = new File(savedInstanceState.getString("photo_file"));
            return;
        }

        File folder = new File(getExternalFilesDir(null), AppConstants.folder_name);
        folder.mkdirs();
        photo_file = new File(folder, "photo_" + System.currentTimeMillis() + ".jpg");

        Uri photo_uri = FileProvider.getUriForFile(this, "com.dm.apps.cameratranslator.rs.provider", photo_file);
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        intent.putExtra(MediaStore.EXTRA_OUTPUT, photo_uri);
        intent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
        startActivityForResult(intent, REQUEST_IMAGE_CAPTURE);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putString("photo_file", photo_file.getPath());
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == REQUEST_IMAGE_CAPTURE && resultCode == RESULT_OK) {
            AppConstants.gallery_pick_uri = Uri.fromFile(photo_file);
            startActivity(new Intent(CameraTranslatorActivity.this, CropImgActivity.class));
        }
        finish();
    }
}
