/*
 * Observer that logs the size of each new Fido2 history list at debug level under the activity's
 * tag, then hands that list to the HistoryAdapter it was built with.
 */
package com.lorvalia.main.ui;

import androidx.annotation.Nullable;
import androidx.lifecycle.Observer;

import com.lorvalia.main.db.entity.Fido2HistoryJoinEntity;
import com.lorvalia.utility.log.Logger;

import java.util.List;

class Fido2HistoryObserver
    implements Observer<List<Fido2HistoryJoinEntity>>
{
    final Fido2HistoryActivity activity;
    final Fido2HistoryActivity.HistoryAdapter historyAdapter;

    Fido2HistoryObserver(Fido2HistoryActivity fido2historyactivity, Fido2HistoryActivity.HistoryAdapter historyadapter)
    {
        activity = fido2historyactivity;
        historyAdapter = historyadapter;
    }

    @Override
    public void onChanged(@Nullable List<Fido2HistoryJoinEntity> list)
    {
        String s = activity.tag;
        Logger.LogLevel loglevel = Logger.LogLevel.Debug;
        StringBuilder stringbuilder = new StringBuilder();
        stringbuilder.append("onChange: list.size() = ");
        // list.size() is called before any null check, so setEntries is reached only with a
        // non-null list; a null list throws NullPointerException here.
        stringbuilder.append(list.size());
        Logger.log(loglevel, s, stringbuilder.toString());
        historyAdapter.setEntries(list);
    }
}
