/*
 * The picture is decoded into bitmap once, in onCreate, and a MarkView is laid over the image
 * view. MarkView keeps the drag rectangle in its own view coordinates, and CropAndContinue reads
 * it when the done button is pressed. AppConstants.gallery_pick_uri must be set before this screen
 * starts. If the picture can't be read or decoded, a toast is shown and the screen closes before
 * any view is wired.
 */
package com.dm.apps.cameratranslator.rs;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.net.Uri;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;

import androidx.appcompat.app.AppCompatActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;

/**
 * Shows the picture at AppConstants.gallery_pick_uri; the user drags over the part to read (the
 * whole picture when nothing is marked) and confirms. That part is saved as a JPEG in the crop
 * folder, AppConstants.final_image_uri points at it, and PhotoTranslatorActivity opens.
 */
public class CropImgActivity extends AppCompatActivity {

    ImageView img_crop;
    MarkView mark_view;
    Button btn_crop_done;
    Bitmap bitmap;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_crop_img);

        img_crop = findViewById(R.id.crop_img_image);
        btn_crop_done = findViewById(R.id.crop_btn_done);

        try {
            // Any failure while opening or decoding, such as an unreadable uri, is caught here and
            // leaves bitmap null for the check below.
            InputStream in = getContentResolver().openInputStream(AppConstants.gallery_pick_uri);
            bitmap = BitmapFactory.decodeStream(in);
            in.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
        // decodeStream gives null for data it can't read as a picture. The return stops onCreate
        // before the rest of it touches a null bitmap.
        if (bitmap == null) {
            EUGeneralClass.ShowErrorToast(this, "Image not found!");
            finish();
            return;
        }
        img_crop.setImageBitmap(bitmap);

        // The mark is drawn over the image, in the image view's coordinates.
        mark_view = new MarkView(this);
        ((FrameLayout) findViewById(R.id.crop_frame)).addView(mark_view,
                new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));

        btn_crop_done.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                CropAndContinue();
            }
        });
    }

    private void CropAndContinue() {
        // Starts from the whole bitmap, so a mark with no area (a tap, or no drag at all) crops
        // nothing away.
        Rect part = new Rect(0, 0, bitmap.getWidth(), bitmap.getHeight());
        if (mark_view.mark.width() > 0 && mark_view.mark.height() > 0) {
            // Maps the mark from view to bitmap coordinates and keeps it inside the picture.
            Matrix inverse = new Matrix();
            // The image matrix maps bitmap pixels to view pixels, so its inverse maps the mark
            // back. For example, at a displayed scale of 0.5, a mark 200 view pixels wide covers
            // 400 bitmap pixels.
            img_crop.getImageMatrix().invert(inverse);
            RectF mapped = new RectF(mark_view.mark);
            inverse.mapRect(mapped);
            Rect marked = new Rect();
            // Rounds each edge to the nearest whole pixel, because createBitmap needs integer
            // bounds.
            mapped.round(marked);
            // A mark outside the picture leaves the whole picture.
            part.intersect(marked);
        }

        try {
            // mkdirs creates both the app folder and the crop folder under it. A folder it fails
            // to create shows up as an exception from FileOutputStream, which the catch turns into
            // a toast.
            File folder = new File(getExternalFilesDir(null), AppConstants.folder_name + File.separator + AppConstants.crop_folder_name);
            folder.mkdirs();
            // The time in milliseconds gives each crop a new file name.
            File file = new File(folder, "crop_" + System.currentTimeMillis() + ".jpg");
            FileOutputStream out = new FileOutputStream(file);
            // Copies only the part rectangle and writes it as a JPEG at quality 95 out of 100.
            Bitmap.createBitmap(bitmap, part.left, part.top, part.width(), part.height())
                    .compress(Bitmap.CompressFormat.JPEG, 95, out);
            out.close();

            // The crop is passed on the same way the picture arrived, through a static uri field.
            // finish runs only on success, so after a failed save the user stays here to try
            // again.
            AppConstants.final_image_uri = Uri.fromFile(file);
            startActivity(new Intent(CropImgActivity.this, PhotoTranslatorActivity.class));
            finish();
        } catch (Exception e) {
            e.printStackTrace();
            EUGeneralClass.ShowErrorToast(this, "Image not saved!");
        }
    }

    /**
     * Overlay that marks the dragged rectangle.
     */
    static class MarkView extends View {

        /**
         * The rectangle is in MarkView's coordinates and stays empty until the user drags.
         */
        final RectF mark = new RectF();
        final Paint paint = new Paint();
        float start_x, start_y;

        MarkView(Context context) {
            super(context);
            paint.setStyle(Paint.Style.STROKE);
            paint.setStrokeWidth(4);
            paint.setColor(Color.RED);
        }

        @Override
        public boolean onTouchEvent(MotionEvent event) {
            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    // Each new touch resets the mark, so a plain tap leaves it empty and the whole
                    // picture is used.
                    start_x = event.getX();
                    start_y = event.getY();
                    mark.setEmpty();
                    break;
                case MotionEvent.ACTION_MOVE:
                case MotionEvent.ACTION_UP:
                    // min and max keep left below right and top below bottom whichever way the
                    // finger moves. For example, a start at (300,200) dragged to (100,50) gives
                    // (100,50,300,200).
                    mark.set(Math.min(start_x, event.getX()), Math.min(start_y, event.getY()),
                            Math.max(start_x, event.getX()), Math.max(start_y, event.getY()));
                    break;
            }
            // Redraws on every event. Returning true claims the gesture, so the later MOVE and UP
            // events also arrive here.
            invalidate();
            return true;
        }

        @Override
        protected void onDraw(Canvas canvas) {
            // An empty mark draws nothing visible.
            canvas.drawRect(mark, paint);
        }
    }
}
