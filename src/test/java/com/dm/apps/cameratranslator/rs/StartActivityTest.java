/*
 * Robolectric tests for the home screen. They check that the tiles start their screens, that a
 * refused permission leads through a dialog to the app's system settings, and how the ad-free
 * purchase button and billing updates behave. They also cover the info button and the back button.
 * setUp marks the app as installed by the Play Store package before building the activity, and the
 * test that needs a different installer changes it afterwards. latestDialog finds confirm dialogs
 * by their header text.
 */
package com.dm.apps.cameratranslator.rs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.provider.MediaStore;
import android.provider.Settings;
import android.view.View;
import android.widget.TextView;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.Purchase;
import com.appizona.yehiahd.fastsave.FastSave;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.util.Collections;

@RunWith(RobolectricTestRunner.class)
public class StartActivityTest {

    Application app;
    StartActivity home;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        // Installed by Google Play: the ad-free button shows while nothing is bought.
        app.getPackageManager().setInstallerPackageName(app.getPackageName(), "com.android.vending");
        home = Robolectric.buildActivity(StartActivity.class).setup().get();
        // Runs the work posted during activity setup before any test step.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Clicks the view, then takes the intent that startActivity queued; the result is null if
     * nothing was started.
     */
    Intent clickAndNext(int id) {
        home.findViewById(id).performClick();
        return shadowOf(home).getNextStartedActivity();
    }

    static Dialog latestDialog(String header) {
        // Asserts the newest dialog is showing and has exactly this header, then returns it so a
        // test can press its buttons.
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertEquals(header, ((TextView) dialog.findViewById(R.id.dialog_conform_txt_header)).getText().toString());
        return dialog;
    }

    @Test
    public void tilesOpenTheirScreens() {
        assertEquals(TranslatorActivity.class.getName(), clickAndNext(R.id.tools_lin_all_translator).getComponent().getClassName());
        assertEquals(VoiceTranslatorActivity.class.getName(), clickAndNext(R.id.tools_lin_voice_translator).getComponent().getClassName());
        // The camera tile needs both permissions; the next test covers the case where they are not
        // granted.
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.READ_MEDIA_IMAGES);
        assertEquals(CameraTranslatorActivity.class.getName(), clickAndNext(R.id.tools_lin_camera_translator).getComponent().getClassName());
        Intent pick = clickAndNext(R.id.tools_lin_gallery_translator);
        assertEquals(Intent.ACTION_PICK, pick.getAction());
        // The picker is aimed at the shared images collection on external storage.
        assertEquals(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, pick.getData());
    }

    @Test
    public void permissionRefusedForGoodOpensSettingsDialog() {
        home.findViewById(R.id.tools_lin_camera_translator).performClick();
        ShadowActivity.PermissionsRequest request = shadowOf(home).getLastRequestedPermission();
        assertEquals(Manifest.permission.CAMERA, request.requestedPermissions[0]);
        // One denied result for each of the two requested permissions; only the first permission
        // name is checked.
        int[] denied = {PackageManager.PERMISSION_DENIED, PackageManager.PERMISSION_DENIED};
        // Calling the callback directly acts as the system's answer to the permission request.
        home.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, denied);

        latestDialog("Permission Required").findViewById(R.id.dialog_conform_btn_yes).performClick();
        Intent settings = shadowOf(home).getNextStartedActivity();
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, settings.getAction());
        // The settings intent targets this app through a "package:" URI.
        assertEquals("package:" + app.getPackageName(), settings.getData().toString());
    }

    @Test
    public void adFreeButtonStartsPurchaseAndNothingIsRemovedWhileUnpaid() {
        assertEquals(View.VISIBLE, home.findViewById(R.id.start_img_ad_free).getVisibility());
        home.findViewById(R.id.start_rel_ad_free).performClick();
        Dialog dialog = latestDialog("In-App Purchase");
        // The button starts the flow inside a try that only prints what goes wrong: catch that print.
        ByteArrayOutputStream err = new ByteArrayOutputStream();
        PrintStream stderr = System.err;
        System.setErr(new PrintStream(err, true));
        try {
            dialog.findViewById(R.id.dialog_conform_btn_yes).performClick();
            shadowOf(Looper.getMainLooper()).idle();
        } finally {
            System.setErr(stderr);
        }
        // The captured error text is used as the failure message, so a printed stack trace shows
        // up when this fails.
        assertFalse(err.toString(), err.toString().contains("Exception"));

        assertFalse(dialog.isShowing());
        // Nothing was paid, so the purchase flag stays false and both the ad-free button and the
        // ads stay visible.
        assertFalse(FireBaseInitializeApp.IsAdPurchased());
        assertEquals(View.VISIBLE, home.findViewById(R.id.start_img_ad_free).getVisibility());
        assertEquals(View.VISIBLE, home.findViewById(R.id.ad_layout).getVisibility());
    }

    @Test
    public void acknowledgedPurchaseSavesFlagAndHidesAds() throws Exception {
        BillingResult ok = BillingResult.newBuilder().setResponseCode(BillingClient.BillingResponseCode.OK).build();
        // The purchase JSON ends at the acknowledged key so "false}" or "true}" can be appended.
        // In the billing library's JSON, purchaseState 0 means purchased.
        String json = "{\"orderId\":\"GPA.1\",\"packageName\":\"" + app.getPackageName() + "\",\"productId\":\""
                + EUGeneralHelper.REMOVE_ADS_PRODUCT_ID + "\",\"purchaseTime\":1,\"purchaseState\":0,\"purchaseToken\":\"token\",\"acknowledged\":";
        // Not yet acknowledged: the store here does not acknowledge it, so nothing is removed.
        home.onPurchasesUpdated(ok, Collections.singletonList(new Purchase(json + "false}", "sig")));
        shadowOf(Looper.getMainLooper()).idle();
        // REMOVE_ADS is the FastSave flag the home screen uses to hide ads.
        assertFalse(FastSave.getInstance().getBoolean("REMOVE_ADS", false));
        assertEquals(View.VISIBLE, home.findViewById(R.id.ad_layout).getVisibility());

        home.onPurchasesUpdated(ok, Collections.singletonList(new Purchase(json + "true}", "sig")));
        // No idle is run before these checks, so an acknowledged purchase updates the flag and the
        // views during the onPurchasesUpdated call itself.
        assertTrue(FastSave.getInstance().getBoolean("REMOVE_ADS", false));
        assertEquals(View.GONE, home.findViewById(R.id.ad_layout).getVisibility());
        assertEquals(View.GONE, home.findViewById(R.id.start_img_ad_free).getVisibility());
    }

    @Test
    public void infoButtonOpensInfoScreen() {
        assertEquals(InfoActivity.class.getName(), clickAndNext(R.id.start_rel_info).getComponent().getClassName());
    }

    @Test
    public void backOpensExitDialogWhoseYesClosesTheApp() {
        // Not installed by Google Play: back opens the plain exit dialog.
        app.getPackageManager().setInstallerPackageName(app.getPackageName(), null);
        // With no installer recorded, back opens the plain exit dialog.
        home.onBackPressed();
        Dialog dialog = latestDialog("Exit");
        // No closes the dialog and leaves the activity running.
        dialog.findViewById(R.id.dialog_conform_btn_no).performClick();
        assertFalse(home.isFinishing());
        home.onBackPressed();
        latestDialog("Exit").findViewById(R.id.dialog_conform_btn_yes).performClick();
        assertTrue(home.isFinishing());
    }

    @Test
    public void backForGooglePlayUserLeavesThroughTheExitScreen() {
        // Under setUp's Play Store installer, back finishes the home activity; which screen
        // follows is not checked.
        home.onBackPressed();
        assertTrue(home.isFinishing());
    }
}
