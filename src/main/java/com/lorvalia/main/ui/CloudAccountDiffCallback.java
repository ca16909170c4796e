/*
 * DiffUtil callback that compares the adapter's current cloudAccounts list (old side) with a new
 * list, so RecyclerView updates only the rows that changed. Rows are matched as the same item by
 * userName and count as unchanged only when accountInfo is also equal.
 */
package com.lorvalia.main.ui;

import androidx.recyclerview.widget.DiffUtil;

import com.lorvalia.main.model.CloudAccount;

import java.util.List;

class CloudAccountDiffCallback extends DiffUtil.Callback {
    final CloudAccountAdapter adapter;
    /**
     * Raw list; each element is cast to CloudAccount when read.
     */
    final List newList;

    CloudAccountDiffCallback(CloudAccountAdapter instance, List list) {
        this.adapter = instance;
        this.newList = list;
    }

    @Override
    public boolean areContentsTheSame(int oldItemPosition, int newItemPosition) {
        CloudAccount newItem = (CloudAccount) newList.get(newItemPosition);
        CloudAccount oldItem = adapter.cloudAccounts.get(oldItemPosition);
        // A null accountInfo on the new item always counts as changed, so that row is rebound on
        // every diff even when the old one was null too.
        return ((newItem.accountInfo != null) && (newItem.accountInfo.equals(oldItem.accountInfo)));
    }

    @Override
    public boolean areItemsTheSame(int oldItemPosition, int newItemPosition) {
        CloudAccount newItem = (CloudAccount) newList.get(newItemPosition);
        CloudAccount oldItem = adapter.cloudAccounts.get(oldItemPosition);
        // The old item's userName is dereferenced, so it must be non-null.
        return oldItem.userName.equals(newItem.userName);
    }

    @Override
    public int getNewListSize() {
        return newList.size();
    }

    @Override
    public int getOldListSize() {
        return adapter.cloudAccounts.size();
    }
}
