/*
 * Robolectric test that starts the app the way the launcher does and checks its home screen. It
 * resolves the one MAIN/LAUNCHER activity from the manifest and starts it with that same intent.
 * It then checks that the four tool tiles are shown and prints every visible text.
 */
package com.dm.apps.cameratranslator.rs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

/**
 * Starts the app as Android's launcher does: the launcher entry of the manifest, in the manifest's
 * Application, and prints what the home screen shows (build/start.sh runs this).
 */
@RunWith(RobolectricTestRunner.class)
public class AppLaunchTest {

    @Test
    public void launcherOpensHomeScreenWithToolTiles() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // Robolectric builds the application class named in the manifest, so this confirms the
        // manifest names FireBaseInitializeApp.
        assertTrue(app instanceof FireBaseInitializeApp);

        // setPackage limits the query to this app's own activities.
        Intent launch = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(app.getPackageName());
        List<ResolveInfo> found = app.getPackageManager().queryIntentActivities(launch, 0);
        // Exactly one launcher entry is expected; a second one fails here instead of being picked
        // silently.
        assertEquals(1, found.size());
        String name = found.get(0).activityInfo.name;
        // The resolved name becomes the explicit component, so the activity gets the launcher's
        // intent with its target filled in.
        launch.setClassName(app, name);

        // asSubclass throws ClassCastException unless the launcher activity is a StartActivity;
        // setup() runs create through resume and makes the window visible, so isShown can be true.
        StartActivity home = Robolectric.buildActivity(Class.forName(name).asSubclass(StartActivity.class), launch).setup().get();
        for (int id : new int[]{R.id.tools_lin_camera_translator, R.id.tools_lin_gallery_translator,
                R.id.tools_lin_all_translator, R.id.tools_lin_voice_translator}) {
            // isShown is true only when the view and all its ancestors are visible and attached to
            // a window.
            assertTrue(home.findViewById(id).isShown());
        }

        List<String> texts = new ArrayList<>();
        collectTexts(home.getWindow().getDecorView(), texts);
        System.out.println("Home screen shows: " + texts);
    }

    /**
     * Depth-first walk that collects, in layout order, the text of every shown TextView with
     * non-empty text. A hidden view returns at once, which skips its whole subtree. Buttons are
     * TextViews too, so their labels are collected.
     */
    private static void collectTexts(View view, List<String> texts) {
        if (!view.isShown()) return;
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            texts.add(((TextView) view).getText().toString());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collectTexts(((ViewGroup) view).getChildAt(i), texts);
            }
        }
    }
}
