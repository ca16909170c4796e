/*
 * Background thread that loads the stored "Others" service entity into a Fido2HistoryViewModel. It
 * is started by loadUnknownServiceEntity when that view model is constructed.
 */
package com.lorvalia.main.viewmodel;

import com.lorvalia.utility.log.Logger;

class UnknownServiceIconLoader extends Thread {
    final Fido2HistoryViewModel viewModel;

    UnknownServiceIconLoader(Fido2HistoryViewModel viewModel) {
        this.viewModel = viewModel;
    }

    @Override
    public void run() {
        Logger.log(Logger.LogLevel.Debug, viewModel.tag, "loadUnknownServiceIcon()...");
        // Writes the DAO result straight into the view model's field; until this runs,
        // getUnknownServiceEntity returns its fallback.
        viewModel.unknownServiceEntity =
            viewModel.repository.getFido2ServiceListDao().getEntityByAppId(Fido2HistoryViewModel.UNKNOWN_SERVICE_ID);
    }
}
