/*
 * Three MutableLiveData inputs feed one MediatorLiveData. Any change runs translate, which does
 * nothing until all three are non-null. Each run makes its own Translator, whose listener writes a
 * ResultOrError into translatedText. A MediatorLiveData only watches its sources while it has an
 * active observer, so translatedText must be observed for any translation to start.
 */
package com.dm.apps.cameratranslator.rs.classes;

import android.app.Application;

import androidx.annotation.NonNull;
import androidx.lifecycle.AndroidViewModel;
import androidx.lifecycle.LiveData;
import androidx.lifecycle.MediatorLiveData;
import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.Observer;

import com.dm.apps.cameratranslator.rs.R;

/**
 * Translates sourceText from sourceLang to targetLang through Translator whenever any of the three
 * changes and all three are set. An empty answer comes back as an error carrying the service's
 * message.
 */
public class TranslateViewModel extends AndroidViewModel {

    public final MutableLiveData<Language> sourceLang = new MutableLiveData<>();
    public final MutableLiveData<Language> targetLang = new MutableLiveData<>();
    public final MutableLiveData<String> sourceText = new MutableLiveData<>();
    public final LiveData<ResultOrError> translatedText;

    public TranslateViewModel(@NonNull Application application) {
        super(application);

        final MediatorLiveData<ResultOrError> mediator = new MediatorLiveData<>();
        // One observer serves all three sources. It ignores the changed value and reads the
        // current value of each input.
        Observer<Object> translate_observer = new Observer<Object>() {
            @Override
            public void onChanged(Object o) {
                translate(mediator);
            }
        };
        mediator.addSource(sourceText, translate_observer);
        mediator.addSource(sourceLang, translate_observer);
        mediator.addSource(targetLang, translate_observer);
        // Exposed only as LiveData, so callers can read results but not set them.
        translatedText = mediator;
    }

    private void translate(final MediatorLiveData<ResultOrError> result) {
        Language source = sourceLang.getValue();
        Language target = targetLang.getValue();
        String text = sourceText.getValue();
        // For example, if text is set before the target language, nothing is sent; setting the
        // target later fires the observer and translates.
        if (source == null || target == null || text == null) {
            return;
        }

        // A new Translator is made for every change; none is reused.
        final Translator translator = new Translator(getApplication(), null);
        translator.translateListener = new Translator.TranslateListener() {
            @Override
            public void onGetTranslation(String translation) {
                // An empty answer means failure; the message is the Translator's error_message, or
                // lbl_general_error when that is null.
                if (translation.equals("")) {
                    String message = translator.error_message != null ? translator.error_message
                            : getApplication().getString(R.string.lbl_general_error);
                    // setValue must run on the main thread, so the listener is expected to be
                    // called there.
                    result.setValue(new ResultOrError(null, new Exception(message)));
                } else {
                    result.setValue(new ResultOrError(translation, null));
                }
            }
        };
        translator.getTranslation(text, source.code, target.code);
        translator.execute("");
    }

    public static class Language {
        /**
         * Only this code is passed to getTranslation, as source.code and target.code.
         */
        public final String code;

        public Language(String code) {
            this.code = code;
        }
    }

    /**
     * Built here with either a result or an error set, never both.
     */
    public static class ResultOrError {
        public final String result;
        public final Exception error;

        ResultOrError(String result, Exception error) {
            this.result = result;
            this.error = error;
        }
    }
}
