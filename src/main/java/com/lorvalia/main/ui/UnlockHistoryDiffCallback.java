package com.lorvalia.main.ui;

import androidx.recyclerview.widget.DiffUtil;

import com.lorvalia.main.model.UnlockHistory;

import java.util.List;

class UnlockHistoryDiffCallback extends DiffUtil.Callback {
    final UnlockHistoryAdapter adapter;
    final List<? extends UnlockHistory> newList;

    UnlockHistoryDiffCallback(UnlockHistoryAdapter unlockHistoryAdapter, List<? extends UnlockHistory> list) {
        this.adapter = unlockHistoryAdapter;
        this.newList = list;
    }

    /**
     * Here i indexes the old list and i2 the new list. A null machine id in the new item always
     * reports different contents, so that row is rebound on every diff.
     */
    public boolean areContentsTheSame(int i, int i2) {
        UnlockHistory unlockHistory = newList.get(i2);
        UnlockHistory unlockHistory2 = adapter.unlockHistories.get(i);
        return unlockHistory.getId() == unlockHistory2.getId() && unlockHistory.getMachineId() != null && unlockHistory.getMachineId().equals(unlockHistory2.getMachineId()) && unlockHistory.getIsSuccess() == unlockHistory2.getIsSuccess() && unlockHistory.getUnlockTime() == unlockHistory2.getUnlockTime();
    }

    public boolean areItemsTheSame(int i, int i2) {
        return adapter.unlockHistories.get(i).getId() == newList.get(i2).getId();
    }

    public int getNewListSize() {
        return newList.size();
    }

    /**
     * The old list is read from the adapter, so the adapter must not be given the new list until
     * the diff has been computed.
     */
    public int getOldListSize() {
        return adapter.unlockHistories.size();
    }
}
