/*
 * Loads all stored service entries on a worker thread and writes the count, then each entry's app
 * id and name, to the debug log under the activity's tag; an empty table logs just a count of 0.
 */
package com.lorvalia.utility;

import android.util.Log;

import com.lorvalia.main.db.entity.Fido2ServiceListEntity;

import java.util.List;

class ListServicesThread extends Thread {
    final UnitTestActivity.ListWebSitesListener parentListener;
    ListServicesThread(UnitTestActivity.ListWebSitesListener l) {
        parentListener = l;
    }

    @Override
    public void run() {
        List<Fido2ServiceListEntity> list = parentListener.activity.app.getRepository().getFido2ServiceListDao().loadAll();

        Log.d(parentListener.activity.tag, "service list count = " + list.size());
        for (Fido2ServiceListEntity e : list) {
            Log.d(parentListener.activity.tag, "service: " + e.getAppId() + " : " + e.getName());
        }
    }
}
