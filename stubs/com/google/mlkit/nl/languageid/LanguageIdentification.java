// Replacement for ML Kit's LanguageIdentification entry point: hands out a language-detector backed identifier.
package com.google.mlkit.nl.languageid;

public class LanguageIdentification {

    public static LanguageIdentifier getClient() {
        return new LanguageIdentifier();
    }
}
