/*
 * Robolectric tests for the info screen and the privacy policy screen it leads to. The info screen
 * shows the app name and version, starts PrivacyPolicyActivity from the policy row and finishes on
 * the up button. The policy screen shows a loading dialog while its WebView loads. The dialog
 * closes only once the page has finished at full progress, and it is also closed when the user
 * leaves early.
 */
package com.dm.apps.cameratranslator.rs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.view.MenuItem;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class InfoActivityTest {

    @Test
    public void infoShowsAppAndVersionAndOpensPrivacyPolicy() {
        InfoActivity info = Robolectric.buildActivity(InfoActivity.class).setup().get();
        assertEquals(info.getString(R.string.app_name), ((TextView) info.findViewById(R.id.info_txt_app_name)).getText().toString());
        // Only requires the version name to appear somewhere in the label, so surrounding words in
        // the label do not matter.
        assertTrue(((TextView) info.findViewById(R.id.info_txt_version)).getText().toString().contains(BuildConfig.VERSION_NAME));

        info.findViewById(R.id.info_rel_privacy_policy).performClick();
        // getNextStartedActivity takes the intent queued by startActivity; if nothing was started
        // it returns null and getComponent fails.
        Intent next = shadowOf(info).getNextStartedActivity();
        assertEquals(PrivacyPolicyActivity.class.getName(), next.getComponent().getClassName());

        // android.R.id.home is the id the framework gives the action-bar up button; selecting it
        // must finish the activity.
        MenuItem up = new RoboMenuItem(android.R.id.home);
        info.onOptionsItemSelected(up);
        assertTrue(info.isFinishing());
    }

    @Test
    public void privacyPolicyLoadsBehindLoadingDialogUntilPageFinished() {
        PrivacyPolicyActivity policy = Robolectric.buildActivity(PrivacyPolicyActivity.class).setup().get();
        // The most recent dialog at this point is the one opened during setup, which is the
        // loading dialog.
        Dialog loading = ShadowDialog.getLatestDialog();
        assertTrue(loading.isShowing());
        assertEquals("Fetching Privacy & Policy", ((TextView) loading.findViewById(R.id.dialog_loading_txt_message)).getText().toString());

        WebView webView = policy.findViewById(R.id.privacy_web_view);
        String url = shadowOf(webView).getLastLoadedUrl();
        // Only the file name is checked, so the base location of the page can change.
        assertTrue(url.endsWith("privacy_policy.html"));
        WebViewClient client = shadowOf(webView).getWebViewClient();

        // Robolectric's WebView reports progress 0: a page still loading keeps the dialog up.
        client.onPageFinished(webView, url);
        assertTrue(loading.isShowing());

        // The page reports full progress once it has finished.
        policy.privacy_web_view = new WebView(policy) {
            @Override
            public int getProgress() {
                return 100;
            }
        };
        client.onPageFinished(policy.privacy_web_view, url);
        assertFalse(loading.isShowing());

        policy.onBackPressed();
        assertTrue(policy.isFinishing());
    }

    @Test
    public void leavingWhileThePolicyLoadsClosesTheLoadingDialog() {
        // The controller is kept so the test can drive pause, stop and destroy itself.
        ActivityController<PrivacyPolicyActivity> policy = Robolectric.buildActivity(PrivacyPolicyActivity.class).setup();
        Dialog loading = ShadowDialog.getLatestDialog();
        policy.get().onBackPressed();
        // The dialog is checked only after destroy, so closing it in back handling or in any of
        // these callbacks passes.
        policy.pause().stop().destroy();
        assertFalse(loading.isShowing());
    }
}
