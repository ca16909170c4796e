package com.lorvalia.main.ui;

import androidx.recyclerview.widget.DiffUtil;

import com.lorvalia.main.model.MFASignInHistory;

import java.util.List;

/**
 * Diff rules for sign-in history. Index i points into the adapter's historyList and j into the new
 * list.
 */
class SignInHistoryDiffCallback extends DiffUtil.Callback
{
    final SignInHistoryAdapter adapter;
    final List newList;

    SignInHistoryDiffCallback(SignInHistoryAdapter signinhistoryadapter, List list)
    {
        adapter = signinhistoryadapter;
        newList = list;
    }

    @Override
    public boolean areContentsTheSame(int i, int j)
    {
        MFASignInHistory mfasigninhistory = (MFASignInHistory)newList.get(j);
        MFASignInHistory mfasigninhistory1 = (MFASignInHistory)adapter.historyList.get(i);
        boolean flag;
        // Status and location must be non-null on the new entry and equal. Dates must match
        // exactly.
        if ((mfasigninhistory.getStatus() != null && mfasigninhistory.getStatus().equals(mfasigninhistory1.getStatus())) && mfasigninhistory.getDate() == mfasigninhistory1.getDate() && (mfasigninhistory.getLocation() != null && mfasigninhistory.getLocation().equals(mfasigninhistory1.getLocation())))
        {
            flag = true;
        } else
        {
            flag = false;
        }
        return flag;
    }

    @Override
    public boolean areItemsTheSame(int i, int j)
    {
        // Entries are identified by date alone, so two entries with the same date count as the
        // same item.
        return ((MFASignInHistory)adapter.historyList.get(i)).getDate() == ((MFASignInHistory)newList.get(j)).getDate();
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
