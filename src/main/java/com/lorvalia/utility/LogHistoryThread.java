/*
 * Loads history rows joined with their services on a worker thread and writes one multi-line debug
 * log entry per row, listing the key id, the app id, both timestamps and how many services
 * matched.
 */
package com.lorvalia.utility;

import android.util.Log;

import com.lorvalia.main.db.entity.Fido2HistoryJoinEntity;

import java.util.List;

class LogHistoryThread extends Thread {
    final UnitTestActivity.LoadHistoryListener parentListener;

    LogHistoryThread(UnitTestActivity.LoadHistoryListener l) {
        parentListener = l;
    }

    @Override
    public void run() {
        List<Fido2HistoryJoinEntity> entityList = parentListener.activity.app.getRepository().getFido2HistoryDao().testHistoryWithService();
        // The size is logged first, so an empty result shows 0 and no records follow.
        Log.d(parentListener.activity.tag, "entityList.size() = " + entityList.size());
        for (int i = 0; i < entityList.size(); i++) {
            Fido2HistoryJoinEntity e = entityList.get(i);
            StringBuilder strRec = new StringBuilder("0: ");

            strRec.append("\nkeyId=");
            strRec.append(e.historyEntity.getKeyId());
            strRec.append(", ");

            strRec.append("\nappId=");
            strRec.append(e.historyEntity.getAppId());
            strRec.append(", ");

            strRec.append("\nts_reg=");
            strRec.append(e.historyEntity.getTs_reg());
            strRec.append(", ");

            strRec.append("\nts_auth=");
            strRec.append(e.historyEntity.getTs_auth());
            strRec.append(", ");

            strRec.append("\nserviceEntity=");
            // Logs the number of joined services; a row with none shows 0 and skips the block
            // below.
            strRec.append(e.serviceEntity.size());
            strRec.append("");

            // The size check keeps get(0) off an empty list; with two services, for example, only
            // the first one's app id and name are written.
            if( e.serviceEntity.size() > 0 ) {
                strRec.append("\nserviceEntity:appid=");
                strRec.append(e.serviceEntity.get(0).getAppId());
                strRec.append("");

                strRec.append("\nserviceEntity:name=");
                strRec.append(e.serviceEntity.get(0).getName());
                strRec.append("");
            }
            Log.d(parentListener.activity.tag, strRec.toString());
        }
    }
}
