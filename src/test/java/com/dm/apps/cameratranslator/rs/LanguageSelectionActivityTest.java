/*
 * Robolectric tests for the language picker. They pick from-languages and to-languages from the
 * full list, from the recents list and from search, and check the codes and names saved in shared
 * preferences. They also check the result sent back to the voice translator and that recents are
 * kept per side for a later instance. Language loading runs in the background, so the helpers mix
 * real sleeps with looper idles. Rows are read by name, and the highlighted row is marked with
 * "*". One test holds the loading task back to see how a tab tap made during loading is handled.
 */
package com.dm.apps.cameratranslator.rs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.Executor;

@RunWith(RobolectricTestRunner.class)
public class LanguageSelectionActivityTest {

    /**
     * Advances the paused main looper clock by 120 ms and runs every task due in that window,
     * including delayed posts.
     */
    static void idle() {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(120));
    }

    static LanguageSelectionActivity open(Intent intent) throws InterruptedException {
        LanguageSelectionActivity a = Robolectric.buildActivity(LanguageSelectionActivity.class, intent).setup().get();
        View progress = a.findViewById(R.id.layout_progress);
        // Sleeping lets the background load progress, and idling delivers its results. The loop
        // stops once the progress layout is gone and the search view exists, after at most 100
        // rounds of 20 ms; the assertion below then fails if loading never ended.
        for (int i = 0; i < 100 && (progress.getVisibility() != View.GONE || a.mSearchView == null); i++) {
            Thread.sleep(20);
            idle();
        }
        assertEquals(View.GONE, progress.getVisibility());
        return a;
    }

    /** Names shown in a list of language rows; the highlighted one is marked with "*". */
    static List<String> names(ViewGroup list) {
        List<String> names = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            TextView name = list.getChildAt(i).findViewById(R.id.row_language_txt_name);
            boolean selected = name.getCurrentTextColor()
                    == name.getContext().getColor(R.color.category_selected_text_color);
            names.add((selected ? "*" : "") + name.getText());
        }
        return names;
    }

    /**
     * Clicks the first row whose name equals the language exactly, without the "*" marker, then
     * idles so the work posted by the click runs. If no row matches, the failure message lists the
     * names present.
     */
    static void tap(ViewGroup list, String language) {
        for (int i = 0; i < list.getChildCount(); i++) {
            View row = list.getChildAt(i);
            TextView name = row.findViewById(R.id.row_language_txt_name);
            if (name.getText().toString().equals(language)) {
                row.performClick();
                idle();
                return;
            }
        }
        fail(language + " not in " + names(list));
    }

    static String pref(String key) {
        // The default "" makes a missing key compare as empty.
        return new SharedPref(RuntimeEnvironment.getApplication()).getStringPref(key, "");
    }

    @Test
    public void pickFromAllRecentsAndSearchSetsFromAndTo() throws InterruptedException {
        LanguageSelectionActivity a = open(new Intent());
        ViewGroup all = a.findViewById(R.id.language_rv_all_languages);
        ViewGroup recent = a.findViewById(R.id.language_rv_recent_languages);
        // The default from-language English starts highlighted.
        assertTrue(names(all).contains("*English"));

        tap(all, "French");
        assertEquals("fr", pref("from_lang_code"));
        // Recents start empty in a fresh app, so only the new pick appears, and it is highlighted.
        assertEquals(Arrays.asList("*French"), names(recent));

        a.findViewById(R.id.language_rel_to_language).performClick();
        idle();
        // The to tab highlights its own current language, Spanish.
        assertTrue(names(all).contains("*Spanish"));
        tap(all, "German");
        tap(all, "Italian");
        // The newest pick goes first: German and then Italian gives [Italian, German].
        assertEquals(Arrays.asList("*Italian", "German"), names(recent));
        tap(recent, "German");
        assertEquals("German", pref("to_language"));
        // Picking from recents moves the highlight but keeps the order.
        assertEquals(Arrays.asList("Italian", "*German"), names(recent));

        ((Toolbar) a.findViewById(R.id.toolbar_actionbar)).getMenu().findItem(R.id.action_search).expandActionView();
        // Submit is false, so only the query text changes. The upper-case "PORTU" must still match
        // both Portuguese entries.
        a.mSearchView.setQuery("PORTU", false);
        ListView results = a.findViewById(R.id.language_search_list);
        // Results show up asynchronously. The loop waits up to 100 rounds for the list to become
        // visible, and one more idle runs the updates posted after that.
        for (int i = 0; i < 100 && results.getVisibility() != View.VISIBLE; i++) {
            Thread.sleep(20);
            idle();
        }
        idle();
        assertEquals(View.INVISIBLE, a.findViewById(R.id.nested_scroll_view).getVisibility());
        assertEquals(Arrays.asList("Portuguese (Brazil)", "Portuguese (Portugal)"), names(results));
        tap(results, "Portuguese (Portugal)");
        assertEquals(View.GONE, results.getVisibility());
        assertEquals("pt", pref("to_lang_code"));
        assertEquals("PT", pref("to_country_code"));
        // A search pick saves the language and country codes separately, hides the results and
        // goes to the head of recents.
        assertEquals(Arrays.asList("*Portuguese (Portugal)", "Italian", "German"), names(recent));
    }

    @Test
    public void languageRowOpensSelectionAndBackShowsNewLanguagesAndSavesRecents() throws InterruptedException {
        VoiceTranslatorActivity voice = Robolectric.buildActivity(VoiceTranslatorActivity.class).setup().get();
        idle();
        TextView from = voice.findViewById(R.id.speak_translate_txt_from_language);
        TextView to = voice.findViewById(R.id.speak_translate_txt_to_language);
        assertEquals("English", from.getText().toString());
        assertEquals("Spanish", to.getText().toString());

        voice.findViewById(R.id.speak_translate_rel_to_language).performClick();
        // Records the intent and request code passed to startActivityForResult.
        ShadowActivity.IntentForResult request = shadowOf(voice).getNextStartedActivityForResult();
        assertEquals(Constants.REQ_CODE_SELECT_LANGUAGES, request.requestCode);
        assertEquals(LanguageSelectionActivity.class.getName(), request.intent.getComponent().getClassName());

        LanguageSelectionActivity a = open(request.intent);
        ViewGroup all = a.findViewById(R.id.language_rv_all_languages);
        tap(all, "Chinese (Simplified)");
        a.findViewById(R.id.language_rel_to_language).performClick();
        idle();
        tap(all, "French");
        // Back itself ends the picker with RESULT_OK; no separate confirm step is needed.
        a.onBackPressed();
        idle();

        assertTrue(a.isFinishing());
        ShadowActivity result = shadowOf(a);
        assertEquals(Activity.RESULT_OK, result.getResultCode());
        // receiveResult delivers the picker's result to the voice screen as onActivityResult.
        shadowOf(voice).receiveResult(request.intent, result.getResultCode(), result.getResultIntent());
        // The voice screen shows "Chinese" where the list row showed "Chinese (Simplified)".
        assertEquals("Chinese", from.getText().toString());
        assertEquals("French", to.getText().toString());

        LanguageSelectionActivity reopened = open(new Intent());
        // A new instance still has each side's recents, newest first; the earlier from-language
        // English follows the new pick.
        assertEquals(Arrays.asList("*Chinese (Simplified)", "English"),
                names((ViewGroup) reopened.findViewById(R.id.language_rv_recent_languages)));
        reopened.findViewById(R.id.language_rel_to_language).performClick();
        idle();
        assertEquals(Arrays.asList("*French", "Spanish"),
                names((ViewGroup) reopened.findViewById(R.id.language_rv_recent_languages)));
    }

    @Test
    public void tabTappedWhileLanguagesLoadSelectsThatSideOnceLoaded() throws InterruptedException {
        final List<Runnable> loading = new ArrayList<>();
        // The executor only queues tasks, so the AsyncTask that loads languages cannot run until
        // the test runs it by hand.
        ShadowPausedAsyncTask.overrideExecutor(new Executor() {
            @Override
            public void execute(Runnable task) {
                loading.add(task);
            }
        });
        LanguageSelectionActivity a = Robolectric.buildActivity(LanguageSelectionActivity.class).setup().get();
        // The to tab is tapped while the load is still held back.
        a.findViewById(R.id.language_rel_to_language).performClick();
        idle();

        // Exactly one task queued shows that the load is a single AsyncTask.
        assertEquals(1, loading.size());
        loading.get(0).run();
        idle();
        assertEquals(View.GONE, a.findViewById(R.id.layout_progress).getVisibility());
        // Once loading ends, the to side chosen earlier is the active one, with Spanish
        // highlighted.
        assertTrue(names((ViewGroup) a.findViewById(R.id.language_rv_all_languages)).contains("*Spanish"));
    }
}
