/*
 * data holds the LanguageModel entries and stays null until setData is called.
 */
package com.dm.apps.cameratranslator.rs.classes;

import java.util.ArrayList;

public class LanguageParseModel {

    private ArrayList<LanguageModel> data;

    public ArrayList<LanguageModel> getData() {
        return data;
    }

    public void setData(ArrayList<LanguageModel> data) {
        this.data = data;
    }
}
