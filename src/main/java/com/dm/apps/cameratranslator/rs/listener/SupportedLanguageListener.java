/*
 * Single callback that delivers a list of language strings.
 */
package com.dm.apps.cameratranslator.rs.listener;

import java.util.List;

public interface SupportedLanguageListener {

    void onGetSupportedLanguages(List<String> mLanguages);
}
