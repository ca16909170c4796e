package com.lorvalia.main.ui;

import android.os.Bundle;
import android.view.MenuItem;

import androidx.appcompat.widget.Toolbar;

import com.lorvalia.mfa.authenticator.R;

/**
 * Hosts the settings (SettingFragment) under a toolbar with a back arrow.
 */
public class SettingActivity extends BaseActivity {

    /**
     * Query string appended to the web pages opened from the settings (the page language).
     */
    public String getUriSuffix() {
        return getLanguageQuery();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.setting_activity);

        Toolbar toolbar = findViewById(R.id.my_toolbar);
        toolbar.setNavigationIcon(R.drawable.ic_arrow_back);
        setSupportActionBar(toolbar);
        getSupportActionBar().setTitle(R.string.txt_settings_title);

        if (savedInstanceState == null) {
            getFragmentManager().beginTransaction()
                    .replace(R.id.setting_content, new SettingFragment())
                    .commit();
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
