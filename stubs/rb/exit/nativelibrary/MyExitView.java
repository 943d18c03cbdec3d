// Stand-in for the exit screen with an ad: shows no ad and closes the app, as the exit dialog's yes does.
package rb.exit.nativelibrary;

import android.app.Activity;

public class MyExitView {

    private static Activity exit_activity;

    public static void init(Activity activity) {
        exit_activity = activity;
    }

    public static void OpenExitScreen(boolean is_purchased, boolean is_google_play_user, String ad_id) {
        exit_activity.finishAffinity();
    }
}
