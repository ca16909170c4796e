/*
 * Clears every stored history row on a worker thread, then asks the view model to recount
 * registrations; the recount comes second so it sees the emptied table.
 */
package com.lorvalia.utility;

import com.lorvalia.main.viewmodel.Fido2HistoryViewModel;

class DeleteHistoryThread extends Thread {
    final UnitTestActivity.DeleteHistoryListener parentListener;
    DeleteHistoryThread(UnitTestActivity.DeleteHistoryListener ptr) {
        parentListener = ptr;
    }

    @Override
    public void run() {
        parentListener.activity.app.getRepository().getFido2HistoryDao().deleteAll();
        Fido2HistoryViewModel.checkFido2RegisteredCountAsync(parentListener.activity.app);
    }

}
