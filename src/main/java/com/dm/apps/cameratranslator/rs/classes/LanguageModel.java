/*
 * A plain holder whose locale is built from the two codes on the first getLocale call and then
 * cached.
 */
package com.dm.apps.cameratranslator.rs.classes;

import java.util.Locale;

/**
 * A language of assets/languages.json. The Locale is not stored in JSON; it is rebuilt from the
 * language and country codes.
 */
public class LanguageModel {

    private int id;
    private String language;
    private String languageCode;
    private String countryCode;
    private String flag;

    /**
     * transient keeps it out of serialization, so it is null after loading, and getLocale rebuilds
     * it.
     */
    private transient Locale locale;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getLanguage() {
        return language;
    }

    public void setLanguage(String language) {
        this.language = language;
    }

    public String getLanguageCode() {
        return languageCode;
    }

    public void setLanguageCode(String languageCode) {
        this.languageCode = languageCode;
    }

    public String getCountryCode() {
        return countryCode;
    }

    public void setCountryCode(String countryCode) {
        this.countryCode = countryCode;
    }

    public String getFlag() {
        return flag;
    }

    public void setFlag(String flag) {
        this.flag = flag;
    }

    public void initializeLocale() {
        // For example, "en" and "US" give en_US. Setting a code later does not refresh a cached
        // locale until this is called again.
        locale = new Locale(languageCode, countryCode);
    }

    public Locale getLocale() {
        if (locale == null) {
            initializeLocale();
        }
        return locale;
    }
}
