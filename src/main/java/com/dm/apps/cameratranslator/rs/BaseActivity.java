package com.dm.apps.cameratranslator.rs;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

/**
 * Base of the voice and language screens: sets the layout, then runs initData and initUi in that
 * order.
 */
public abstract class BaseActivity extends AppCompatActivity {

    public Context mContext;

    public SharedPref shared_prefs;

    public abstract int SetContentView();

    public abstract void initData(Bundle savedInstanceState);

    public abstract void initUi(Bundle savedInstanceState);

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(SetContentView());
        initData(savedInstanceState);
        initUi(savedInstanceState);
    }

    public void startScreenForResult(int requestCode, Class<?> activityClass) {
        startActivityForResult(new Intent(this, activityClass), requestCode);
    }
}
