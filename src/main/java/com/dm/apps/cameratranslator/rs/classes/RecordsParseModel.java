/*
 * Same shape for Record entries; getData gives null until setData is called.
 */
package com.dm.apps.cameratranslator.rs.classes;

import java.util.ArrayList;

public class RecordsParseModel {

    private ArrayList<Record> data;

    public ArrayList<Record> getData() {
        return data;
    }

    public void setData(ArrayList<Record> data) {
        this.data = data;
    }
}
