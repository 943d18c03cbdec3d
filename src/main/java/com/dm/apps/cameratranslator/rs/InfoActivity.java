/*
 * onCreate hands everything to SetView, which sets the layout, then sets up the toolbar, then
 * binds the views. The toolbar shows its own title TextView, so the action bar's built-in title is
 * turned off. Both the up arrow and back close the screen with no animation.
 */
package com.dm.apps.cameratranslator.rs;

import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

/**
 * App info: the app's name and version, and a row that opens the privacy policy.
 */
public class InfoActivity extends AppCompatActivity {

    TextView txt_app_name;
    TextView txt_version;
    RelativeLayout rel_privacy_policy;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        SetView();
    }

    private void SetView() {
        setContentView(R.layout.activity_info);
        // Must come after setContentView, because setUpActionBar looks up the toolbar views in
        // that layout.
        setUpActionBar();

        txt_app_name = findViewById(R.id.info_txt_app_name);
        txt_version = findViewById(R.id.info_txt_version);
        rel_privacy_policy = findViewById(R.id.info_rel_privacy_policy);

        txt_app_name.setText(getResources().getString(R.string.app_name));
        // VERSION_NAME comes from the build configuration, not from a resource.
        txt_version.setText("Version " + BuildConfig.VERSION_NAME);

        rel_privacy_policy.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                PrivacyPolicyScreen();
            }
        });
    }

    // Set Up ActionBar
    private void setUpActionBar() {
        Toolbar toolbar = findViewById(R.id.toolbar_actionbar);
        TextView toolbar_title = findViewById(R.id.toolbar_title);
        toolbar_title.setText(getResources().getString(R.string.lbl_header_app_info));
        setSupportActionBar(toolbar);
        final ActionBar ab = getSupportActionBar();
        // The built-in title is hidden because toolbar_title already shows the header. The up
        // arrow it enables is handled in onOptionsItemSelected.
        ab.setDisplayShowTitleEnabled(false);
        ab.setDisplayHomeAsUpEnabled(true);
    }

    private void PrivacyPolicyScreen() {
        Intent intent = new Intent(InfoActivity.this, PrivacyPolicyActivity.class);
        startActivity(intent);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            // android.R.id.home is the up arrow, so it closes the screen through the same path as
            // the back key.
            onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onBackPressed() {
        finish();
        // Passing 0 and 0 right after finish removes the closing animation.
        overridePendingTransition(0, 0);
    }
}
