/*
 * Reads the FIDO2 history row count from the DAO on its own thread and stores it in default
 * SharedPreferences under Fido2HistoryViewModel's key. isFido2Registered can then answer from
 * preferences without a database query. It is started through
 * Fido2HistoryViewModel.checkFido2RegisteredCountAsync.
 */
package com.lorvalia.main.viewmodel;

import android.app.Application;
import android.preference.PreferenceManager;

import com.lorvalia.main.MainApplication;
import com.lorvalia.utility.log.Logger;

final class Fido2RegisteredCountTask extends Thread {
    final Application application;

    Fido2RegisteredCountTask(Application application) {
        this.application = application;
    }

    @Override
    public void run() {
        // The application must be a MainApplication for the repository to be reached.
        MainApplication mainApplication = (MainApplication) application;
        int regCount = mainApplication.getRepository().getFido2HistoryDao().getCount();
        Logger.log(Logger.LogLevel.Debug, "Fido2HistoryViewModel", "regCount = " + regCount);
        // apply() writes in the background, so a read right after may still see the previous
        // value.
        PreferenceManager.getDefaultSharedPreferences(mainApplication)
            .edit().putInt(Fido2HistoryViewModel.getRegisteredCountKey(), regCount).apply();
    }
}
