/*
 * Robolectric tests with native graphics for the picture path. A PNG with English text is drawn
 * and reaches the app either as the gallery picker's answer or as the camera's output. It is then
 * cropped in CropImgActivity, and PhotoTranslatorActivity reads the text and detects its language.
 * Translator then turns it into Spanish through the URL template set in setUp. The other tests
 * cover the empty-input error, copy, share, speak, delete, and back with text-to-speech.
 * Recognition, detection and translation run in the background, so await polls the main looper
 * between sleeps.
 */
package com.dm.apps.cameratranslator.rs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.view.MotionEvent;

import androidx.core.content.FileProvider;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.lang.reflect.Field;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.Callable;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class PhotoTranslatorActivityTest {

    /**
     * The sentence drawn into the test picture, which recognition must read back exactly.
     */
    static final String TEXT = "The weather is very nice today";
    /**
     * The translation expected once the target is Spanish.
     */
    static final String SPANISH_TEXT = "El tiempo es muy bueno hoy";
    /**
     * Index in the to-language spinner expected to hold Spanish; reordering that list breaks
     * translateToSpanish.
     */
    static final int SPANISH = 2;

    @Before
    public void setUp() {
        // Set before each test and cleared in tearDown, so other test classes keep Robolectric's
        // default spinner behaviour.
        System.setProperty("robolectric.useRealSpinnerSelection", "true");
        // Translator puts the source code in place of "**", the target code in place of "$$" and
        // the encoded text in place of "##". Because the value is not empty, Translator does not
        // load it from file.
        Constants.dataProvider = "http://127.0.0.1:2737/translate?langpair=**%7C$$&q=##";
        // FileProvider caches its roots statically; each test has its own external files folder.
        try {
            // sCache is a private static field, so it has to be reached by reflection and made
            // accessible before clearing.
            Field cache = FileProvider.class.getDeclaredField("sCache");
            cache.setAccessible(true);
            ((Map<?, ?>) cache.get(null)).clear();
        } catch (ReflectiveOperationException e) {
            // A missing or inaccessible field fails setup instead of running with cached roots
            // from an earlier test.
            throw new AssertionError(e);
        }
    }

    @After
    public void tearDown() {
        System.clearProperty("robolectric.useRealSpinnerSelection");
    }

    static void idle() {
        // Runs every task due now without advancing the looper clock.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Runs the main looper until the condition holds (background OCR, detection, translation). */
    static void await(Callable<Boolean> condition) throws Exception {
        // Up to 300 rounds with a 50 ms sleep each, about 15 seconds in all. The sleeps let
        // background threads progress, and each idle delivers their posted results to the main
        // thread.
        for (int i = 0; i < 300; i++) {
            idle();
            if (condition.call()) return;
            Thread.sleep(50);
        }
        fail("condition not met");
    }

    /** A picture with English text on it. */
    static void writePicture(OutputStream out) throws IOException {
        // A 1000 by 160 white bitmap; the text is drawn in black at size 56 with its baseline at
        // y=100, starting at x=20.
        Bitmap bitmap = Bitmap.createBitmap(1000, 160, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        canvas.drawColor(Color.WHITE);
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setColor(Color.BLACK);
        paint.setTextSize(56);
        canvas.drawText(TEXT, 20, 100, paint);
        // PNG is lossless, so the quality argument 100 has no effect on the pixels.
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        // The stream passed in is closed here, so callers hand over a fresh stream and do not
        // close it themselves.
        out.close();
    }

    /** Crops (whole picture unless a drag is given), then waits for recognition and detection. */
    static PhotoTranslatorActivity cropAndOpen(Intent cropIntent, float... drag) throws Exception {
        assertEquals(CropImgActivity.class.getName(), cropIntent.getComponent().getClassName());
        CropImgActivity crop = Robolectric.buildActivity(CropImgActivity.class, cropIntent).setup().get();
        // Only exactly four values make a drag: start x and y, then end x and y. Any other count
        // leaves the crop at the whole picture.
        if (drag.length == 4) {
            long t = SystemClock.uptimeMillis();
            // Down, move and up share one timestamp and mark a rectangle from the first point to
            // the second.
            crop.mark_view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, drag[0], drag[1], 0));
            crop.mark_view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_MOVE, drag[2], drag[3], 0));
            crop.mark_view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, drag[2], drag[3], 0));
        }
        crop.btn_crop_done.performClick();
        Intent next = shadowOf(crop).getNextStartedActivity();
        assertEquals(PhotoTranslatorActivity.class.getName(), next.getComponent().getClassName());
        // Built from the intent the crop screen started, so it receives the cropped image the same
        // way as in the app.
        final PhotoTranslatorActivity photo = Robolectric.buildActivity(PhotoTranslatorActivity.class, next).setup().get();
        await(new Callable<Boolean>() {
            public Boolean call() {
                // A detected source language marks the end of both recognition and detection.
                return photo.viewModel.sourceLang.getValue() != null;
            }
        });
        return photo;
    }

    /** Home screen -> gallery tile -> picker answers with the picture -> crop -> translator. */
    static PhotoTranslatorActivity openFromGallery() throws Exception {
        // Both permissions are granted up front, so the gallery tile goes straight to the picker
        // without asking.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.READ_MEDIA_IMAGES);
        StartActivity start = Robolectric.buildActivity(StartActivity.class).setup().get();
        start.findViewById(R.id.tools_lin_gallery_translator).performClick();
        Intent pick = shadowOf(start).getNextStartedActivity();
        assertEquals(Intent.ACTION_PICK, pick.getAction());
        File picture = new File(start.getCacheDir(), "picture.png");
        writePicture(new FileOutputStream(picture));
        // The picker's answer is a file URI to the picture written in the cache directory.
        shadowOf(start).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picture)));
        return cropAndOpen(shadowOf(start).getNextStartedActivity());
    }

    static void translateToSpanish(final PhotoTranslatorActivity photo) throws Exception {
        // Changing the target language starts a translation by itself; no button press is made.
        photo.mSpinnerLanguageTo.setSelection(SPANISH);
        awaitOutput(photo, SPANISH_TEXT);
    }

    static void awaitOutput(final PhotoTranslatorActivity photo, final String expected) throws Exception {
        await(new Callable<Boolean>() {
            public Boolean call() {
                return expected.equals(photo.txt_output.getText().toString());
            }
        });
    }

    @Test
    public void galleryPictureIsReadDetectedAndTranslated() throws Exception {
        PhotoTranslatorActivity photo = openFromGallery();
        // Recognition must return the drawn sentence exactly, and detection must report English.
        assertEquals(TEXT, photo.et_input.getText().toString());
        assertEquals("en", photo.viewModel.sourceLang.getValue().code);
        translateToSpanish(photo);
    }

    @Test
    public void cameraPhotoGoesToCropWhichSavesTheMarkedPart() throws Exception {
        CameraTranslatorActivity camera = Robolectric.buildActivity(CameraTranslatorActivity.class).setup().get();
        // The camera screen starts the capture intent during setup, with no click.
        Intent capture = shadowOf(camera).getNextStartedActivity();
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, capture.getAction());
        Uri output = capture.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        // The output URI comes from the app's FileProvider authority, which is what lets the
        // camera app write into the app's files.
        assertEquals("com.dm.apps.cameratranslator.rs.provider", output.getAuthority());
        // The camera app writes the photo where it was told.
        writePicture(camera.getContentResolver().openOutputStream(output));

        // The result data is null, so the photo is taken from the output file, not from the
        // intent.
        shadowOf(camera).receiveResult(capture, Activity.RESULT_OK, null);
        assertTrue(camera.isFinishing());
        // The captured file is passed on as gallery_pick_uri, the same field the gallery path
        // uses.
        assertEquals(Uri.fromFile(camera.photo_file), AppConstants.gallery_pick_uri);

        // Marks the left half of the screen; only that part of the picture is saved.
        PhotoTranslatorActivity photo = cropAndOpen(shadowOf(camera).getNextStartedActivity(), 0, 0, 160, 2000);
        File saved = new File(AppConstants.final_image_uri.getPath());
        assertEquals(AppConstants.crop_folder_name, saved.getParentFile().getName());
        Bitmap part = BitmapFactory.decodeFile(saved.getPath());
        // A width between 100 and 1000 shows that a narrower part than the full 1000-pixel picture
        // was saved.
        assertTrue(part.getWidth() < 1000 && part.getWidth() > 100);
        // Cropping cuts the sentence, so only its first three recognised letters are compared with
        // the start of TEXT.
        assertTrue(TEXT.startsWith(photo.et_input.getText().toString().substring(0, 3)));
    }

    @Test
    public void cancelledCaptureGoesBack() {
        CameraTranslatorActivity camera = Robolectric.buildActivity(CameraTranslatorActivity.class).setup().get();
        // A cancelled capture finishes the screen without starting the crop screen or anything
        // else.
        shadowOf(camera).receiveResult(shadowOf(camera).getNextStartedActivity(), Activity.RESULT_CANCELED, null);
        assertTrue(camera.isFinishing());
        assertEquals(null, shadowOf(camera).getNextStartedActivity());
    }

    @Test
    public void translateAfterEditTranslatesTheEditedText() throws Exception {
        PhotoTranslatorActivity photo = openFromGallery();
        translateToSpanish(photo);
        // Editing the input does not translate by itself; the translate button has to be pressed.
        photo.et_input.setText("Good morning");
        photo.rel_translate.performClick();
        awaitOutput(photo, "Buenos días");
    }

    @Test
    public void translateWithEmptyTextSetsTheError() throws Exception {
        PhotoTranslatorActivity photo = openFromGallery();
        photo.et_input.setText("");
        photo.rel_translate.performClick();
        // getError returns a CharSequence, so it is turned into a String before comparing.
        assertEquals(EUGeneralHelper.error_field_require, String.valueOf(photo.et_input.getError()));
    }

    @Test
    public void inputCopyAndShare() throws Exception {
        PhotoTranslatorActivity photo = openFromGallery();
        photo.img_input_copy.performClick();
        ClipboardManager clipboard = (ClipboardManager) photo.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals(TEXT, clipboard.getPrimaryClip().getItemAt(0).getText().toString());
        photo.img_input_share.performClick();
        Intent share = shadowOf(photo).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND, share.getAction());
        assertEquals(TEXT, share.getStringExtra(Intent.EXTRA_TEXT));
    }

    @Test
    public void outputCopyShareSpeakAndDelete() throws Exception {
        PhotoTranslatorActivity photo = openFromGallery();
        translateToSpanish(photo);
        ClipboardManager clipboard = (ClipboardManager) photo.getSystemService(Context.CLIPBOARD_SERVICE);
        photo.img_out_copy.performClick();
        assertEquals(SPANISH_TEXT, clipboard.getPrimaryClip().getItemAt(0).getText().toString());
        photo.img_out_share.performClick();
        assertEquals(SPANISH_TEXT, shadowOf(photo).getNextStartedActivity().getStringExtra(Intent.EXTRA_TEXT));
        photo.img_output_speak.performClick();
        // The TextToSpeech shadow records the last spoken text and the language set. Locale "es"
        // shows that speech follows the target language.
        assertEquals(SPANISH_TEXT, shadowOf(photo.mTextToSpeech).getLastSpokenText());
        assertEquals(new Locale("es"), shadowOf(photo.mTextToSpeech).getCurrentLanguage());

        photo.img_out_delete.performClick();
        assertEquals("", photo.txt_output.getText().toString());
        // The deleted result is gone for copy and share too.
        photo.img_out_copy.performClick();
        // The exact toast wording is asserted.
        assertEquals("Nothing to copied!", ShadowToast.getTextOfLatestToast());
        photo.img_out_share.performClick();
        // With the output cleared, share starts no activity at all.
        assertEquals(null, shadowOf(photo).getNextStartedActivity());
    }

    @Test
    public void backLeavesWhenTheAdClosesAndShutsDownIdleSpeech() throws Exception {
        PhotoTranslatorActivity photo = openFromGallery();
        // The back and ad behaviour is checked by a helper shared with TranslatorActivityTest.
        TranslatorActivityTest.backWaitsForTheShownAd(photo);
        // Leaving the screen must shut down text-to-speech even though nothing is being spoken.
        assertTrue(shadowOf(photo.mTextToSpeech).isShutdown());
    }
}
