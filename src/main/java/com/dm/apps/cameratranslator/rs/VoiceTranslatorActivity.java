/*
 * Runs a two-way voice translator screen: the user taps one of two microphones, the platform
 * speech recognizer returns a sentence, and a Translator call sends the translation back through
 * onGetTranslation. Each result adds a source and translation pair to mDataList, which feeds the
 * RecyclerView adapter and, when history is kept, is saved as JSON in shared preferences and
 * reloaded on start. The adapter reports row actions back through onChildOptionClicked and
 * onLastItemSelected, and a new translation is spoken through TextToSpeech, or through a
 * MediaPlayer streaming audio when the device voice is missing. mIsToSelected is set by each
 * microphone tap and is read later by the recognizer, the translation request and the record
 * builder, so those steps must see the same value. Back navigation goes through an interstitial ad
 * manager before the activity finishes.
 */
package com.dm.apps.cameratranslator.rs;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.graphics.Color;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.speech.RecognizerIntent;
import android.speech.tts.TextToSpeech;
import android.speech.tts.UtteranceProgressListener;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.text.style.RelativeSizeSpan;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.dm.apps.cameratranslator.rs.adapters.SpeakToTranslateDataAdapter;
import com.dm.apps.cameratranslator.rs.appads.AdNetworkClass;
import com.dm.apps.cameratranslator.rs.appads.MyInterstitialAdsManager;
import com.dm.apps.cameratranslator.rs.classes.FileIOUtils;
import com.dm.apps.cameratranslator.rs.classes.LanguageModel;
import com.dm.apps.cameratranslator.rs.classes.LanguageParseModel;
import com.dm.apps.cameratranslator.rs.classes.Record;
import com.dm.apps.cameratranslator.rs.classes.RecordsParseModel;
import com.dm.apps.cameratranslator.rs.classes.Translator;
import com.dm.apps.cameratranslator.rs.listener.DialogClickListener;
import com.dm.apps.cameratranslator.rs.listener.SupportedLanguageListener;

import java.io.IOException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

public class VoiceTranslatorActivity extends BaseActivity implements SpeakToTranslateDataAdapter.iSelection,
        Translator.TranslateListener, SupportedLanguageListener, DialogClickListener {

    Toolbar mToolBar;


    /**
     * Records are appended in pairs, the spoken sentence first and its translation second, so even
     * indices hold sources and odd indices hold translations as long as every change adds or
     * removes a whole pair.
     */
    public ArrayList<Record> mDataList = new ArrayList<>();

    // Flag to Identify if required to get translation
    boolean mGetTranslation = false;

    // Flag to Identify if To Language is selected or From Language
    boolean mIsToSelected = false;

    // Flag to check from Language is supported by Device or not
    boolean mPromptFromSupported = true;

    // Flag to check to Language is supported by Device or not
    boolean mPromptToSupported = true;

    // From Language Model
    LanguageModel mFromLanguageModel;

    // To Language Model
    LanguageModel mToLanguageModel;

    // Sentence to translate
    String mSentence = "";

    // Hint asking to press the microphone button
    TextView txt_press_mic;

    // RecyclerView to show Data for translation
    RecyclerView rv_translated_data;

    // Click-able RelativeLayout to handle From Language Selection
    RelativeLayout rel_from_language;

    // ImageView for From Language Microphone
    ImageView img_from_mic;

    // TextView for From Language Display Name
    TextView txt_from_language;

    // Click-able RelativeLayout to handle To Language Selection
    RelativeLayout rel_to_language;

    // ImageView for To Language Microphone
    ImageView img_to_mic;

    // TextView for To Language Display Name
    TextView txt_to_language;

    // RelativeLayout for Loading
    RelativeLayout rel_loading;

    // Adapter for RecyclerView
    public SpeakToTranslateDataAdapter mDataAdapter;

    // Flag to speak now
    boolean mSpeakNow = false;

    // TextToSpeech for speaking data
    TextToSpeech text_to_speech;

    // MediaPlayer to speak after getting
    // Audio from URL
    MediaPlayer mMediaPlayer;

    // Animation for Views on Click
    Animation push_animation;

    // ProgressDialog for Translation Loading
    ProgressDialog progress_dialog;

    // Model to parse Stored Data
    RecordsParseModel mRecordsParseModel = new RecordsParseModel();

    /**
     * Created in init; onBackPressed relies on its callbacks to finish the activity.
     */
    MyInterstitialAdsManager interstitialAdManager;


    /**
     * Entry point after speech recognition; it reads mSentence and the language models as they
     * stand, so mSentence must already hold the recognized text.
     */
    public void startTranslation() {
        mGetTranslation = false;
        getTranslation();
    }

    @Override
    public void initData(Bundle savedInstanceState) {
        // The context and preferences wrapper must exist before init and the later preference
        // reads in initUi.
        mContext = this;
        shared_prefs = new SharedPref(mContext);

        // Empty models are created here and only filled in by initializeLanguages, which initUi
        // calls after the views exist.
        mFromLanguageModel = new LanguageModel();
        mToLanguageModel = new LanguageModel();

        init();
    }

    @Override
    public int SetContentView() {
        return R.layout.activity_voice_translator;
    }

    @Override
    public void initUi(Bundle savedInstanceState) {

        // Runs before setUpActionBar has any effect on this field, because setUpActionBar uses its
        // own local toolbar.
        if (mToolBar != null) {
            setSupportActionBar(mToolBar);
            getSupportActionBar().setTitle(null);
            // Set app Title as Toolbar title
            mToolBar.setTitle(R.string.app_name);
        }

        // Order matters: the adapter is built in initializeViews, and the layout callback set up
        // by checkSavedData hands data to that adapter.
        initializeViews();

        checkSavedData();
        initializeLanguages();
    }

    /**
     * Binds every view that initUi and later methods use, so initData, which calls this, has to
     * run before initUi.
     */
    public void init() {

        push_animation = AnimationUtils.loadAnimation(this, R.anim.view_push);
        // The manager is built here once so that back presses can show an ad without waiting to
        // create it.
        LoadInterstitialAd();

        setUpActionBar();

        // Hint asking to press the microphone button
        txt_press_mic = findViewById(R.id.speak_translate_txt_press_mic);

        // RecyclerView to show Data for translation
        rv_translated_data = findViewById(R.id.speak_translate_rv_data);

        // RelativeLayout for From Language Selection
        rel_from_language = findViewById(R.id.speak_translate_rel_from_language);

        // ImageView for From Language Microphone
        img_from_mic = findViewById(R.id.speak_translate_img_from_mic);

        // TextView for From Language Display Name
        txt_from_language = findViewById(R.id.speak_translate_txt_from_language);

        // RelativeLayout for To Language Selection
        rel_to_language = findViewById(R.id.speak_translate_rel_to_language);

        // ImageView for To Language Microphone
        img_to_mic = findViewById(R.id.speak_translate_img_to_mic);

        // TextView for To Language Display Name
        txt_to_language = findViewById(R.id.speak_translate_txt_to_language);

        // RelativeLayout for Loading
        rel_loading = findViewById(R.id.speak_translate_rel_loading);
    }

    @Override
    public void onSelected(int position, Record data) {

    }

    @Override
    public void onExpand() {
    }

    @Override
    public void onCollapsed() {
        // Collapsing a row stops any speech or streamed audio so that playback does not outlive
        // the expanded row that started it.
        stopSpeech();
    }

    @Override
    public void cancelClick() {
        // The dialog's cancel action closes the whole screen.
        finish();
    }


    @Override
    public void okClick() {

    }

    @Override
    public void rateUsClick() {

    }

    /**
     * Rebuilds mDataList from the saved JSON, then defers handing it to the adapter until the
     * RecyclerView has been laid out.
     */
    private void checkSavedData() {
        mDataList.clear();

        String savedData = shared_prefs
                .getStringPref("saved_translation_data", "");

        // With no saved history the list stays empty and the microphone hint is shown instead of
        // the list.
        if (!TextUtils.isEmpty(savedData)) {
            mRecordsParseModel = Constants.fromJSON(savedData, RecordsParseModel.class);
            mDataList = mRecordsParseModel.getData();
        }

        // The listener removes itself first, so it fires only on the first layout pass after each
        // call.
        rv_translated_data.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                rv_translated_data.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                // Passing -1 as the second argument asks the adapter to add all rows without
                // expanding any of them, which is the opposite of onGetTranslation, which passes
                // the last index.
                mDataAdapter.addData(mDataList, -1);

                if (mDataList.size() > 0) {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            txt_press_mic.setVisibility(View.GONE);
                            rv_translated_data.setVisibility(View.VISIBLE);
                            // Scrolling to size - 1 shows the newest pair; with 6 saved records
                            // this scrolls to position 5.
                            rv_translated_data.scrollToPosition(mDataList.size() - 1);
                        }
                    });

                } else {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            txt_press_mic.setVisibility(View.VISIBLE);
                            rv_translated_data.setVisibility(View.GONE);
                        }
                    });

                }
            }
        });


    }

    /**
     * Streams spoken audio for text from a URL template when the device TTS has no voice for the
     * language; the loading overlay shown by speakData is hidden when playback starts or fails.
     */
    public void getAudio(String text, String isoCode) {
        try {

            // The template is loaded from FileIOUtils once and kept in the static field for later
            // calls.
            if (Constants.oProvider.equals(""))
                Constants.oProvider = FileIOUtils.getOData(mContext);

            // The template's "**" is replaced by the language code and "##" by the URL-encoded
            // text, so "good morning" becomes "good+morning" before it is inserted.
            String URLStr = Constants.oProvider.replace("**", isoCode);
            URLStr = URLStr.replace("##", URLEncoder.encode(text, "UTF-8"));
            // Any earlier player is released before a new one is built, so only one player holds
            // audio resources at a time.
            if (mMediaPlayer != null) {
                mMediaPlayer.release();
            }
            mMediaPlayer = new MediaPlayer();

            mMediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
            mMediaPlayer.setDataSource(URLStr);
            // Preparation runs in the background, so playback starts in onPrepared and not on this
            // line.
            mMediaPlayer.prepareAsync();

            mMediaPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                @Override
                public void onPrepared(MediaPlayer mp) {
                    rel_loading.setVisibility(View.GONE);
                    mMediaPlayer.start();
                }
            });

            mMediaPlayer.setOnErrorListener(new MediaPlayer.OnErrorListener() {
                @Override
                public boolean onError(MediaPlayer mp, int what, int extra) {
                    rel_loading.setVisibility(View.GONE);
                    Constants.showToast(mContext, getString(R.string.lbl_media_player_issue));
                    mp.release();
                    // Returning true marks the error as handled, so MediaPlayer does not also call
                    // the completion listener for this player.
                    return true;
                }
            });

            mMediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                @Override
                public void onCompletion(MediaPlayer mp) {
                    // The player frees itself when playback finishes, so mMediaPlayer then refers
                    // to a released player until the next call replaces it.
                    mp.release();
                }
            });

        } catch (IOException e) {
            e.printStackTrace();
            rel_loading.setVisibility(View.GONE);
            Constants.showToast(mContext, getString(R.string.lbl_media_player_issue));
        } catch (Exception e) {
            e.printStackTrace();
            rel_loading.setVisibility(View.GONE);
            Constants.showToast(mContext, getString(R.string.lbl_media_player_issue));
        }


    }

    /**
     * Starts a translation of mSentence; the dialog shown here is dismissed in onGetTranslation
     * when the result comes back.
     */
    private void getTranslation() {

        // Resetting translation flag
        mGetTranslation = false;

        // Checking if ProgressDialog is initialized or not
        // If not Initialized creating new and setting color
        // According to style
        if (progress_dialog == null) {
            // The dialog is created once with the back button disabled and then reused for every
            // later translation.
            progress_dialog = new ProgressDialog(mContext);
            progress_dialog.setCancelable(false);

            SpannableString message = new SpannableString("Fetching Translation. Please Wait...");
            message.setSpan(new ForegroundColorSpan(Color.BLACK), 0, message.length(), 0);
            message.setSpan(new RelativeSizeSpan(1.2f), 0, message.length(), 0);
            progress_dialog.setMessage(message);
        }

        // Showing ProgressDialog
        progress_dialog.show();

        String fromCode;
        String toCode;

        // A tap on the "to" microphone swaps the direction; for example, with English as from and
        // Spanish as to, that tap translates Spanish into English.
        if (mIsToSelected) {
            fromCode = mToLanguageModel.getLanguageCode();
            toCode = mFromLanguageModel.getLanguageCode();
        } else {
            fromCode = mFromLanguageModel.getLanguageCode();
            toCode = mToLanguageModel.getLanguageCode();
        }
        // This activity is passed as the listener, so the result is delivered to onGetTranslation.
        Translator translator = new Translator(mContext, this);
        translator.getTranslation(mSentence, fromCode, toCode);
        translator.execute("");
    }

    /**
     * Loads the chosen languages from preferences into both models and labels; it runs at startup
     * and again after the language selection screen returns.
     */
    private void initializeLanguages() {
        HashMap<String, String> mHashMap = shared_prefs.getFromLanguage();
        // The stored id must parse as an integer, otherwise parseInt throws and the screen fails
        // to start.
        mFromLanguageModel.setId(Integer.parseInt(mHashMap.get("from_lang_id")));
        mFromLanguageModel.setLanguageCode(mHashMap.get("from_lang_code"));
        mFromLanguageModel.setCountryCode(mHashMap.get("from_country_code"));
        mFromLanguageModel.setFlag(mHashMap.get("from_flag"));
        String fLang = mHashMap.get("from_language");
        mFromLanguageModel.setLanguage(fLang);
        // The locale built here is what promptSpeechInput and speakData later read from the model.
        mFromLanguageModel.initializeLocale();

        mHashMap = shared_prefs.getToLanguage();
        mToLanguageModel.setId(Integer.parseInt(mHashMap.get("to_lang_id")));
        mToLanguageModel.setLanguageCode(mHashMap.get("to_lang_code"));
        mToLanguageModel.setCountryCode(mHashMap.get("to_country_code"));
        mToLanguageModel.setFlag(mHashMap.get("to_flag"));
        String tLang = mHashMap.get("to_language");
        mToLanguageModel.setLanguage(tLang);
        mToLanguageModel.initializeLocale();

        // Splitting and checking for short form of language
        if (fLang.contains("(")) {
            fLang = fLang.split(" ")[0];
        }

        if (tLang.contains("(")) {
            tLang = tLang.split(" ")[0];
        }

        txt_from_language.setText(fLang);
        txt_to_language.setText(tLang);

        String mFromRecentString = shared_prefs.getStringPref("from_recent_data", "");
        String mToRecentString = shared_prefs.getStringPref("to_recent_data", "");

        // The recent-language lists are seeded only the first time, each with just the current
        // language, and existing lists are never overwritten here.
        if (TextUtils.isEmpty(mFromRecentString)) {
            ArrayList<LanguageModel> mRecentList = new ArrayList<>();
            mRecentList.add(mFromLanguageModel);

            LanguageParseModel mParseModel = new LanguageParseModel();
            mParseModel.setData(mRecentList);

            shared_prefs.savePref("from_recent_data", Constants.toJSON(mParseModel));
        }

        if (TextUtils.isEmpty(mToRecentString)) {
            ArrayList<LanguageModel> mRecentList = new ArrayList<>();
            mRecentList.add(mToLanguageModel);

            LanguageParseModel mParseModel = new LanguageParseModel();
            mParseModel.setData(mRecentList);

            shared_prefs.savePref("to_recent_data", Constants.toJSON(mParseModel));
        }
    }

    /**
     * Method to initialize all Views and Adapter
     */

    private void initializeViews() {
        // A vertical, non-reversed list keeps the oldest pair at the top, so the newest pair is at
        // index size - 1.
        rv_translated_data.setLayoutManager(new LinearLayoutManager(mContext, RecyclerView.VERTICAL, false));

        RecyclerView.ItemAnimator itemAnimator = rv_translated_data.getItemAnimator();
        // Turning off change animations stops rows from flickering when the adapter refreshes them
        // on expand or collapse.
        if (itemAnimator instanceof DefaultItemAnimator) {
            ((DefaultItemAnimator) itemAnimator).setSupportsChangeAnimations(false);
        }

        rv_translated_data.addItemDecoration(new DividerItemDecoration(
                mContext, DividerItemDecoration.VERTICAL));

        mDataAdapter = new SpeakToTranslateDataAdapter(mContext, this);
        rv_translated_data.setAdapter(mDataAdapter);


        img_from_mic.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                v.startAnimation(push_animation);
                // The flag set on the next line tells promptSpeechInput, getTranslation and
                // onGetTranslation which language was spoken.
                if (mPromptFromSupported) {
                    mIsToSelected = false;
                    promptSpeechInput();
                }

            }
        });

        img_to_mic.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                v.startAnimation(push_animation);
                if (mPromptToSupported) {
                    // true marks the "to" language as the spoken one for the rest of this
                    // recognition and translation round.
                    mIsToSelected = true;
                    promptSpeechInput();
                }
            }
        });

        // Both language rows open the same selection screen.
        rel_from_language.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                LanguageSelectionScreen();
            }
        });

        rel_to_language.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                LanguageSelectionScreen();
            }
        });

    }

    /**
     * Method to start Speech Recognizer
     */
    public void promptSpeechInput() {

        // Checking If Network Connection Available
        if (!Constants.isNetworkConnected(mContext)) {
            // Speech recognition is started only with a network connection, and without one the
            // request ends here with a toast.
            Constants.showToast(mContext, getString(R.string.lbl_internet_required));
            return;
        }

        LanguageModel spokenLanguage;
        if (mIsToSelected) {
            spokenLanguage = mToLanguageModel;
        } else {
            spokenLanguage = mFromLanguageModel;
        }

        Locale mLocale = spokenLanguage.getLocale();
        Intent intent = new Intent(RecognizerIntent.ACTION_RECOGNIZE_SPEECH);
        intent.putExtra(RecognizerIntent.EXTRA_LANGUAGE_MODEL, RecognizerIntent.LANGUAGE_MODEL_FREE_FORM);
        // Locale.toString gives the language_COUNTRY form, for example "en_US", which the
        // recognizer takes as the language to listen for.
        intent.putExtra(RecognizerIntent.EXTRA_LANGUAGE, mLocale.toString());
        intent.putExtra(RecognizerIntent.EXTRA_PROMPT, getString(R.string.lbl_speak_now));

        try {
            // A device with no speech recognizer throws ActivityNotFoundException, which is shown
            // as a toast.
            startActivityForResult(intent, Constants.REQ_CODE_SPEECH_INPUT);
        } catch (ActivityNotFoundException a) {
            Constants.showToast(mContext, getString(R.string.lbl_speech_not_supported));
        }

    }

    /**
     * Saves the whole list every time, so a deletion or an addition rewrites the full history;
     * when history is turned off nothing is written and the existing saved value is left as it is.
     */
    private void saveData() {
        if (shared_prefs.chkKeepHistory()) {
            mRecordsParseModel.setData(mDataList);
            shared_prefs.savePref("saved_translation_data", Constants.toJSON(mRecordsParseModel));
        }
    }

    /**
     * A new TextToSpeech engine is created on every call, and any speech or audio already playing
     * is stopped and the previous engine shut down first. The loading overlay stays until onInit
     * decides how to speak.
     */
    private void speakData(final Record data) {

        // Stopping first and shutting down the old engine keeps a second engine from speaking over
        // the first.
        stopSpeech();
        if (text_to_speech != null) {
            text_to_speech.shutdown();
        }

        rel_loading.setVisibility(View.VISIBLE);

        text_to_speech = new TextToSpeech(mContext, new TextToSpeech.OnInitListener() {
            @Override
            public void onInit(int status) {
                if (status == TextToSpeech.SUCCESS) {
                    // setLanguage returns a status code instead of throwing, so an unusable voice
                    // is detected from that code.
                    int mResult = text_to_speech.setLanguage(data.getLanguageModel().getLocale());

                    if (mResult == TextToSpeech.LANG_MISSING_DATA ||
                            mResult == TextToSpeech.LANG_NOT_SUPPORTED) {

                        // Without a local voice the text is played as streamed audio, which needs
                        // a network, and the overlay stays up until getAudio's listeners clear it.
                        if (Constants.isNetworkConnected(mContext)) {
                            getAudio(data.getSentence(), data.getLanguageModel().getLanguageCode());
                        } else {
                            rel_loading.setVisibility(View.GONE);
                            Constants.showToast(mContext, getString(R.string.lbl_internet_required));
                        }

                    } else {
                        rel_loading.setVisibility(View.GONE);

                        // The overlay is hidden before speaking because local TTS starts without a
                        // network fetch.
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                            ttsGreater21(data.getSentence());
                        } else {
                            ttsUnder20(data.getSentence());
                        }
                    }
                } else {
                    rel_loading.setVisibility(View.GONE);
                    Constants.showToast(mContext, getString(R.string.lbl_tts_error));
                }
            }
        });

        text_to_speech.setOnUtteranceProgressListener(new UtteranceProgressListener() {
            @Override
            public void onStart(String utteranceId) {
            }

            @Override
            public void onDone(String utteranceId) {
            }

            @Override
            public void onError(String utteranceId) {
                // Only errors are reported, and only as a toast.
                Constants.showToast(mContext, getString(R.string.lbl_tts_error));
            }
        });

    }

    /**
     * Speaks text with QUEUE_FLUSH, which drops anything still queued on the engine so the new
     * sentence plays at once.
     */
    @SuppressLint("Override")
    public void ttsGreater21(String text) {
        if (text_to_speech != null) {
            String utteranceId = this.hashCode() + "";
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                // This four-argument overload exists from API 21, which the caller's version check
                // already guarantees.
                text_to_speech.speak(text, TextToSpeech.QUEUE_FLUSH, null, null);
            } else {
                text_to_speech.speak(text, TextToSpeech.QUEUE_FLUSH, null, utteranceId);
            }
        }
    }

    /**
     * Speaks text through the older three-argument speak call on devices below API 21, passing the
     * utterance id in a parameter map.
     */
    @SuppressWarnings("deprecation")
    public void ttsUnder20(String text) {
        if (text_to_speech != null) {
            HashMap<String, String> map = new HashMap<>();
            map.put(TextToSpeech.Engine.KEY_PARAM_UTTERANCE_ID, "MessageId");

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                text_to_speech.speak(text, TextToSpeech.QUEUE_FLUSH, null, null);
            } else {
                text_to_speech.speak(text, TextToSpeech.QUEUE_FLUSH, map);
            }
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        switch (requestCode) {
            // A successful language choice re-reads both languages from preferences, since the
            // selection screen stores them there instead of returning them in the intent.
            case Constants.REQ_CODE_SELECT_LANGUAGES:

                if (resultCode == RESULT_OK && data != null) {
                    initializeLanguages();
                } else {
                    Constants.showToast(mContext, getString(R.string.lbl_general_error));
                }

                break;

            case Constants.REQ_CODE_SPEECH_INPUT:

                if (resultCode == RESULT_OK && data != null) {
                    ArrayList<String> result = data.getStringArrayListExtra(RecognizerIntent.EXTRA_RESULTS);
                    // Only the first recognizer alternative is used; the recognizer lists its
                    // results with the most likely first.
                    mSentence = result.get(0);
                    startTranslation();
                } else {
                    Constants.showToast(mContext, getString(R.string.lbl_speak_error));
                }

                break;

            // REQ_CODE_SETTINGS is not started in this activity, so the request is expected from a
            // screen reached through BaseActivity.
            case Constants.REQ_CODE_SETTINGS:
                // Reloads the saved translations.
                if (resultCode == RESULT_OK) {
                    checkSavedData();
                }
                break;

        }
    }

    /**
     * Handles the adapter's row actions: 1 speaks, 2 deletes the pair, 3 copies and 4 shares the
     * clicked record's text.
     */
    @Override
    public void onChildOptionClicked(int position, int clickedPos, Record data) {

        switch (position) {

            case 1:
                speakData(data);
                break;

            case 2:
                // Removes the clicked record and the one before it, which is its pair when the
                // translation row is clicked; the higher index goes first so the lower index still
                // points to the same record.
                mDataList.remove(clickedPos);
                mDataList.remove(clickedPos - 1);

                if (mDataList.size() <= 0) {
                    txt_press_mic.setVisibility(View.VISIBLE);
                    rv_translated_data.setVisibility(View.GONE);
                }

                // The whole list is re-sent with no expanded row, and then the shorter history is
                // saved.
                mDataAdapter.addData(mDataList, -1);
                saveData();
                break;

            case 3:
                // The language code goes along with the text to Constants.copyText.
                Constants.copyText(mContext, data.getLanguageModel().getLanguageCode(), data.getSentence());
                break;

            case 4:
                // An empty title is passed, so the share intent's subject is blank and only the
                // sentence is sent.
                share("", data.getSentence());
                break;
        }
    }

    /**
     * Releases the speech engine and media player before the activity goes away; errors from
     * objects that were already released are logged and ignored so that super.onDestroy still
     * runs.
     */
    @Override
    public void onDestroy() {
        try {
            if (text_to_speech != null) {
                text_to_speech.shutdown();
            }
            if (mMediaPlayer != null) {
                mMediaPlayer.release();
            }
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
        } catch (Exception ee) {
            ee.printStackTrace();
        }
        super.onDestroy();
    }

    /**
     * Called by Translator with the result; the dialog is dismissed first, so it also goes away
     * when the result is empty.
     */
    @Override
    public void onGetTranslation(String mTranslation) {
        try {
            if (progress_dialog.isShowing()) {
                progress_dialog.dismiss();
            }

            if (TextUtils.isEmpty(mTranslation)) {
                Constants.showToast(mContext, "No translation found!");
                return;
            }

            Record mFromRecord, mToRecord;

            // The spoken language follows the microphone that was tapped, so the source record
            // uses the spoken language and the translation uses the other one.
            if (mIsToSelected) {
                mFromRecord = new Record(mSentence, mToLanguageModel);
                mToRecord = new Record(mTranslation, mFromLanguageModel);
            } else {
                mFromRecord = new Record(mSentence, mFromLanguageModel);
                mToRecord = new Record(mTranslation, mToLanguageModel);
            }


            // onLastItemSelected sees this flag when the adapter selects the new row and speaks
            // the translation once.
            mSpeakNow = true;

            mDataList.add(mFromRecord);
            mDataList.add(mToRecord);

            // The previously expanded row is collapsed so that only the new pair stays open.
            mDataAdapter.collapsePrevious(mDataAdapter.mPrevExpandedPos);

            // The last index is passed as the row to expand; with 4 records already listed, the
            // list grows to 6 and row 5, the translation, opens.
            mDataAdapter.addData(mDataList, mDataList.size() - 1);

            rv_translated_data.smoothScrollToPosition(mDataList.size() - 1);

            txt_press_mic.setVisibility(View.GONE);
            rv_translated_data.setVisibility(View.VISIBLE);

            // The new pair is persisted straight away, so a restart does not lose it.
            saveData();
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onGetSupportedLanguages(List<String> mLanguages) {

    }

    /**
     * Called by the adapter when a row is selected; the scroll is delayed 300 ms so that it runs
     * after the expand has changed the row's height.
     */
    @Override
    public void onLastItemSelected(final int position) {

        new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
            @Override
            public void run() {
                rv_translated_data.smoothScrollToPosition(position);
            }
        }, 300);

        // Resetting the flag first limits auto-speech to one time for each new translation, so
        // later selections stay silent.
        if (mSpeakNow) {
            mSpeakNow = false;
            speakData(mDataList.get(mDataList.size() - 1));
        }
    }

    /**
     * Opens the system chooser, so the user picks the app that receives the plain text.
     */
    public void share(String title, String content) {
        Intent share = new Intent(Intent.ACTION_SEND);
        share.setType("text/plain");
        share.putExtra(Intent.EXTRA_SUBJECT, title);
        share.putExtra(Intent.EXTRA_TEXT, content);

        startActivity(Intent.createChooser(share, "Share via"));
    }

    /**
     * Hides the loading overlay and stops both playback paths; it is safe to call with nothing
     * playing because each path checks its own state.
     */
    public void stopSpeech() {
        try {
            rel_loading.setVisibility(View.GONE);
            if (text_to_speech != null && text_to_speech.isSpeaking()) {
                text_to_speech.stop();
            }
            if (mMediaPlayer != null && mMediaPlayer.isPlaying()) {
                // The player is released here, so the next getAudio call builds a new one.
                mMediaPlayer.pause();
                mMediaPlayer.release();
            }
        } catch (IllegalStateException e) {
            e.printStackTrace();
        } catch (Exception ee) {
            ee.printStackTrace();
        }
    }


    @Override
    public void onPause() {
        super.onPause();
        // Speech stops whenever the screen leaves the foreground.
        stopSpeech();
    }

    /**
     * Uses the layout's toolbar and hides the default title in favour of the custom title view;
     * the home-as-up arrow is sent to onBackPressed in onOptionsItemSelected.
     */
    private void setUpActionBar() {

        Toolbar mToolBar = findViewById(R.id.toolbar_actionbar);

        TextView mTitle = findViewById(R.id.toolbar_title);
        mTitle.setText(getResources().getString(R.string.lbl_header_voice_translator));

        setSupportActionBar(mToolBar);

        ActionBar mActionBar = getSupportActionBar();
        mActionBar.setDisplayShowTitleEnabled(false);
        mActionBar.setDisplayHomeAsUpEnabled(true);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.blank_menu, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onResume() {
        super.onResume();
        // The banner is requested again on every resume.
        AdMobConsent();
    }

    private void AdMobConsent() {
        LoadBannerAd();
    }

    private void LoadBannerAd() {
        AdNetworkClass.ShowBannerAd(VoiceTranslatorActivity.this, findViewById(R.id.ad_layout));
    }

    /**
     * Both ad callbacks call BackScreen, so the screen closes whether the interstitial is shown or
     * fails.
     */
    private void LoadInterstitialAd() {
        interstitialAdManager = new MyInterstitialAdsManager(VoiceTranslatorActivity.this) {
            @Override
            public void onSuccessInterstitialAd() {
                BackScreen();
            }

            @Override
            public void onFailedInterstitialAd() {
                BackScreen();
            }
        };
    }

    @Override
    public void onBackPressed() {
        // When the manager exists the ad is shown, and BackScreen runs once it closes or fails.
        if (interstitialAdManager != null) {
            interstitialAdManager.ShowInterstitialAd(VoiceTranslatorActivity.this);
        } else {
            BackScreen();
        }

        // Turns off the exit animation for this transition.
        overridePendingTransition(0, 0);
    }

    /**
     * EUGeneralHelper.is_show_open_ad is set before finishing, and the transition animation is
     * turned off again for the finish.
     */
    private void BackScreen() {
        EUGeneralHelper.is_show_open_ad = true;
        finish();
        overridePendingTransition(0, 0);
    }

    /**
     * The chosen languages come back through onActivityResult under REQ_CODE_SELECT_LANGUAGES.
     */
    private void LanguageSelectionScreen() {
        startScreenForResult(Constants.REQ_CODE_SELECT_LANGUAGES, LanguageSelectionActivity.class);
    }
}
