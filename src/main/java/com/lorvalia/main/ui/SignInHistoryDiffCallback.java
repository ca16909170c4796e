/*
 * Gives DiffUtil the adapter's current history list and a new list. Entries are matched as the
 * same item by date, and their contents are compared by status, date and location.
 */
package com.lorvalia.main.ui;

import androidx.recyclerview.widget.DiffUtil;

import com.lorvalia.main.model.MFASignInHistory;

import java.util.List;

/**
 * Diff rules for sign-in history. The old list is the adapter's historyList.
 */
class SignInHistoryDiffCallback extends DiffUtil.Callback
{
    final SignInHistoryAdapter adapter;
    /**
     * A raw List, so each element is cast to MFASignInHistory when it is read.
     */
    final List newList;

    SignInHistoryDiffCallback(SignInHistoryAdapter signinhistoryadapter, List list)
    {
        adapter = signinhistoryadapter;
        newList = list;
    }

    @Override
    public boolean areContentsTheSame(int oldItemPosition, int newItemPosition)
    {
        MFASignInHistory newItem = (MFASignInHistory)newList.get(newItemPosition);
        MFASignInHistory oldItem = adapter.historyList.get(oldItemPosition);
        // Status and location must be non-null on the new item and equal to the old; a null on the
        // new side always reports changed contents.
        return (newItem.getStatus() != null && newItem.getStatus().equals(oldItem.getStatus())) && newItem.getDate() == oldItem.getDate() && (newItem.getLocation() != null && newItem.getLocation().equals(oldItem.getLocation()));
    }

    @Override
    public boolean areItemsTheSame(int oldItemPosition, int newItemPosition)
    {
        // Entries whose dates compare equal with == count as the same item, so two entries that
        // share a date can be paired with each other.
        return adapter.historyList.get(oldItemPosition).getDate() == ((MFASignInHistory)newList.get(newItemPosition)).getDate();
    }

    @Override
    public int getNewListSize()
    {
        return newList.size();
    }

    @Override
    public int getOldListSize()
    {
        return adapter.historyList.size();
    }
}
