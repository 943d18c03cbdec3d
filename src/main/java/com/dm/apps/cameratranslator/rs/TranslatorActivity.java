/*
 * Runs a translation screen: two spinners pick source and target languages from parallel name and
 * code arrays, and the chosen codes and typed text are pushed into a shared TranslateViewModel.
 * The view model's translatedText result is observed and written to the output view, or shown as
 * an error on the input field. Copy, paste, share, delete and text-to-speech buttons act on the
 * input field and the output view. The text-to-speech engine is created in SetView and shut down
 * both in BackScreen and in onDestroy. Back and up navigation go through an interstitial ad
 * manager, whose callbacks finish the screen through BackScreen.
 */
package com.dm.apps.cameratranslator.rs;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.speech.tts.TextToSpeech;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.method.ScrollingMovementMethod;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModelProvider;

import com.airbnb.lottie.LottieAnimationView;
import com.dm.apps.cameratranslator.rs.appads.AdNetworkClass;
import com.dm.apps.cameratranslator.rs.appads.MyInterstitialAdsManager;
import com.dm.apps.cameratranslator.rs.classes.TranslateViewModel;

import java.util.Locale;

public class TranslatorActivity extends AppCompatActivity {

    /**
     * Set to true in SetView and to false in onDestroy; volatile so any thread that reads it sees
     * the latest write.
     */
    volatile boolean activityRunning;

    /**
     * The name and code arrays are parallel: the name and code at the same index describe one
     * language, and a spinner position indexes both. Each code array needs at least as many
     * entries as its name array, or the spinner listeners go out of bounds.
     */
    String[] array_from_language_name, array_from_language_code, array_to_language_name, array_to_language_code;
    /**
     * These starting values are replaced in SetView by the array entries at the two default
     * positions.
     */
    String from_lang_name = "English", to_lang_name = "Hindi", input_lang_code = "en", output_lang_code = "hi", input_text, output_text;
    /**
     * Default spinner positions; the target position of 1 needs the target arrays to hold at least
     * two entries.
     */
    int from_language_position = 0, to_language_position = 1;

    Animation push_animation;

    TextToSpeech mTextToSpeech;

    EditText et_input;

    ImageView img_input_share, img_out_share, img_input_copy, img_out_copy, img_input_paste,
            img_input_delete, img_out_delete, img_input_speak, img_output_speak;
    TextView txt_output;
    RelativeLayout rel_swap_language, rel_translate;
    Spinner mSpinnerLanguageFrom, mSpinnerLanguageTo;

    MyInterstitialAdsManager interstitialAdManager;

    TranslateViewModel viewModel;

    LottieAnimationView lottie_circular_anim;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        SetView();
    }

    private void SetView() {
        setContentView(R.layout.activity_translator);

        activityRunning = true;

        // Runs before any view setup, so interstitialAdManager is already assigned when
        // onBackPressed can first be called.
        LoadInterstitialAd();

        setUpActionBar();

        array_from_language_name = getResources().getStringArray(R.array.array_from_language);
        array_from_language_code = getResources().getStringArray(R.array.array_from_language_code);

        array_to_language_name = getResources().getStringArray(R.array.array_to_language);
        array_to_language_code = getResources().getStringArray(R.array.array_to_language_code);

        // Create Model View
        viewModel = new ViewModelProvider(this).get(TranslateViewModel.class);

        lottie_circular_anim = findViewById(R.id.lottie_animation_view);
        lottie_circular_anim.setVisibility(View.GONE);

        et_input = findViewById(R.id.all_translate_et_input);
        mSpinnerLanguageFrom = findViewById(R.id.all_translate_spinner_language_from);
        mSpinnerLanguageTo = findViewById(R.id.all_translate_spinner_language_to);
        rel_swap_language = findViewById(R.id.all_translate_rel_swap);
        img_input_share = findViewById(R.id.all_translate_img_input_share);
        img_out_share = findViewById(R.id.all_translate_img_output_share);
        img_input_copy = findViewById(R.id.all_translate_img_input_copy);
        img_out_copy = findViewById(R.id.all_translate_img_output_copy);
        img_input_delete = findViewById(R.id.all_translate_img_input_delete);
        img_out_delete = findViewById(R.id.all_translate_img_output_delete);
        img_input_speak = findViewById(R.id.all_translate_img_input_speak);
        img_output_speak = findViewById(R.id.all_translate_img_output_speak);
        img_input_paste = findViewById(R.id.all_translate_img_input_paste);
        rel_translate = findViewById(R.id.all_translate_rel_btn_translate);
        txt_output = findViewById(R.id.all_translate_txt_translated_text);

        push_animation = AnimationUtils.loadAnimation(this, R.anim.view_push);

        // Lets a long translation scroll inside the TextView instead of being cut off.
        txt_output.setMovementMethod(new ScrollingMovementMethod());

        // onInit runs after the constructor has returned, so mTextToSpeech is already assigned
        // here. Locale.UK is only the starting voice; each speak button sets its own language.
        mTextToSpeech = new TextToSpeech(getApplicationContext(), new TextToSpeech.OnInitListener() {
            @Override
            public void onInit(int status) {
                if (status != TextToSpeech.ERROR) {
                    mTextToSpeech.setLanguage(Locale.UK);
                }
            }
        });

        ArrayAdapter<String> arrayAdapter_from = new ArrayAdapter<String>(this, R.layout.spinner_list, array_from_language_name);
        arrayAdapter_from.setDropDownViewResource(R.layout.spinner_dropdown_list);
        mSpinnerLanguageFrom.setAdapter(arrayAdapter_from);
        // The initial selection is made before the listeners are attached, so the fields and view
        // model are filled directly below rather than through onItemSelected.
        mSpinnerLanguageFrom.setSelection(from_language_position);

        ArrayAdapter<String> arrayAdapter_to = new ArrayAdapter<String>(this, R.layout.spinner_list, array_to_language_name);
        arrayAdapter_to.setDropDownViewResource(R.layout.spinner_dropdown_list);
        mSpinnerLanguageTo.setAdapter(arrayAdapter_to);
        mSpinnerLanguageTo.setSelection(to_language_position);

        // First Default Set Language
        from_lang_name = array_from_language_name[from_language_position].trim();
        to_lang_name = array_to_language_name[to_language_position].trim();

        input_lang_code = array_from_language_code[from_language_position].trim();
        output_lang_code = array_to_language_code[to_language_position].trim();

        // First Empty Text View Data Set
        txt_output.setText("");

        // Source Language Set Default
        viewModel.sourceLang.setValue(new TranslateViewModel.Language(input_lang_code));

        // Target Language Set Default
        viewModel.targetLang.setValue(new TranslateViewModel.Language(output_lang_code));

        // Maps the chosen position to a name and code through the parallel source arrays and sends
        // only the code to the view model; unlike the target spinner, it leaves the output text
        // unchanged.
        mSpinnerLanguageFrom.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int position, long id) {

                from_lang_name = array_from_language_name[position].trim();
                input_lang_code = array_from_language_code[position].trim();

                Log.e("From Language :", "" + from_lang_name + " - " + input_lang_code);

                viewModel.sourceLang.setValue(new TranslateViewModel.Language(input_lang_code));
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {
                // Called when the spinner loses its selection, for example when its adapter
                // becomes empty.
                EUGeneralClass.ShowErrorToast(TranslatorActivity.this, "No option selected!");
            }
        });

        mSpinnerLanguageTo.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int position, long id) {
                to_lang_name = array_to_language_name[position].trim();
                output_lang_code = array_to_language_code[position].trim();

                Log.e("To Language :", "" + to_lang_name + " - " + output_lang_code);

                // Shows the progress string first, so the translation for the previous target
                // language is gone until translatedText delivers a new value.
                setProgressText(txt_output);

                viewModel.targetLang.setValue(new TranslateViewModel.Language(output_lang_code));
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {
                EUGeneralClass.ShowErrorToast(TranslatorActivity.this, "No option selected!");
            }
        });

        // Swap Language In Translating To Translated
        rel_swap_language.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // The codes are swapped here, and the spinner positions are swapped below. When
                // the spinner listeners later run for the new positions, they read the codes again
                // from the arrays. The swap is only consistent if both arrays list the same
                // languages at the same indices. For example, with source at 0 and target at 1,
                // the source spinner moves to 1 and the target spinner to 0.
                String temp_lang_code = input_lang_code;

                input_lang_code = output_lang_code;
                output_lang_code = temp_lang_code;

                // Get All Selected Spinner Position
                int from_position = mSpinnerLanguageFrom.getSelectedItemPosition();
                int to_position = mSpinnerLanguageTo.getSelectedItemPosition();

                // Now Set Selected Swap Language Position In Spinner
                mSpinnerLanguageFrom.setSelection(to_position);
                mSpinnerLanguageTo.setSelection(from_position);

                // Now Swap Text Set
                String in_lang_txt = et_input.getText().toString();
                String out_lang_txt = txt_output.getText().toString();

                // Swap Language In Translating To Translated
                et_input.setText(out_lang_txt);
                txt_output.setText(in_lang_txt);

                // Moves the cursor to the end of the swapped text.
                et_input.setSelection(et_input.getText().length());

                // Source Language Set
                viewModel.sourceLang.setValue(new TranslateViewModel.Language(input_lang_code));

                // Target Language Set
                viewModel.targetLang.setValue(new TranslateViewModel.Language(output_lang_code));
            }
        });

        // Input Text change Listener
        et_input.addTextChangedListener(new TextWatcher() {
            // Only afterTextChanged does any work; the other two callbacks are required by the
            // interface.
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {
            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
            }

            @Override
            public void afterTextChanged(Editable editable) {

                // Every edit, deletions included, shows the progress string. When the field
                // becomes empty nothing is posted, so the progress string stays until another
                // result arrives.
                setProgressText(txt_output);

                if (editable.toString().length() > 0) {
                    // postValue hands the value to the main thread later. If several edits post
                    // before delivery, only the last value reaches observers, so fast typing sends
                    // just the latest text.
                    viewModel.sourceText.postValue(editable.toString());
                }
            }
        });

        // Translate Button Click
        rel_translate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // The push animation runs on every click, before validation.
                view.startAnimation(push_animation);

                // Get Input Data
                input_text = et_input.getText().toString();

                // The cancel and focusView pair records the first invalid field; the input is the
                // only field checked.
                boolean cancel = false;
                View focusView = null;

                if (TextUtils.isEmpty(input_text)) {
                    et_input.setError(EUGeneralHelper.error_field_require);
                    focusView = et_input;
                    cancel = true;
                }

                if (cancel) {
                    focusView.requestFocus();
                } else {

                    // The connectivity check guards only this button; text typed into the field is
                    // posted by the watcher without it.
                    if (EUGeneralClass.isOnline(TranslatorActivity.this)) {

                        setProgressText(txt_output);

                        viewModel.sourceText.postValue(input_text);

                    } else {
                        EUGeneralClass.ShowErrorToast(TranslatorActivity.this, "Internet not enable please start internet & check again!");
                    }
                }
            }
        });

        // Input Share Image Click
        img_input_share.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                view.startAnimation(push_animation);

                // Sharing is skipped for an empty field, so the share intent always carries some
                // text.
                if (et_input.getText().toString().length() > 0) {
                    InputShare();
                } else {
                    EUGeneralClass.ShowErrorToast(TranslatorActivity.this, "Nothing to share!");
                }
            }
        });

        // Input Copy Image Click
        img_input_copy.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                view.startAnimation(push_animation);

                String input_txt = et_input.getText().toString();

                // Empty text is not copied, so whatever is already on the clipboard stays there.
                if (input_txt.length() > 0) {
                    setClipboard(TranslatorActivity.this, input_txt);
                    EUGeneralClass.ShowSuccessToast(TranslatorActivity.this, "Text copied!");
                } else {
                    EUGeneralClass.ShowErrorToast(TranslatorActivity.this, "Nothing to copied!");
                }
            }
        });

        // Input Paste Image Click
        img_input_paste.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                PasteIntoInput();
            }
        });

        // Input Delete Image Click
        img_input_delete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                view.startAnimation(push_animation);

                // The input is cleared first. Its watcher writes the progress string into
                // txt_output, and the next line clears that string.
                et_input.setText("");
                txt_output.setText("");

                et_input.setSelection(et_input.getText().length());
            }
        });

        // Text Speech In Input
        img_input_speak.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                view.startAnimation(push_animation);

                String input_text = et_input.getText().toString();
                // The locale is built from the current source code, so speech follows the latest
                // swap or spinner choice. The result of setLanguage is not checked.
                mTextToSpeech.setLanguage(new Locale(input_lang_code));

                // From Lollipop on, the four-argument speak is used with no parameters and no
                // utterance id. QUEUE_FLUSH drops any speech still queued, so a new tap cuts off
                // the previous one.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    mTextToSpeech.speak(input_text, TextToSpeech.QUEUE_FLUSH, null, null);
                } else {
                    mTextToSpeech.speak(input_text, TextToSpeech.QUEUE_FLUSH, null);
                }
            }
        });

        // Output Copy Image Click
        img_out_copy.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                view.startAnimation(push_animation);

                // Copies whatever the output view holds at the moment of the click.
                String output_txt = txt_output.getText().toString();

                if (output_txt.length() > 0) {
                    setClipboard(TranslatorActivity.this, output_txt);
                    EUGeneralClass.ShowSuccessToast(TranslatorActivity.this, "Text copied!");
                } else {
                    EUGeneralClass.ShowErrorToast(TranslatorActivity.this, "Nothing to copied!");
                }
            }
        });

        // Output Share Image Click
        img_out_share.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                view.startAnimation(push_animation);

                // The same empty check as the input share, applied to the output view.
                if (txt_output.getText().toString().length() > 0) {
                    OutputShare();
                } else {
                    EUGeneralClass.ShowErrorToast(TranslatorActivity.this, "Nothing to share!");
                }
            }
        });

        // Text Speech In Output
        img_output_speak.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                view.startAnimation(push_animation);

                String out_text = txt_output.getText().toString();
                // Uses the target code, so the output is spoken in the target language, not in the
                // Locale.UK set at initialisation.
                mTextToSpeech.setLanguage(new Locale(output_lang_code));

                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    mTextToSpeech.speak(out_text, TextToSpeech.QUEUE_FLUSH, null, null);
                } else {
                    mTextToSpeech.speak(out_text, TextToSpeech.QUEUE_FLUSH, null);
                }
            }
        });

        // Output Delete Image Click
        img_out_delete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                view.startAnimation(push_animation);

                // The same order as the input delete: clearing the input triggers the watcher, and
                // the output is cleared after it.
                et_input.setText("");
                txt_output.setText("");

                et_input.setSelection(et_input.getText().length());
            }
        });

        // Tied to this activity's lifecycle, so results are delivered only while the screen is at
        // least started. On an error the message goes on the input field and the output keeps the
        // progress string.
        viewModel.translatedText.observe(this, new Observer<TranslateViewModel.ResultOrError>() {
            @Override
            public void onChanged(TranslateViewModel.ResultOrError resultOrError) {

                if (resultOrError.error != null) {
                    et_input.setError(resultOrError.error.getLocalizedMessage());
                } else {
                    // Also kept in output_text, though the share and copy buttons read the text
                    // from txt_output instead.
                    output_text = resultOrError.result;
                    txt_output.setText(output_text);
                }
            }
        });
    }

    /**
     * txt_output is cleared first and the given view is then set to the progress string; every
     * caller here passes txt_output, so the output ends up holding only that string.
     */
    private void setProgressText(TextView textView) {
        txt_output.setText("");
        textView.setText(getString(R.string.translate_progress));
    }

    // Paste Into Text Input
    public void PasteIntoInput() {
        // Below Honeycomb the system clipboard text is appended. From Honeycomb on, only the first
        // item of the primary clip is used, coerced to text.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB) {
            ClipboardManager clipboard = (ClipboardManager) getSystemService(CLIPBOARD_SERVICE);
            et_input.append(clipboard.getText().toString());
        } else {
            ClipboardManager clipboard = (ClipboardManager) getSystemService(CLIPBOARD_SERVICE);
            if (clipboard.hasPrimaryClip()) {
                // The text is appended at the end rather than replacing the input, and the watcher
                // then posts the combined text.
                et_input.append(clipboard.getPrimaryClip().getItemAt(0).coerceToText(this).toString());
            } else {
                EUGeneralClass.ShowErrorToast(this, "Nothing to Paste!");
            }
        }

        // Runs on both branches, including when nothing was pasted, and puts the cursor after the
        // end of the text.
        et_input.setSelection(et_input.getText().length());
    }

    // Copy into clipboard
    private void setClipboard(Context context, String text) {
        // Below Honeycomb the older android.text clipboard takes plain text directly. From
        // Honeycomb on, a plain-text ClipData labelled Copied Text becomes the primary clip.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB) {
            android.text.ClipboardManager clipboard = (android.text.ClipboardManager) context.getSystemService(CLIPBOARD_SERVICE);
            clipboard.setText(text);
        } else {
            ClipboardManager clipboard = (ClipboardManager) context.getSystemService(CLIPBOARD_SERVICE);
            ClipData clip = ClipData.newPlainText("Copied Text", text);
            clipboard.setPrimaryClip(clip);
        }
    }

    // Share Input Text
    public void InputShare() {
        String in_text = et_input.getText().toString();
        // Sends a plain-text ACTION_SEND intent straight to startActivity, without a chooser; the
        // text is read at the moment of the click.
        Intent mIntent = new Intent(Intent.ACTION_SEND);
        mIntent.setType("text/plain");
        mIntent.putExtra(Intent.EXTRA_SUBJECT, "Share Input Text");
        mIntent.putExtra(Intent.EXTRA_TEXT, in_text);
        startActivity(mIntent);
    }

    // Share Output Text
    public void OutputShare() {
        String out_text = txt_output.getText().toString();
        // The same send intent as InputShare, filled from the output view and with its own
        // subject.
        Intent mIntent = new Intent(Intent.ACTION_SEND);
        mIntent.setType("text/plain");
        mIntent.putExtra(Intent.EXTRA_SUBJECT, "Share Output Text");
        mIntent.putExtra(Intent.EXTRA_TEXT, out_text);
        startActivity(mIntent);
    }

    // Set Up ActionBar
    private void setUpActionBar() {
        //Set up the toolbar.
        Toolbar toolbar = findViewById(R.id.toolbar_actionbar);
        // The title is shown in the layout's own TextView, so the built-in action bar title is
        // hidden. Enabling home as up routes the arrow to onOptionsItemSelected.
        TextView toolbar_title = findViewById(R.id.toolbar_title);
        toolbar_title.setText(getResources().getString(R.string.lbl_header_all_translator));
        setSupportActionBar(toolbar);
        final ActionBar ab = getSupportActionBar();
        ab.setDisplayShowTitleEnabled(false);
        ab.setDisplayHomeAsUpEnabled(true);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.blank_menu, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        // The up arrow goes through onBackPressed, so it takes the same interstitial path as the
        // system back key.
        if (id == android.R.id.home) {
            onBackPressed();
        }
        // The super result is still returned, even when the home item has been handled.
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        // Cleared before the engine shuts down, so anything that reads the flag sees the screen as
        // gone.
        activityRunning = false;

        // On a normal exit BackScreen has already shut the engine down, so shutdown can run twice;
        // each call is guarded only by the null check.
        StopTextToSpeech();
    }

    private void StopTextToSpeech() {
        // Text To Speech Stop
        if (mTextToSpeech != null) {
            mTextToSpeech.shutdown();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Runs on every resume, so the banner request is repeated each time the screen comes back
        // to the foreground.
        AdMobConsent();
    }

    private void AdMobConsent() {
        LoadBannerAd();
    }

    // Load Banner Ad
    private void LoadBannerAd() {
        // The banner is placed in the layout's ad_layout container.
        AdNetworkClass.ShowBannerAd(this, findViewById(R.id.ad_layout));
    }

    // Load Interstitial Ad
    private void LoadInterstitialAd() {
        // The screen finishes through BackScreen once the interstitial closes or fails to show.
        interstitialAdManager = new MyInterstitialAdsManager(this) {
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

        // super.onBackPressed is never called: the screen closes only through BackScreen, either
        // after the interstitial callbacks or right away when no manager exists.
        if (interstitialAdManager != null) {
            interstitialAdManager.ShowInterstitialAd(this);
        } else {
            BackScreen();
        }

        // The zero transitions turn off the exit animation.
        overridePendingTransition(0, 0);
    }

    private void BackScreen() {

        // The speech engine stops before finish, so speech does not continue while the screen
        // closes.
        StopTextToSpeech();

        // Sets the shared EUGeneralHelper.is_show_open_ad flag to true each time this screen is
        // left through BackScreen.
        EUGeneralHelper.is_show_open_ad = true;
        finish();
        // Called after finish with zero transitions, so the exit animation stays off whether
        // BackScreen runs from onBackPressed or from an ad callback.
        overridePendingTransition(0, 0);
    }
}
