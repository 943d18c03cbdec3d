/*
 * Robolectric tests that drive TranslatorActivity's text-translation screen through its own
 * widgets and check what shows up in them. Each test starts from a fresh screen built in setUp.
 * Typing into the input and choosing a target in the spinner leads to a request to a service on
 * local port 2737, and its answer appears in the output. The copy, paste, share, speak, swap and
 * delete buttons and the back key are then checked against that answer. idle and awaitText pump
 * the main looper so that posted work and background results get delivered. backWaitsForTheShownAd
 * is static so that VoiceTranslatorActivityTest can reuse it.
 */
package com.dm.apps.cameratranslator.rs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Looper;
import android.widget.TextView;

import com.dm.apps.cameratranslator.rs.appads.MyInterstitialAdsManager;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.util.Locale;

@RunWith(RobolectricTestRunner.class)
public class TranslatorActivityTest {

    /**
     * Position in the language spinners. The swap test moves it to the From spinner and expects
     * the To spinner at 0, the English side, so the rows of the list are taken to be in a fixed
     * order.
     */
    static final int SPANISH = 2;

    TranslatorActivity activity;
    /**
     * Text the output shows while a translation is pending. The unavailable-pair test expects it
     * to stay there after an error.
     */
    String progress;

    @Before
    public void setUp() {
        // Spinners report a selection after layout, as on a device (not from setSelection itself).
        System.setProperty("robolectric.useRealSpinnerSelection", "true");
        Constants.dataProvider = "http://127.0.0.1:2737/translate?langpair=**%7C$$&q=##";
        // setup() runs the screen through create, start, resume and visible, so its views and
        // spinners exist and are laid out.
        activity = Robolectric.buildActivity(TranslatorActivity.class).setup().get();
        progress = activity.getString(R.string.translate_progress);
        // Runs the work posted during setup, such as the spinners' first selection callbacks, so
        // no test acts before them.
        idle();
    }

    @After
    public void tearDown() {
        // Cleared so the real-selection mode doesn't carry over into later test classes in the
        // same JVM.
        System.clearProperty("robolectric.useRealSpinnerSelection");
    }

    static void idle() {
        // Runs only the main-looper tasks that are due now. A result posted later from a
        // background thread needs another call, which is why awaitText loops.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Runs the main looper until the output shows the expected text (the AsyncTask answers). */
    static void awaitText(TextView view, String expected) throws InterruptedException {
        // The wait is capped at about 10 seconds: 200 rounds with a 50 ms sleep each.
        for (int i = 0; i < 200; i++) {
            idle();
            // An exact match of the whole text, so the progress text or any other value keeps the
            // loop going.
            if (expected.equals(view.getText().toString())) return;
            Thread.sleep(50);
        }
        fail("expected \"" + expected + "\" but was \"" + view.getText() + "\"");
    }

    /**
     * Back while the screen's interstitial is on show: the screen stays until the ad closes, then
     * leaves through the screen's own callback.
     */
    static void backWaitsForTheShownAd(Activity screen) throws ReflectiveOperationException {
        // getDeclaredField looks only at fields declared by the screen's own runtime class.
        // field.get is called without setAccessible, so the field must be declared there and must
        // not be private.
        Field field = screen.getClass().getDeclaredField("interstitialAdManager");
        final MyInterstitialAdsManager own = (MyInterstitialAdsManager) field.get(screen);
        // ShowInterstitialAd does nothing here, so the ad counts as still open. The screen's own
        // manager instead reports onFailedInterstitialAd at once.
        MyInterstitialAdsManager shown = new MyInterstitialAdsManager(screen) {
            @Override
            public void ShowInterstitialAd(Activity activity) {
            }

            // Forwards the close callbacks to the screen's own manager, so the screen leaves
            // through its own handler code.
            @Override
            public void onSuccessInterstitialAd() {
                own.onSuccessInterstitialAd();
            }

            @Override
            public void onFailedInterstitialAd() {
                own.onFailedInterstitialAd();
            }
        };
        // Swapped in before back is pressed, so onBackPressed reaches this manager.
        field.set(screen, shown);
        screen.onBackPressed();
        assertFalse(screen.isFinishing());
        shown.onSuccessInterstitialAd();
        assertTrue(screen.isFinishing());
    }

    void translateHelloWorld() throws InterruptedException {
        // The idle lets the selection callback run before the text arrives, so the translation
        // targets Spanish.
        activity.mSpinnerLanguageTo.setSelection(SPANISH);
        idle();
        // No translate click follows: the text change alone has to start the request.
        activity.et_input.setText("Hello world");
        awaitText(activity.txt_output, "Hola Mundo");
    }

    @Test
    public void typedEnglishComesBackInSpanish() throws InterruptedException {
        translateHelloWorld();
        assertNull(activity.et_input.getError());
    }

    @Test
    public void unavailablePairShowsItsErrorAndAnotherTargetTranslatesAgain() throws InterruptedException {
        // English -> Hindi (the default target) is not served.
        activity.et_input.setText("Hello world");
        // Polls for the field error rather than for output text, with the same 10-second cap.
        for (int i = 0; i < 200 && activity.et_input.getError() == null; i++) {
            idle();
            Thread.sleep(50);
        }
        // String.valueOf turns the CharSequence error into a String. A missing error would compare
        // as "null".
        assertEquals("That pair is not installed", String.valueOf(activity.et_input.getError()));
        assertEquals(progress, activity.txt_output.getText().toString());

        // Only the target changes and the input stays. The new selection has to trigger a new
        // translation by itself, and awaitText does the idling.
        activity.mSpinnerLanguageTo.setSelection(SPANISH);
        awaitText(activity.txt_output, "Hola Mundo");
    }

    @Test
    public void emptyInputSetsErrorOnField() {
        // With the input empty, the click sets the field error straight away, without any idling.
        activity.rel_translate.performClick();
        assertEquals(EUGeneralHelper.error_field_require, String.valueOf(activity.et_input.getError()));
    }

    @Test
    public void offlineTranslateShowsToast() {
        activity.et_input.setText("Hello world");
        ConnectivityManager cm = (ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE);
        // A null active network makes the screen treat the device as offline. The toast is read
        // right after the click.
        shadowOf(cm).setActiveNetworkInfo(null);
        activity.rel_translate.performClick();
        assertEquals("Internet not enable please start internet & check again!", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void swapExchangesLanguagesAndTexts() throws InterruptedException {
        translateHelloWorld();
        // The swap moves the output into the input and the input into the output, then swaps the
        // spinner positions: From 0→2 and To 2→0.
        activity.rel_swap_language.performClick();
        assertEquals("Hola Mundo", activity.et_input.getText().toString());
        assertEquals("Hello world", activity.txt_output.getText().toString());
        assertEquals(SPANISH, activity.mSpinnerLanguageFrom.getSelectedItemPosition());
        assertEquals(0, activity.mSpinnerLanguageTo.getSelectedItemPosition());
        // Spanish -> English of the swapped-in text.
        awaitText(activity.txt_output, "Hello World");
    }

    @Test
    public void copyThenPasteAppendsToInput() throws InterruptedException {
        translateHelloWorld();
        ClipboardManager clipboard = (ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE);
        // Each copy replaces the primary clip, so after the input copy the clip holds "Hello
        // world".
        activity.img_out_copy.performClick();
        assertEquals("Hola Mundo", clipboard.getPrimaryClip().getItemAt(0).getText().toString());
        activity.img_input_copy.performClick();
        assertEquals("Hello world", clipboard.getPrimaryClip().getItemAt(0).getText().toString());

        // Paste appends the clip text directly, with no separator: "Hello world" + " again" gives
        // "Hello world again".
        clipboard.setPrimaryClip(ClipData.newPlainText("t", " again"));
        activity.img_input_paste.performClick();
        assertEquals("Hello world again", activity.et_input.getText().toString());
    }

    @Test
    public void shareSendsInputAndOutput() throws InterruptedException {
        translateHelloWorld();
        activity.img_input_share.performClick();
        // getNextStartedActivity hands out started intents in order, so the next call returns the
        // output's share.
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND, intent.getAction());
        assertEquals("Hello world", intent.getStringExtra(Intent.EXTRA_TEXT));
        activity.img_out_share.performClick();
        assertEquals("Hola Mundo", shadowOf(activity).getNextStartedActivity().getStringExtra(Intent.EXTRA_TEXT));
    }

    @Test
    public void speakSpeaksInputAndOutput() throws InterruptedException {
        translateHelloWorld();
        activity.img_input_speak.performClick();
        assertEquals("Hello world", shadowOf(activity.mTextToSpeech).getLastSpokenText());
        // The speech language follows the side that was tapped: "en" for the input and "es" for
        // the output.
        assertEquals(new Locale("en"), shadowOf(activity.mTextToSpeech).getCurrentLanguage());
        activity.img_output_speak.performClick();
        assertEquals("Hola Mundo", shadowOf(activity.mTextToSpeech).getLastSpokenText());
        assertEquals(new Locale("es"), shadowOf(activity.mTextToSpeech).getCurrentLanguage());
    }

    @Test
    public void pasteOfALinkAppendsItsText() {
        ClipboardManager clipboard = (ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE);
        // The clip holds only a URI and no text, yet paste has to append the URI's string.
        clipboard.setPrimaryClip(ClipData.newRawUri("link", Uri.parse("https://example.com/page")));
        activity.img_input_paste.performClick();
        assertEquals("https://example.com/page", activity.et_input.getText().toString());
    }

    @Test
    public void backLeavesWhenTheAdClosesAndShutsDownIdleSpeech() throws ReflectiveOperationException {
        // By the time back finishes, the screen has also shut down its speech engine.
        backWaitsForTheShownAd(activity);
        assertTrue(shadowOf(activity.mTextToSpeech).isShutdown());

        // The stand-in shows no ad, so back leaves at once.
        TranslatorActivity other = Robolectric.buildActivity(TranslatorActivity.class).setup().get();
        // A fresh screen keeps the manager it made itself, whose show reports failure right away.
        other.onBackPressed();
        assertTrue(other.isFinishing());
    }

    @Test
    public void deleteClearsInputAndOutput() throws InterruptedException {
        translateHelloWorld();
        // The output's delete clears the input as well.
        activity.img_out_delete.performClick();
        assertEquals("", activity.et_input.getText().toString());
        assertEquals("", activity.txt_output.getText().toString());

        // Translated again because the first delete emptied both fields.
        translateHelloWorld();
        activity.img_input_delete.performClick();
        assertEquals("", activity.et_input.getText().toString());
        assertEquals("", activity.txt_output.getText().toString());
    }
}
