/*
 * Wraps one private preferences file named app_prefs. Each language is stored as five string keys,
 * prefixed from_ or to_, written together and read back as a HashMap under the same keys. apply
 * makes a write visible to later reads at once and saves it to disk in the background.
 */
package com.dm.apps.cameratranslator.rs;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.HashMap;

/**
 * App preferences: plain strings, the chosen From/To languages and the history setting.
 */
public class SharedPref {

    private static final String PREF_NAME = "app_prefs";

    private SharedPreferences mPrefs;

    public SharedPref(Context context) {
        // getSharedPreferences returns the same instance for the same name within a process, so
        // writes through one SharedPref are seen by every other.
        mPrefs = context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
    }

    public String getStringPref(String key, String defValue) {
        return mPrefs.getString(key, defValue);
    }

    public void savePref(String key, String value) {
        // apply does not report failure, unlike commit.
        mPrefs.edit().putString(key, value).apply();
    }

    public void setFromLanguage(String id, String languageCode, String countryCode, String flag, String language) {
        // One editor, so all five keys of the language change in a single apply.
        mPrefs.edit()
                .putString("from_lang_id", id)
                .putString("from_lang_code", languageCode)
                .putString("from_country_code", countryCode)
                .putString("from_flag", flag)
                .putString("from_language", language)
                .apply();
    }

    public void setToLanguage(String id, String languageCode, String countryCode, String flag, String language) {
        mPrefs.edit()
                .putString("to_lang_id", id)
                .putString("to_lang_code", languageCode)
                .putString("to_country_code", countryCode)
                .putString("to_flag", flag)
                .putString("to_language", language)
                .apply();
    }

    // Defaults are the entries with ids 21 (English) and 26 (Spanish) of assets/languages.json.
    public HashMap<String, String> getFromLanguage() {
        // Builds a fresh map on each call, and each key falls back to its own default. With only
        // from_lang_code saved as "fr", the other four keys still give the English defaults.
        HashMap<String, String> map = new HashMap<>();
        map.put("from_lang_id", mPrefs.getString("from_lang_id", "21"));
        map.put("from_lang_code", mPrefs.getString("from_lang_code", "en"));
        map.put("from_country_code", mPrefs.getString("from_country_code", "US"));
        map.put("from_flag", mPrefs.getString("from_flag", "US"));
        map.put("from_language", mPrefs.getString("from_language", "English"));
        return map;
    }

    public HashMap<String, String> getToLanguage() {
        HashMap<String, String> map = new HashMap<>();
        map.put("to_lang_id", mPrefs.getString("to_lang_id", "26"));
        map.put("to_lang_code", mPrefs.getString("to_lang_code", "es"));
        map.put("to_country_code", mPrefs.getString("to_country_code", "ES"));
        map.put("to_flag", mPrefs.getString("to_flag", "ES"));
        map.put("to_language", mPrefs.getString("to_language", "Spanish"));
        return map;
    }

    public boolean chkKeepHistory() {
        // true when the setting was never saved.
        return mPrefs.getBoolean("keep_history", true);
    }
}
