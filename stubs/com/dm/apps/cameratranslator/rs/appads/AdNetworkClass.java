// Stand-in for the ad network: shows no ad. The banner places stay empty; HideAdLayout hides the place.
package com.dm.apps.cameratranslator.rs.appads;

import android.app.Activity;
import android.view.View;
import android.widget.RelativeLayout;

public class AdNetworkClass {

    public static void ShowBannerAd(Activity activity, RelativeLayout ad_layout) {
        // No ad network here: nothing is loaded into the layout.
    }

    public static void ShowBannerRectangleAd(Activity activity, RelativeLayout ad_layout) {
        // No ad network here: nothing is loaded into the layout.
    }

    public static void HideAdLayout(RelativeLayout ad_layout) {
        ad_layout.setVisibility(View.GONE);
    }
}
