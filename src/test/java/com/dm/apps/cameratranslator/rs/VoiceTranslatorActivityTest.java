/*
 * Robolectric tests of VoiceTranslatorActivity, where speech is recognized, translated and listed
 * as rows. speak taps a mic, answers the recognizer intent with a sentence and waits until the
 * spoken text and its translation are appended to mDataList. initTts then answers the speech
 * engine's init, and only after that is the translation spoken. If the engine lacks the language,
 * the translation is played instead as online audio through mMediaPlayer. rowText and clickInRow
 * reach the RecyclerView's rows. A second screen built with open() shows which rows were saved.
 */
package com.dm.apps.cameratranslator.rs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.media.MediaPlayer;
import android.os.Looper;
import android.speech.RecognizerIntent;
import android.speech.tts.TextToSpeech;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.dm.apps.cameratranslator.rs.adapters.SpeakToTranslateDataAdapter;
import com.dm.apps.cameratranslator.rs.classes.LanguageModel;
import com.dm.apps.cameratranslator.rs.classes.Record;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowTextToSpeech;
import org.robolectric.shadows.util.DataSource;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Locale;

@RunWith(RobolectricTestRunner.class)
public class VoiceTranslatorActivityTest {

    VoiceTranslatorActivity activity;

    @Before
    public void setUp() {
        Constants.dataProvider = "http://127.0.0.1:2737/translate?langpair=**%7C$$&q=##";
        Constants.oProvider = "http://127.0.0.1:2737/tts?tl=**&q=##";
        activity = open();
    }

    static VoiceTranslatorActivity open() {
        // Used in setUp and again inside tests, where a new screen on the same app data shows what
        // the first screen saved.
        VoiceTranslatorActivity a = Robolectric.buildActivity(VoiceTranslatorActivity.class).setup().get();
        idle();
        return a;
    }

    static void idle() {
        // Moves the main looper's clock forward 500 ms and runs the tasks that fall due in that
        // time, including delayed ones.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
    }

    /** Taps a mic, answers the recognizer with the sentence and waits for the translated pair. */
    void speak(int micId, String sentence) throws InterruptedException {
        // Each recognized sentence adds two entries: the spoken text and its translation. The wait
        // below therefore looks for before + 2.
        int before = activity.mDataList.size();
        activity.findViewById(micId).performClick();
        ShadowActivity shadow = shadowOf(activity);
        // The mic must start a for-result activity with the recognizer action and
        // REQ_CODE_SPEECH_INPUT. receiveResult delivers the answer to the screen's
        // onActivityResult under that request.
        ShadowActivity.IntentForResult request = shadow.getNextStartedActivityForResult();
        assertEquals(RecognizerIntent.ACTION_RECOGNIZE_SPEECH, request.intent.getAction());
        assertEquals(Constants.REQ_CODE_SPEECH_INPUT, request.requestCode);
        Intent result = new Intent().putStringArrayListExtra(RecognizerIntent.EXTRA_RESULTS,
                new ArrayList<>(Arrays.asList(sentence)));
        shadow.receiveResult(request.intent, Activity.RESULT_OK, result);
        // Each round sleeps 50 ms of real time and advances 500 ms of looper time. After 200
        // rounds the check below fails.
        for (int i = 0; i < 200 && activity.mDataList.size() < before + 2; i++) {
            Thread.sleep(50);
            idle();
        }
        // Exactly two new entries, not more.
        assertEquals(before + 2, activity.mDataList.size());
        idle();
    }

    /** Answers the init of the engine the screen made last; returns its shadow. */
    static ShadowTextToSpeech initTts() {
        // The shadow of the newest engine. The test answers its init by hand, and the speech the
        // screen queued runs after that.
        ShadowTextToSpeech tts = shadowOf(ShadowTextToSpeech.getLastTextToSpeechInstance());
        tts.getOnInitListener().onInit(TextToSpeech.SUCCESS);
        idle();
        return tts;
    }

    static String rowText(VoiceTranslatorActivity a, int pos) {
        // Scrolled into view first, because findViewHolderForAdapterPosition gives null for a row
        // that isn't laid out.
        rows(a).scrollToPosition(pos);
        idle();
        View row = rows(a).findViewHolderForAdapterPosition(pos).itemView;
        // For example "Spanish: Hola Mundo", the language label followed by the row's text.
        return ((TextView) row.findViewById(R.id.row_translation_txt_language)).getText() + ": "
                + ((TextView) row.findViewById(R.id.row_translation_txt_translated_text)).getText();
    }

    static RecyclerView rows(VoiceTranslatorActivity a) {
        return a.findViewById(R.id.speak_translate_rv_data);
    }

    void clickInRow(int pos, int id) {
        // Assumes the row is already laid out. The tests click only rows 0 and 1, which are on
        // screen after speak.
        rows(activity).findViewHolderForAdapterPosition(pos).itemView.findViewById(id).performClick();
        idle();
    }

    @Test
    public void fromMicAddsSpokenSpanishPairKeptOnReopen() throws InterruptedException {
        // Registering es-ES lets the engine speak the Spanish translation, instead of the
        // online-audio path the fallback test takes.
        ShadowTextToSpeech.addLanguageAvailability(new Locale("es", "ES"));
        speak(R.id.speak_translate_img_from_mic, "Hello world");

        assertEquals("English: Hello world", rowText(activity, 0));
        assertEquals("Spanish: Hola Mundo", rowText(activity, 1));
        // The press-mic hint is hidden once the list has rows.
        assertEquals(View.GONE, activity.findViewById(R.id.speak_translate_txt_press_mic).getVisibility());
        assertEquals("Hola Mundo", initTts().getLastSpokenText());

        VoiceTranslatorActivity reopened = open();
        // The reopened screen loads both saved rows.
        assertEquals(2, rows(reopened).getAdapter().getItemCount());
        assertEquals(View.VISIBLE, rows(reopened).getVisibility());
        assertEquals("Spanish: Hola Mundo", rowText(reopened, 1));
    }

    @Test
    public void toMicTranslatesSpanishToEnglishAndKeepsEarlierPairs() throws InterruptedException {
        speak(R.id.speak_translate_img_from_mic, "Hello world");
        // The other mic reverses the direction: spoken Spanish comes back in English. The new pair
        // is appended as rows 2 and 3.
        speak(R.id.speak_translate_img_to_mic, "Buenos días");

        assertEquals("English: Hello world", rowText(activity, 0));
        assertEquals("Spanish: Hola Mundo", rowText(activity, 1));
        assertEquals("Spanish: Buenos días", rowText(activity, 2));
        assertEquals("English: Good morning", rowText(activity, 3));
    }

    @Test
    public void rowSpeaksCopiesSharesAndDeletesItsPair() throws InterruptedException {
        ShadowTextToSpeech.addLanguageAvailability(new Locale("es", "ES"));
        speak(R.id.speak_translate_img_from_mic, "Hello world");
        // The first engine's init is answered first. The row's speak button then makes a new
        // engine and shuts this one down.
        initTts();
        TextToSpeech first = ShadowTextToSpeech.getLastTextToSpeechInstance();

        clickInRow(1, R.id.row_translation_img_speak);
        ShadowTextToSpeech tts = initTts();
        // The new engine has spoken only this row's text.
        assertEquals(Arrays.asList("Hola Mundo"), tts.getSpokenTextList());
        assertTrue(shadowOf(first).isShutdown());

        clickInRow(1, R.id.row_translation_img_copy);
        ClipboardManager clipboard = (ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals("Hola Mundo", clipboard.getPrimaryClip().getItemAt(0).getText().toString());

        clickInRow(1, R.id.row_translation_img_share);
        // The row's share wraps ACTION_SEND in a chooser, unlike TranslatorActivity, whose share
        // starts ACTION_SEND directly.
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("Hola Mundo", share.getStringExtra(Intent.EXTRA_TEXT));

        // Deleting row 1 removes the whole pair, taking the list from 2 entries to 0. The hint
        // comes back and the list is hidden.
        clickInRow(1, R.id.row_translation_img_delete);
        assertEquals(0, activity.mDataList.size());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.speak_translate_txt_press_mic).getVisibility());
        assertEquals(View.GONE, rows(activity).getVisibility());
        // The deletion is saved: a fresh screen shows no rows.
        assertEquals(0, rows(open()).getAdapter().getItemCount());
    }

    @Test
    public void speechFallsBackToOnlineAudioWhenTtsLacksTheLanguage() throws InterruptedException {
        // Registers that URL as 1000 ms of audio with no preparation delay. No es-ES availability
        // is registered, so the engine can't speak the translation.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource("http://127.0.0.1:2737/tts?tl=es&q=Hola+Mundo"),
                new ShadowMediaPlayer.MediaInfo(1000, 0));
        speak(R.id.speak_translate_img_from_mic, "Hello world");
        // The loading view stays up until the engine's init is answered.
        assertEquals(View.VISIBLE, activity.findViewById(R.id.speak_translate_rel_loading).getVisibility());

        ShadowTextToSpeech tts = initTts();
        assertFalse(tts.getSpokenTextList().contains("Hola Mundo"));
        assertEquals(ShadowMediaPlayer.State.STARTED, shadowOf(activity.mMediaPlayer).getState());
        assertEquals(View.GONE, activity.findViewById(R.id.speak_translate_rel_loading).getVisibility());

        // The played audio's player is released when it completes.
        MediaPlayer player = activity.mMediaPlayer;
        // Advances 2 seconds, past the 1000 ms duration, so completion fires and the player that
        // was held before is released, leaving it in END.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertEquals(ShadowMediaPlayer.State.END, shadowOf(player).getState());
    }

    @Test
    public void expandingARowLeavesTheRecycledHolderOfTheEarlierOneAlone() {
        // Alternating languages: rows 0 and 2 are English, rows 1 and 3 are Spanish.
        ArrayList<Record> records = new ArrayList<>();
        for (int i = 0; i < 4; i++) {
            LanguageModel language = new LanguageModel();
            language.setLanguage(i % 2 == 0 ? "English" : "Spanish");
            records.add(new Record("sentence " + i, language));
        }
        SpeakToTranslateDataAdapter adapter = new SpeakToTranslateDataAdapter(activity, activity);
        adapter.addData(records, 1);
        FrameLayout parent = new FrameLayout(activity);
        // The holder is first bound to row 1, then rebound to row 2 below, as happens when a row
        // scrolls off.
        SpeakToTranslateDataAdapter.DataItemHolder recycled = adapter.onCreateViewHolder(parent, 0);
        adapter.onBindViewHolder(recycled, 1);
        // Row 1 scrolls off and its holder is bound to row 2.
        adapter.onBindViewHolder(recycled, 2);

        SpeakToTranslateDataAdapter.DataItemHolder other = adapter.onCreateViewHolder(parent, 0);
        adapter.onBindViewHolder(other, 3);
        // Tapping the main part of row 3 expands it and shows its function buttons.
        other.rel_row_main.performClick();
        assertEquals(View.VISIBLE, other.lin_functions.getVisibility());
        // The arrow animation belongs only to the tapped row's holder. The holder once bound to
        // row 1 must be left without one.
        assertNull(recycled.img_down_arrow.getAnimation());
    }

    @Test
    public void backLeavesWhenTheAdCloses() throws ReflectiveOperationException {
        // The same back-and-ad check, run on the voice screen.
        TranslatorActivityTest.backWaitsForTheShownAd(activity);
    }
}
