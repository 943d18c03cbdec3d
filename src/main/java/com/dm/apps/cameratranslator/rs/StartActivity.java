/*
 * Home screen that sends the user to the camera, gallery, text and voice translation screens, and
 * sells a one-time remove-ads product through Play Billing. Camera and gallery taps first store
 * which tool was chosen in click, then either continue at once or ask for permissions; the
 * permission result comes back to onRequestPermissionsResult, which continues through NextScreen
 * using that stored choice. A picked gallery image reaches the crop screen through a static field.
 * The purchase path runs from the confirm dialog to a product-details query, then
 * launchBillingFlow, onPurchasesUpdated and handlePurchase, which acknowledges the purchase, sets
 * the "REMOVE_ADS" flag in FastSave and hides the ad views.
 */
package com.dm.apps.cameratranslator.rs;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.android.billingclient.api.AcknowledgePurchaseParams;
import com.android.billingclient.api.AcknowledgePurchaseResponseListener;
import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.PendingPurchasesParams;
import com.android.billingclient.api.ProductDetails;
import com.android.billingclient.api.ProductDetailsResponseListener;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesResponseListener;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.android.billingclient.api.QueryProductDetailsParams;
import com.android.billingclient.api.QueryPurchasesParams;
import com.appizona.yehiahd.fastsave.FastSave;
import com.dm.apps.cameratranslator.rs.appads.AdNetworkClass;
import com.google.common.collect.ImmutableList;

import java.util.List;

import rb.exit.nativelibrary.MyExitView;

/**
 * Passed to the billing client as its purchases listener in InAppBillingSetup, so results of
 * launchBillingFlow come back to onPurchasesUpdated on this activity.
 */
public class StartActivity extends AppCompatActivity implements PurchasesUpdatedListener {

    PermissionClass permissionClass = new PermissionClass(this);

    LinearLayout lin_camera_translator;
    RelativeLayout rel_ad_free, rel_info;
    LinearLayout lin_image_translator;
    LinearLayout lin_language_translator;
    LinearLayout lin_voice_translator;
    private BillingClient mBillingClient;
    /**
     * The camera handler sets 1 and the gallery handler sets 2. NextScreen only tests for 1, so
     * any other value, including the initial 0, leads to the gallery picker.
     */
    int click;
    ImageView img_info;
    ImageView img_ad_free;
    /**
     * Static handle to this screen, assigned in SetView. It is handed to MyExitView.init and to
     * EUGeneralClass.ExitDialog on back press.
     */
    public static Activity start_activity;
    Animation push_animation;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        SetView();
    }

    private void SetView() {
        setContentView(R.layout.activity_start);

        // Assigned before MyExitView.init, because that call receives this field rather than this.
        start_activity = StartActivity.this;
        MyExitView.init(start_activity);

        push_animation = AnimationUtils.loadAnimation(this, R.anim.view_push);

        rel_info = findViewById(R.id.start_rel_info);
        rel_ad_free = findViewById(R.id.start_rel_ad_free);
        img_info = findViewById(R.id.start_img_info);
        img_ad_free = findViewById(R.id.start_img_ad_free);
        // Runs before the tool views are bound. It builds mBillingClient and queries owned
        // purchases, so the remove-ads flag can be restored when the screen opens.
        InAppBillingSetup();

        lin_camera_translator = findViewById(R.id.tools_lin_camera_translator);
        lin_image_translator = findViewById(R.id.tools_lin_gallery_translator);
        lin_language_translator = findViewById(R.id.tools_lin_all_translator);
        lin_voice_translator = findViewById(R.id.tools_lin_voice_translator);

        lin_camera_translator.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Stored before the permission check, because a granted request returns through
                // onRequestPermissionsResult. That method has only this field to know whether to
                // open the camera or the gallery.
                click = 1;
                if (PermissionClass.HasPermission()) {
                    NextScreen();
                } else {
                    PermissionClass.RequestPermissions();
                }
            }
        });

        lin_image_translator.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                click = 2;
                if (PermissionClass.HasPermission()) {
                    NextScreen();
                } else {
                    PermissionClass.RequestPermissions();
                }
            }
        });


        // The text and voice tools open directly and do not go through the permission check used
        // by the camera and gallery tools.
        lin_language_translator.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                LanguageTranslatorScreen();
            }
        });

        lin_voice_translator.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                VoiceTranslatorScreen();
            }
        });
        rel_info.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The push animation only plays on the icon. The info screen starts straight away
                // and does not wait for the animation to end.
                img_info.startAnimation(push_animation);
                AppInfoScreen();
            }
        });

        rel_ad_free.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                img_ad_free.startAnimation(push_animation);
                ConformPurchaseDialog();
            }
        });
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, final String[] permissions, final int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Re-checks permission state through HasPermission instead of reading requestCode or
        // grantResults, so every permission result ends up here. When
        // checkRequestPermissionRationale returns false, the settings dialog is shown. When it
        // returns true, nothing happens and the user can tap the tool again.
        if (PermissionClass.HasPermission()) {
            NextScreen();
        } else {
            if (!PermissionClass.checkRequestPermissionRationale()) {
                PermissionClass.openSettingDialog();
            }
        }

    }


    /**
     * Keeps the last URI returned by the image picker. It is copied to
     * AppConstants.gallery_pick_uri before the crop screen opens.
     */
    Uri selectedImageUri;

    /**
     * Example: after a gallery tap, click is 2, the test for 1 fails, and PickImageFromGallery
     * runs.
     */
    public void NextScreen() {
        if (click == 1) {
            CameraTranslatorScreen();
        } else {
            PickImageFromGallery();
        }
    }


    private void PickImageFromGallery() {
        // Before KitKat a generic GET_CONTENT chooser for images is used; from KitKat on,
        // ACTION_PICK goes to MediaStore directly. Each path has its own request code, but both
        // store the returned URI the same way.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {
            Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
            intent.setType("image/*");
            startActivityForResult(intent, REQUEST_PICK_IMAGE);
        } else {
            Intent pickIntent = new Intent(
                    Intent.ACTION_PICK,
                    MediaStore.Images.Media.EXTERNAL_CONTENT_URI
            );
            startActivityForResult(pickIntent, REQUEST_SAF_PICK_IMAGE);
        }
    }

    /**
     * Two separate codes let onActivityResult tell the two picker intents apart. Both cases then
     * take the URI from data.getData().
     */
    private static final int REQUEST_PICK_IMAGE = 10011;
    private static final int REQUEST_SAF_PICK_IMAGE = 10012;


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Cancelled picks return a result other than RESULT_OK and fall through without opening
        // the crop screen.
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                case REQUEST_PICK_IMAGE:
                    selectedImageUri = data.getData();
                    break;
                case REQUEST_SAF_PICK_IMAGE:
                    selectedImageUri = data.getData();
            }
            // CropImageScreen adds no extras to its intent, so the chosen image reaches
            // CropImgActivity only through this static field.
            AppConstants.gallery_pick_uri = selectedImageUri;
            CropImageScreen();
        }
    }

    private void CameraTranslatorScreen() {
        Intent intent = new Intent(StartActivity.this, CameraTranslatorActivity.class);
        startActivity(intent);
    }

    private void CropImageScreen() {
        Intent intent = new Intent(StartActivity.this, CropImgActivity.class);
        startActivity(intent);
    }

    private void LanguageTranslatorScreen() {
        Intent intent = new Intent(StartActivity.this, TranslatorActivity.class);
        startActivity(intent);
    }

    private void VoiceTranslatorScreen() {
        Intent intent = new Intent(StartActivity.this, VoiceTranslatorActivity.class);
        startActivity(intent);
    }

    private void AppInfoScreen() {
        Intent intent = new Intent(StartActivity.this, InfoActivity.class);
        startActivity(intent);
    }

    //region INAPP-BILLING
    private void InAppBillingSetup() {
        PendingPurchasesParams pendingPurchasesParams = PendingPurchasesParams.newBuilder()
                .enableOneTimeProducts()
                .build();
        // Pending one-time purchases are enabled so that purchases not yet paid are still
        // delivered to onPurchasesUpdated. setListener(this) is what routes those updates to this
        // activity.
        mBillingClient = BillingClient.newBuilder(this).enablePendingPurchases(pendingPurchasesParams).setListener(this).build();
        // Both connection callbacks are empty, so a finished setup or a disconnect triggers no
        // action here.
        mBillingClient.startConnection(new BillingClientStateListener() {

            @Override
            public void onBillingSetupFinished(BillingResult billingResult) {

            }

            @Override
            public void onBillingServiceDisconnected() {
            }
        });


        queryPurchases();
    }

    /**
     * Reuses the dialog_rate layout and replaces its header, message and button texts with
     * purchase wording.
     */
    private void ConformPurchaseDialog() {
        final Dialog conform_dialog = new Dialog(this, R.style.TransparentBackground);
        conform_dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        conform_dialog.setContentView(R.layout.dialog_rate);
        final Button btn_yes = conform_dialog.findViewById(R.id.dialog_conform_btn_yes);
        final Button btn_no = conform_dialog.findViewById(R.id.dialog_conform_btn_no);
        final TextView txt_header = conform_dialog.findViewById(R.id.dialog_conform_txt_header);
        final TextView txt_dialog_msg = conform_dialog.findViewById(R.id.dialog_conform_txt_message);


        txt_header.setText("In-App Purchase");
        txt_dialog_msg.setText("With purchasing this item all ads from application will be removed.");

        btn_yes.setText("Purchase");
        btn_no.setText("Cancel");

        btn_yes.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Any exception from building or sending the product query is printed. The dialog
                // is dismissed either way.
                try {
                    InAppPurchase();
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
                conform_dialog.dismiss();
            }
        });
        btn_no.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                conform_dialog.dismiss();
            }
        });

        conform_dialog.show();
    }

    private void InAppPurchase() {
        // Asks for the details of a single INAPP product, REMOVE_ADS_PRODUCT_ID, which
        // launchBillingFlow needs before it can show a purchase screen.
        ImmutableList productList = ImmutableList.of(
                QueryProductDetailsParams.Product.newBuilder()
                        .setProductId(EUGeneralHelper.REMOVE_ADS_PRODUCT_ID)
                        .setProductType(BillingClient.ProductType.INAPP)
                        .build()
        );

        QueryProductDetailsParams queryProductDetailsParams =
                QueryProductDetailsParams.newBuilder()
                        .setProductList(productList)
                        .build();

        mBillingClient.queryProductDetailsAsync(
                queryProductDetailsParams,
                new ProductDetailsResponseListener() {
                    public void onProductDetailsResponse(
                            BillingResult billingResult,
                            List<ProductDetails> productDetailsList) {


                        // Only a returned entry whose ID equals REMOVE_ADS_PRODUCT_ID starts the
                        // purchase flow. If the list has no such entry, the user sees nothing
                        // after the dialog closes.
                        for (ProductDetails productDetails :
                                productDetailsList) {
                            String id = productDetails.getProductId();

                            if (EUGeneralHelper.REMOVE_ADS_PRODUCT_ID.equals(id)) {
                                ImmutableList productDetailsParamsList =
                                        ImmutableList.of(
                                                BillingFlowParams.ProductDetailsParams.newBuilder()
                                                        .setProductDetails(productDetails)
                                                        .build()
                                        );

                                BillingFlowParams billingFlowParams = BillingFlowParams.newBuilder()
                                        .setProductDetailsParamsList(productDetailsParamsList)
                                        .build();

                                mBillingClient.launchBillingFlow(StartActivity.this, billingFlowParams);

                            }
                        }

                    }
                }
        );
    }

    private void queryPurchases() {

        // Restores the purchase when the screen starts. It only ever writes true to "REMOVE_ADS"
        // and does not call HideViews itself.
        mBillingClient.queryPurchasesAsync(
                QueryPurchasesParams.newBuilder()
                        .setProductType(BillingClient.ProductType.INAPP)
                        .build(),
                new PurchasesResponseListener() {
                    public void onQueryPurchasesResponse(BillingResult billingResult, List<Purchase> purchases) {

                        // A null list ends the callback. An empty list skips the loop and writes
                        // nothing.
                        if (purchases == null) {
                            return;
                        }

                        if (!purchases.isEmpty()) {
                            for (Purchase purchase : purchases) {
                                // Any purchase whose products include the remove-ads ID sets the
                                // flag here, whatever its purchase state. handlePurchase, by
                                // contrast, requires PURCHASED.
                                if (purchase.getProducts().contains(EUGeneralHelper.REMOVE_ADS_PRODUCT_ID)) {
                                    FastSave.getInstance().saveBoolean("REMOVE_ADS", true);
                                }
                            }
                        }
                    }
                }
        );

    }

    @Override
    public void onPurchasesUpdated(BillingResult billingResult, List<Purchase> purchases) {
        // With OK and a list, each purchase goes to handlePurchase. ITEM_ALREADY_OWNED grants the
        // flag and hides the ads directly, without acknowledging. Every other response code, such
        // as a user cancel, is ignored.
        if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK && purchases != null) {
            for (Purchase purchase : purchases) {
                handlePurchase(purchase);
            }
        } else if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.ITEM_ALREADY_OWNED) {
            FastSave.getInstance().saveBoolean("REMOVE_ADS", true);
            HideViews();
        }
    }

    private void handlePurchase(Purchase purchase) {

        // Purchases still in PENDING state are ignored here and are only granted once they come
        // back as PURCHASED.
        if (purchase.getPurchaseState() == Purchase.PurchaseState.PURCHASED) {

            // Built before the branch but used only when an acknowledgement is sent. The flag and
            // hidden views follow only an OK acknowledgement; other codes are just logged.
            AcknowledgePurchaseResponseListener acknowledgePurchaseResponseListener = new AcknowledgePurchaseResponseListener() {
                public void onAcknowledgePurchaseResponse(BillingResult billingResult) {
                    Log.e("result", billingResult.getResponseCode() + "::" + billingResult.getDebugMessage());
                    if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                        FastSave.getInstance().saveBoolean("REMOVE_ADS", true);
                        HideViews();
                    }
                }
            };

            // Play Billing refunds one-time purchases that are never acknowledged. For that
            // reason, an unacknowledged purchase is granted only after the acknowledgement
            // callback reports OK.
            if (!purchase.isAcknowledged()) {

                AcknowledgePurchaseParams acknowledgePurchaseParams =
                        AcknowledgePurchaseParams.newBuilder()
                                .setPurchaseToken(purchase.getPurchaseToken())
                                .build();

                mBillingClient.acknowledgePurchase(acknowledgePurchaseParams, acknowledgePurchaseResponseListener);


            } else {
                // This already-acknowledged path checks the product ID before granting. The
                // acknowledgement path grants on OK for whichever purchase was passed in.
                if (purchase.getProducts().contains(EUGeneralHelper.REMOVE_ADS_PRODUCT_ID)) {
                    FastSave.getInstance().saveBoolean("REMOVE_ADS", true);
                    HideViews();
                }
            }
        }


    }

    //endregion


    @Override
    public void onResume() {
        super.onResume();

        // onResume runs on first start and on every return from another screen, so the banner and
        // the ad-free icon are refreshed each time.
        AdMobConsent();
    }

    /*AdMob*/
    private void AdMobConsent() {
        EUGeneralHelper.is_ad_closed = true;
        LoadBannerRectangleAd();
        ShowHideAdFreeIcon();

    }

    /*Show Or Hide Ad Free Icon*/
    private void ShowHideAdFreeIcon() {
        // The ad-free icon is visible only when the device is online, FireBaseInitializeApp
        // reports a Google Play user, and no ad purchase is recorded. The other three outcomes
        // hide it with GONE.
        if (EUGeneralClass.isOnline(this)) {
            if (FireBaseInitializeApp.IsGooglePlayUser()) {
                if (!FireBaseInitializeApp.IsAdPurchased()) {
                    img_ad_free.setVisibility(View.VISIBLE);
                } else {
                    img_ad_free.setVisibility(View.GONE);
                }
            } else {
                img_ad_free.setVisibility(View.GONE);
            }
        } else {
            img_ad_free.setVisibility(View.GONE);
        }
    }

    /*Google Admob Banner Rectangle ad*/
    private void LoadBannerRectangleAd() {
        // Loads the rectangle banner into the ad_layout container, which HideViews later hides.
        AdNetworkClass.ShowBannerRectangleAd(StartActivity.this, findViewById(R.id.ad_layout));
    }

    private void HideViews() {
        AdNetworkClass.HideAdLayout(findViewById(R.id.ad_layout));
        // Looks up the icon again before hiding it, then sets it to GONE even if
        // ShowHideAdFreeIcon had made it visible.
        img_ad_free = findViewById(R.id.start_img_ad_free);
        img_ad_free.setVisibility(View.GONE);

    }


    @Override
    public void onBackPressed() {
        // The ad-bearing exit screen opens only when there is no purchase, the device is online
        // and the user is a Google Play user. Every other combination uses ExitDialog. On that
        // first path, is_purchased is always false when it is passed to OpenExitScreen.
        boolean is_purchased = FireBaseInitializeApp.IsAdPurchased();

        if (!is_purchased) {
            if (EUGeneralClass.isOnline(this)) {
                boolean is_google_play_user = FireBaseInitializeApp.IsGooglePlayUser();
                if (is_google_play_user) {
                    MyExitView.OpenExitScreen(is_purchased, is_google_play_user, EUGeneralHelper.ad_mob_banner_rectangle_ad_id);
                } else {
                    EUGeneralClass.ExitDialog(this, start_activity);
                }
            } else {
                EUGeneralClass.ExitDialog(this, start_activity);
            }
        } else {
            EUGeneralClass.ExitDialog(this, start_activity);
        }
    }
}
