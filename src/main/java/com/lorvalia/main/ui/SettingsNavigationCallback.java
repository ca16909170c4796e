/*
 * MaterialDialog button callback that opens the system Settings screen from a BaseActivity. The
 * button that fired is not checked, so any button it is attached to does the same.
 */
package com.lorvalia.main.ui;

import android.content.Intent;

import androidx.annotation.NonNull;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;

class SettingsNavigationCallback implements MaterialDialog.SingleButtonCallback {
    final BaseActivity activity;

    SettingsNavigationCallback(BaseActivity instance) {
        this.activity = instance;
    }

    @Override
    public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
        Intent intent = new Intent(android.provider.Settings.ACTION_SETTINGS);
        activity.startActivity(intent);
    }
}
