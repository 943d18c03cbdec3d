package com.dm.apps.cameratranslator.rs.classes;

/**
 * One sentence of the voice conversation with the language it is written in.
 */
public class Record {

    private String sentence;
    private LanguageModel languageModel;

    public Record(String sentence, LanguageModel languageModel) {
        this.sentence = sentence;
        this.languageModel = languageModel;
    }

    public String getSentence() {
        return sentence;
    }

    public LanguageModel getLanguageModel() {
        return languageModel;
    }
}
