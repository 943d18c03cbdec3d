// Replacement for ML Kit's LanguageIdentifier: identifies the language with language-detector 0.6
// (built-in profiles) in a background thread; "und" when it can't tell, as ML Kit answers.
package com.google.mlkit.nl.languageid;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;
import com.google.common.base.Optional;
import com.optimaize.langdetect.LanguageDetector;
import com.optimaize.langdetect.LanguageDetectorBuilder;
import com.optimaize.langdetect.i18n.LdLocale;
import com.optimaize.langdetect.ngram.NgramExtractors;
import com.optimaize.langdetect.profiles.LanguageProfileReader;
import com.optimaize.langdetect.text.CommonTextObjectFactories;

import java.io.IOException;
import java.util.concurrent.Callable;
import java.util.concurrent.Executor;
import java.util.concurrent.Executors;

public class LanguageIdentifier {

    private static final Executor EXECUTOR = Executors.newCachedThreadPool();

    private static LanguageDetector detector;

    LanguageIdentifier() {
    }

    private static synchronized LanguageDetector getDetector() throws IOException {
        if (detector == null) {
            // Built once, on first use, from every built-in profile and then shared. The lock
            // keeps parallel tasks from building it twice.
            detector = LanguageDetectorBuilder.create(NgramExtractors.standard())
                    .withProfiles(new LanguageProfileReader().readAllBuiltIn())
                    .build();
        }
        return detector;
    }

    public Task<String> identifyLanguage(final String text) {
        return Tasks.call(EXECUTOR, new Callable<String>() {
            @Override
            public String call() throws Exception {
                Optional<LdLocale> locale = getDetector().detect(
                        CommonTextObjectFactories.forDetectingShortCleanText().forText(text));
                return locale.isPresent() ? locale.get().getLanguage() : "und";
            }
        });
    }
}
