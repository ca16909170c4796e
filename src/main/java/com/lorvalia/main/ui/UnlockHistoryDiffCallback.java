/*
 * Supplies DiffUtil with the comparisons it needs between the adapter's current unlockHistories,
 * used as the old list, and a new list. Rows are the same item when their ids match, and their
 * contents match when id, machine id, success flag and unlock time all match. The old list is read
 * through the adapter on every call, so it must stay unchanged while the diff runs.
 */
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
     * A null machine id in the new item always reports different contents, so that row is
     * rebound on every diff.
     */
    public boolean areContentsTheSame(int oldItemPosition, int newItemPosition) {
        UnlockHistory newHistory = newList.get(newItemPosition);
        UnlockHistory oldHistory = adapter.unlockHistories.get(oldItemPosition);
        // Machine ids are compared with equals. The other fields are compared with ==.
        return newHistory.getId() == oldHistory.getId() && newHistory.getMachineId() != null && newHistory.getMachineId().equals(oldHistory.getMachineId()) && newHistory.getIsSuccess() == oldHistory.getIsSuccess() && newHistory.getUnlockTime() == oldHistory.getUnlockTime();
    }

    public boolean areItemsTheSame(int oldItemPosition, int newItemPosition) {
        // Identity depends only on id, so a row whose other fields change is reported as changed
        // rather than as a removal plus an insertion.
        return adapter.unlockHistories.get(oldItemPosition).getId() == newList.get(newItemPosition).getId();
    }

    public int getNewListSize() {
        return newList.size();
    }

    public int getOldListSize() {
        return adapter.unlockHistories.size();
    }
}
