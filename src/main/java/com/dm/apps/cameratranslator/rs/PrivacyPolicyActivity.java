/*
 * Shows the app's privacy policy page in a WebView, with a loading dialog shown until a page
 * finish arrives at full progress. The shared open-ad flag is turned off on entry and turned back
 * on when leaving through back. Links tapped in the page load in the same WebView.
 */
package com.dm.apps.cameratranslator.rs;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.Window;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

public class PrivacyPolicyActivity extends Activity {

    /**
     * Text shown in the loading dialog while the page loads.
     */
    String dialog_message = "Fetching Privacy & Policy";

    /**
     * The dialog of this screen, dismissed when the page has loaded or the screen is destroyed.
     */
    private Dialog loading_dialog;
    private TextView  loading_dialog_message;

    protected WebView privacy_web_view;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);

        SetView();
    }

    private void SetView() {
        setContentView(R.layout.activity_privacy_policy);
        /**App Open Ad*/
        EUGeneralHelper.is_show_open_ad = false;

        ShowLoadingDialog(dialog_message);

        privacy_web_view = findViewById(R.id.privacy_web_view);
        privacy_web_view.setWebViewClient(new MyWebViewClient());
        // Clearing the cache, including disk files, makes each visit fetch the page again.
        privacy_web_view.clearCache(true);
        // Wide viewport together with overview mode fits the page width to the screen.
        privacy_web_view.getSettings().setUseWideViewPort(true);
        privacy_web_view.getSettings().setLoadWithOverviewMode(true);
        privacy_web_view.getSettings().setSupportZoom(true);
        privacy_web_view.getSettings().setBuiltInZoomControls(true);
        privacy_web_view.loadUrl("http://apps.example/privacy_policy.html");

    }

    private void ShowLoadingDialog(String message) {
        loading_dialog = new Dialog(PrivacyPolicyActivity.this, R.style.TransparentBackground);
        loading_dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);

        loading_dialog.setContentView(R.layout.dialog_loading);
        loading_dialog_message = loading_dialog.findViewById(R.id.dialog_loading_txt_message);
        loading_dialog_message.setText(message);

        loading_dialog.show();
    }

    private void DismissLoadingDialog() {
        // Guards against a dialog that was never created or is already gone, since both
        // onPageFinished and onDestroy call this.
        if (loading_dialog != null && loading_dialog.isShowing()) {
            loading_dialog.dismiss();
        }
    }

    @Override
    protected void onDestroy() {
        DismissLoadingDialog();
        super.onDestroy();
    }

    @Override
    public void onBackPressed() {
        BackScreen();
    }

    private void BackScreen() {
        /**App Open Ad*/
        EUGeneralHelper.is_show_open_ad = true;
        PrivacyPolicyActivity.this.finish();
        overridePendingTransition(0, 0);
    }

    private class MyWebViewClient extends WebViewClient {

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            // Loads every navigated URL in this WebView and returns true, so no other app handles
            // the link.
            view.loadUrl(url);
            return true;
        }

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            super.onPageStarted(view, url, favicon);


        }

        @Override
        public void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);

            // The dialog is dismissed only when a finish callback sees progress at 100; a finish
            // reported below 100 leaves it showing.
            if (privacy_web_view.getProgress() == 100) {
                DismissLoadingDialog();
            }
        }
    }
}
