/*
 * Shows a picked image, reads its text with ML Kit text recognition, identifies the text's
 * language and feeds the text and both languages into a shared TranslateViewModel, whose
 * translatedText result is shown under the input. SetView builds the screen and wires the click
 * handlers, then SetData starts recognition and hooks up the spinner, the input watcher and the
 * result observer. Recognized or typed text reaches the view model through the input field's
 * watcher or the translate button, while the chosen spinner entry sets the target language. Copy,
 * share and speak read the input field or output_text, and leaving goes through an interstitial ad
 * before the screen finishes.
 */
package com.dm.apps.cameratranslator.rs;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.speech.tts.TextToSpeech;
import android.text.ClipboardManager;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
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
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.mlkit.nl.languageid.LanguageIdentification;
import com.google.mlkit.vision.common.InputImage;
import com.google.mlkit.vision.text.Text;
import com.google.mlkit.vision.text.TextRecognition;
import com.google.mlkit.vision.text.TextRecognizer;
import com.google.mlkit.vision.text.latin.TextRecognizerOptions;

import java.io.IOException;
import java.util.Locale;

public class PhotoTranslatorActivity extends AppCompatActivity {

    /**
     * Log tag used by GetLanguageCode; the recognition log uses its own tag.
     */
    String TAG = "PhotoTranslatorActivity";


    /**
     * Every view field is looked up in SetView after setContentView, so none can be used before
     * SetView runs.
     */
    ImageView img_gallery_image, img_out_delete;
    Spinner mSpinnerLanguageTo;
    EditText et_input;
    TextView txt_output;
    RelativeLayout rel_translate;
    LottieAnimationView lottie_circular_anim;
    ImageView img_input_copy, img_input_share;
    ImageView img_out_copy, img_out_share, img_output_speak;

    /**
     * One press animation shared by every clickable view, loaded in SetView before any listener
     * can start it.
     */
    Animation push_animation;


    /**
     * These defaults match spinner index 1, which SetData selects at start. output_text starts
     * empty so the copy, share and speak handlers can trim it before any result arrives.
     * input_text stays null until recognition succeeds or a click reads the field.
     */
    String to_lang_name = "Hindi", input_text, output_text = "";
    /**
     * input_lang_code is replaced by the code that language identification returns;
     * output_lang_code is replaced by the code at the spinner position whenever the item listener
     * fires.
     */
    String input_lang_code = "en", output_lang_code = "hi";

    /**
     * Parallel arrays: the name and the code at one index describe the same target language,
     * because the spinner listener reads both at the same position.
     */
    String array_to_language_name[], array_to_language_code[];
    /**
     * Preselected spinner index; SetData reads the name array at this index, so that array needs
     * at least two entries.
     */
    int to_language_position = 1;

    //TTS
    TextToSpeech mTextToSpeech;

    /**
     * Created in SetView through LoadInterstitialAd; onBackPressed goes straight to BackScreen
     * when it is null.
     */
    MyInterstitialAdsManager interstitialAdManager;

    /**
     * Holds source text, source and target language and the translated result; it comes from
     * ViewModelProvider with this activity as owner, so it is scoped to this activity.
     */
    TranslateViewModel viewModel;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        SetView();
    }

    private void SetView() {
        // The layout must be set first, because every findViewById below depends on it.
        setContentView(R.layout.activity_photo_translator);

        push_animation = AnimationUtils.loadAnimation(PhotoTranslatorActivity.this, R.anim.view_push);

        // The ad manager is created before any back press can reach onBackPressed.
        LoadInterstitialAd();

        viewModel = new ViewModelProvider(PhotoTranslatorActivity.this).get(TranslateViewModel.class);
        lottie_circular_anim = findViewById(R.id.lottie_animation_view);
        lottie_circular_anim.setVisibility(View.GONE);

        /**Setup ActionBar*/
        setUpActionBar();


        /**Text To Speech*/
        mTextToSpeech = new TextToSpeech(getApplicationContext(), new TextToSpeech.OnInitListener() {

            @Override
            public void onInit(int status) {
                // The language is set only once the engine reports a status other than ERROR. The
                // speak button then switches it to the target language.
                if (status != TextToSpeech.ERROR) {
                    mTextToSpeech.setLanguage(Locale.ENGLISH);

                }
            }
        });

        // SetData writes to the image, spinner, input and output views, so these lookups must come
        // before it.
        img_gallery_image = findViewById(R.id.gallery_img_capture_photo);
        mSpinnerLanguageTo = findViewById(R.id.gallery_spinner_language_to);
        et_input = findViewById(R.id.gallery_et_input);
        txt_output = findViewById(R.id.gallery_txt_translated);
        rel_translate = findViewById(R.id.gallery_rel_btn_translate);

        //input copy, share :
        img_input_copy = findViewById(R.id.gallery_img_input_copy);
        img_input_share = findViewById(R.id.gallery_img_input_share);

        //output share, copy :
        img_out_copy = findViewById(R.id.gallery_img_output_copy);
        img_out_share = findViewById(R.id.gallery_img_output_share);
        img_output_speak = findViewById(R.id.gallery_img_output_speak);
        img_out_delete = findViewById(R.id.gallery_img_output_delete);

        /**SetData*/
        SetData();

        /**translate progress*/
        rel_translate.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                v.startAnimation(push_animation);
                // Any exception raised while starting a translation is printed and swallowed, so a
                // click never propagates it.
                try {
                    TranslatorProcess();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });

        //text copy :
        img_input_copy.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                v.startAnimation(push_animation);
                // Reads the field as it is now, so edits made after recognition are what gets
                // copied.
                input_text = et_input.getText().toString();
                if (input_text != null) {

                    // The trimmed text is what goes to the clipboard; a field holding only
                    // whitespace counts as empty.
                    String input = input_text.trim();
                    if (input.length() > 0) {
                        setClipboard(PhotoTranslatorActivity.this, input);
                        EUGeneralClass.ShowSuccessToast(PhotoTranslatorActivity.this, "Text copied!");
                    } else {
                        EUGeneralClass.ShowErrorToast(PhotoTranslatorActivity.this, "Nothing to copied!");
                    }
                }
            }
        });

        img_input_share.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                v.startAnimation(push_animation);
                // Stored in input_text because InputShare reads that field, not the view.
                input_text = et_input.getText().toString();
                if (input_text != null) {
                    if (input_text.trim().length() > 0) {
                        InputShare();
                    } else {
                        EUGeneralClass.ShowErrorToast(PhotoTranslatorActivity.this, "Nothing to share!");
                    }
                }
            }
        });

        img_out_copy.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                v.startAnimation(push_animation);
                // output_text is the last translated result, or an empty string before any result
                // or after delete; for example "  hola " is copied as "hola".
                String output = output_text.trim();

                if (output.length() > 0) {
                    setClipboard(PhotoTranslatorActivity.this, output);
                    EUGeneralClass.ShowSuccessToast(PhotoTranslatorActivity.this, "Text copied!");
                } else {
                    EUGeneralClass.ShowErrorToast(PhotoTranslatorActivity.this, "Nothing to copied!");
                }
            }
        });

        img_out_share.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                v.startAnimation(push_animation);
                // OutputShare trims output_text again when it builds the intent.
                String output = output_text.trim();
                if (output.length() > 0) {
                    OutputShare();
                } else {
                    EUGeneralClass.ShowErrorToast(PhotoTranslatorActivity.this, "Nothing to share!");
                }
            }
        });

        img_output_speak.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                v.startAnimation(push_animation);
                String sample_speak = output_text.trim();
                // The engine's language is switched to the current target on each tap, for example
                // "hi" becomes new Locale("hi"); QUEUE_FLUSH then drops anything still being
                // spoken.
                mTextToSpeech.setLanguage(new Locale(output_lang_code));
                // From Lollipop the four-argument speak is used with a null Bundle and a null
                // utterance id; older versions only have the three-argument form.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    mTextToSpeech.speak(sample_speak, TextToSpeech.QUEUE_FLUSH, null, null);

                } else {
                    mTextToSpeech.speak(sample_speak, TextToSpeech.QUEUE_FLUSH, null);
                }
            }
        });

        img_out_delete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                v.startAnimation(push_animation);
                // Clears the result too, so the output copy, share and speak buttons act on nothing.
                txt_output.setText("");
                output_text = "";
            }
        });
    }

    private void SetData() {
        // The image to show and to recognize both come from the shared
        // AppConstants.final_image_uri, so it has to be set before this screen starts.
        img_gallery_image.setImageURI(AppConstants.final_image_uri);

        /**Get String Array Resources*/
        array_to_language_name = getResources().getStringArray(R.array.array_to_language);
        array_to_language_code = getResources().getStringArray(R.array.array_to_language_code);


        // Latin-script recognizer; it is closed in both the success and the failure callback.
        TextRecognizer recognizer = TextRecognition.getClient(TextRecognizerOptions.DEFAULT_OPTIONS);
        try {
            // fromFilePath throws IOException when the URI cannot be opened. Recognition is then
            // skipped, the input field stays empty and typed text is translated from
            // input_lang_code.
            InputImage image = InputImage.fromFilePath(this, AppConstants.final_image_uri);
            // process runs asynchronously and its listeners fire after SetData returns, so the
            // text watcher registered below is already in place when the recognized text is
            // written.
            recognizer.process(image)
                    .addOnSuccessListener(new OnSuccessListener<Text>() {
                        @Override
                        public void onSuccess(Text visionText) {
                            recognizer.close();
                            // Setting the field fires the text watcher, which posts the text as
                            // sourceText; GetLanguageCode sets sourceLang separately once
                            // identification succeeds.
                            input_text = visionText.getText().trim();
                            et_input.setText(input_text);
                            // Places the cursor after the last recognized character.
                            et_input.setSelection(et_input.getText().length());
                            GetLanguageCode();
                            Log.e("Recognize Text", "Recognize Text :- " + input_text);
                        }
                    })
                    .addOnFailureListener(
                            new OnFailureListener() {
                                @Override
                                public void onFailure(Exception e) {
                                    recognizer.close();
                                    EUGeneralClass.ShowErrorToast(PhotoTranslatorActivity.this, "Text not recognized!");
                                    // Typed text is then translated from input_lang_code.
                                    viewModel.sourceLang.setValue(new TranslateViewModel.Language(input_lang_code));
                                }
                            });
        } catch (IOException e) {
            e.printStackTrace();
            viewModel.sourceLang.setValue(new TranslateViewModel.Language(input_lang_code));
        }

        /**mSpinner : to language*/
        ArrayAdapter<String> arrayAdapter_to = new ArrayAdapter<String>(this, R.layout.spinner_list, array_to_language_name);
        // Names are shown in the spinner; the matching codes are looked up by position in the
        // listener.
        arrayAdapter_to.setDropDownViewResource(R.layout.spinner_dropdown_list);
        mSpinnerLanguageTo.setAdapter(arrayAdapter_to);
        mSpinnerLanguageTo.setSelection(to_language_position);
        // output_lang_code keeps its initial value until the item listener reports a selection.
        to_lang_name = array_to_language_name[to_language_position].trim();

        txt_output.setText("");

        mSpinnerLanguageTo.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // For position 1 both arrays are read at index 1, giving the target name and code;
                // both are trimmed so stray spaces in the resources do not reach the Locale or the
                // view model.
                to_lang_name = array_to_language_name[position].trim();
                output_lang_code = array_to_language_code[position].trim();

                // The progress text replaces the old translation before the new target is posted,
                // so a result in the previous language is not left showing.
                setProgressText(txt_output);
                // setValue is used because spinner callbacks run on the main thread.
                viewModel.targetLang.setValue(new TranslateViewModel.Language(output_lang_code));
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
                EUGeneralClass.ShowErrorToast(PhotoTranslatorActivity.this, "No option selected!");
            }

        });

        et_input.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Any edit, including clearing the field, replaces the output with the progress
                // text; empty text is never posted to the view model.
                setProgressText(txt_output);
                if (s.toString().length() > 0) {
                    // postValue hands the update to the main thread, so several quick edits may
                    // reach observers only as the latest value.
                    viewModel.sourceText.postValue(s.toString());
                }
            }
        });

        viewModel.translatedText.observe(PhotoTranslatorActivity.this, new Observer<TranslateViewModel.ResultOrError>() {
            @Override
            public void onChanged(TranslateViewModel.ResultOrError result) {
                // An error is shown on the input field and leaves output_text and the output view
                // as they were, for example still showing the progress text.
                if (result.error != null) {
                    et_input.setError(result.error.getLocalizedMessage());
                    return;
                }
                // Kept in a field so copy, share and speak act on the last result instead of
                // reading the view.
                output_text = result.result;
                txt_output.setText(output_text);
            }
        });
    }

    private void GetLanguageCode() {
        // Identifies the language of input_text as just set by recognition; the result arrives
        // asynchronously.
        LanguageIdentification.getClient().identifyLanguage(input_text)
                .addOnSuccessListener(
                        new OnSuccessListener<String>() {
                            @Override
                            public void onSuccess(String languageCode) {
                                try {
                                    Log.e(TAG, "Language: " + languageCode);
                                    // The detected code replaces the default before it is sent as
                                    // sourceLang; on failure nothing is set, so input_lang_code
                                    // and sourceLang keep what they had.
                                    input_lang_code = languageCode;
                                    viewModel.sourceLang.setValue(new TranslateViewModel.Language(input_lang_code));
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }
                        })
                .addOnFailureListener(
                        new OnFailureListener() {
                            @Override
                            public void onFailure(Exception e) {
                            }
                        });
    }


    /**
     * Shows a one-button alert with the online translation warning; the cancel button is hidden,
     * so OK is the only button that dismisses it.
     */
    public void NotifyDialog() {
        final Dialog notify_dialog = new Dialog(PhotoTranslatorActivity.this, R.style.TransparentBackground);
        notify_dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        notify_dialog.setContentView(R.layout.dialog_rate);

        Button yes_btn = notify_dialog.findViewById(R.id.dialog_conform_btn_yes);
        Button no_btn = notify_dialog.findViewById(R.id.dialog_conform_btn_no);
        no_btn.setVisibility(View.GONE);

        TextView txt_header = notify_dialog.findViewById(R.id.dialog_conform_txt_header);
        TextView txt_message = notify_dialog.findViewById(R.id.dialog_conform_txt_message);

        txt_header.setText("Alert");
        txt_message.setText(getResources().getString(R.string.online_translate_warning));

        yes_btn.setText("OK");
        no_btn.setText("Cancel");


        yes_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                notify_dialog.dismiss();
            }
        });
        no_btn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                notify_dialog.dismiss();
            }
        });

        notify_dialog.show();
    }

    /**
     * Checks the field and connectivity, then posts the text as sourceText; an empty field is
     * reported through the field's error and focus instead.
     */
    private void TranslatorProcess() {
        View focus_view = null;
        boolean not_enter = false;

        // Reads the field first, so an edited text is what gets checked and translated.
        input_text = et_input.getText().toString();
        // Only a zero-length string is rejected here; whitespace-only text passes this check.
        if (input_text.length() == 0) {
            focus_view = et_input;
            not_enter = true;
            et_input.setError(EUGeneralHelper.error_field_require);
        }

        if (not_enter) {
            focus_view.requestFocus();
        } else {
            // Without a connection a toast is shown and nothing is posted.
            if (EUGeneralClass.isOnline(PhotoTranslatorActivity.this)) {

                //fetch Text
                setProgressText(txt_output);
                // Posts the same sourceText the watcher would, so tapping translate sends the
                // current text again even when it was not edited.
                viewModel.sourceText.postValue(input_text);

            } else {
                EUGeneralClass.ShowErrorToast(PhotoTranslatorActivity.this, "Internet not enable please start internet & check again!");
            }
        }
    }


    /**
     * Every caller passes txt_output, so the first clear is immediately overwritten and the view
     * ends up showing only the progress string.
     */
    private void setProgressText(TextView txt) {
        txt_output.setText("");
        txt.setText(getString(R.string.translate_progress));
    }


    //method for clipBoard text copy
    @SuppressWarnings("deprecation")
    private void setClipboard(Context context, String text) {
        // Before Honeycomb only the old text ClipboardManager exists. From then on, the text is
        // wrapped in a plain-text ClipData.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB) {
            ClipboardManager clipboard = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
            clipboard.setText(text);
        } else {
            android.content.ClipboardManager clipboard = (android.content.ClipboardManager) context
                    .getSystemService(CLIPBOARD_SERVICE);
            // "Copied Text" is the clip's label, not part of the copied content.
            android.content.ClipData clip = android.content.ClipData.newPlainText("Copied Text", text);
            clipboard.setPrimaryClip(clip);
        }

    }

    /**
     * Shares input_text, which the input share handler refreshes from the field just before
     * calling this; the intent is started directly, without a chooser.
     */
    public void InputShare() {

        Intent sharingIntent = new Intent(Intent.ACTION_SEND);
        sharingIntent.setType("text/plain");
        sharingIntent.putExtra(Intent.EXTRA_SUBJECT, "Share Input Text");

        sharingIntent.putExtra(Intent.EXTRA_TEXT, input_text.trim());
        startActivity(sharingIntent);


    }

    /**
     * Shares the trimmed output_text as plain text; in this code it is called only from the output
     * share handler after a non-empty check.
     */
    public void OutputShare() {
        Intent sharingIntent = new Intent(Intent.ACTION_SEND);
        sharingIntent.setType("text/plain");
        sharingIntent.putExtra(Intent.EXTRA_SUBJECT, "Share Output Text");

        sharingIntent.putExtra(Intent.EXTRA_TEXT, output_text.trim());
        startActivity(sharingIntent);
    }

    /**
     * The title comes from the toolbar's own TextView, so the default action bar title is hidden;
     * the up arrow is routed to onBackPressed.
     */
    private void setUpActionBar() {

        Toolbar toolbar = findViewById(R.id.toolbar_actionbar);
        TextView txt_header = findViewById(R.id.toolbar_title);
        txt_header.setText(getResources().getString(R.string.lbl_header_image_translator));

        setSupportActionBar(toolbar);

        ActionBar actionBar = getSupportActionBar();
        actionBar.setDisplayShowTitleEnabled(false);
        actionBar.setDisplayHomeAsUpEnabled(true);

    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.blank_menu, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem menuItem) {
        switch (menuItem.getItemId()) {
            case android.R.id.home:
                // Up navigation reuses the back path, so it also goes through the interstitial ad.
                onBackPressed();
                break;
        }

        return super.onOptionsItemSelected(menuItem);
    }


    @Override
    protected void onDestroy() {

        super.onDestroy();

        // Releases the speech engine when the activity is destroyed.
        StopTextToSpeech();

    }

    private void StopTextToSpeech() {
        if (mTextToSpeech != null) {
            mTextToSpeech.shutdown();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // The banner is requested again on every resume, including returns from a share target.
        AdMobConsent();
    }

    private void AdMobConsent() {
        LoadBannerAd();
    }

    private void LoadBannerAd() {
        AdNetworkClass.ShowBannerAd(PhotoTranslatorActivity.this, findViewById(R.id.ad_layout));
    }


    private void LoadInterstitialAd() {
        // The interstitial leads to BackScreen once it closes or fails to show.
        interstitialAdManager = new MyInterstitialAdsManager(PhotoTranslatorActivity.this) {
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

        // The ad manager's callbacks decide when BackScreen runs; the activity is not finished
        // here directly.
        if (interstitialAdManager != null) {
            interstitialAdManager.ShowInterstitialAd(PhotoTranslatorActivity.this);
        } else {
            BackScreen();
        }
        overridePendingTransition(0, 0);
    }

    private void BackScreen() {
        StopTextToSpeech();
        // Turns the shared open-ad flag back on before the screen finishes.
        EUGeneralHelper.is_show_open_ad = true;
        PhotoTranslatorActivity.this.finish();
        // Zero animation resources remove the exit transition.
        overridePendingTransition(0, 0);
    }

}
