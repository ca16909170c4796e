/*
 * RecyclerView adapter that shows unlock history rows through data binding. setUnlockHistoryList
 * installs a list. The first time, it announces every row as inserted. After that, it diffs the
 * old list against the new one with UnlockHistoryDiffCallback and dispatches only the changes.
 * Each row binding gets its UnlockHistory and a flag that is set for position 0.
 */
package com.lorvalia.main.ui;

import android.view.LayoutInflater;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.databinding.DataBindingUtil;
import androidx.recyclerview.widget.DiffUtil;
import androidx.recyclerview.widget.RecyclerView;

import com.lorvalia.main.model.UnlockHistory;
import com.lorvalia.mfa.authenticator.R;
import com.lorvalia.mfa.authenticator.databinding.UnlockHistoryItemBinding;

import java.util.List;

public class UnlockHistoryAdapter extends RecyclerView.Adapter<UnlockHistoryAdapter.UnlockHistoryViewHolder> {
    /**
     * Null until the first setUnlockHistoryList call, and getItemCount reports 0 until then.
     */
    List<? extends UnlockHistory> unlockHistories;

    @Override
    public int getItemCount() {
        return (this.unlockHistories == null) ? 0 : this.unlockHistories.size();
    }

    @Override
    public void onBindViewHolder(@NonNull UnlockHistoryViewHolder holder, int position) {
        UnlockHistoryItemBinding binding = holder.binding;
        binding.setUnlockHistory(unlockHistories.get(position));
        // isFirstItem is true only for position 0.
        binding.setIsFirstItem((0 == position));
        // executePendingBindings applies the values now instead of on the next frame, so the row
        // has its content before it is laid out.
        binding.executePendingBindings();
    }

    @NonNull
    @Override
    public UnlockHistoryViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());

        UnlockHistoryItemBinding binding = DataBindingUtil
                .inflate(inflater, R.layout.unlock_history_item, parent, false);

        return new UnlockHistoryViewHolder(binding);
    }

    static class UnlockHistoryViewHolder extends RecyclerView.ViewHolder {
        final UnlockHistoryItemBinding binding;

        UnlockHistoryViewHolder(UnlockHistoryItemBinding binding) {
            super(binding.getRoot());
            this.binding = binding;
        }
    }

    public void setUnlockHistoryList(final List<? extends UnlockHistory> unlockHistoryList) {
        // With no old list there is nothing to diff, so the whole range is announced as inserted.
        // The list passed here must be non-null because its size is read.
        if (this.unlockHistories == null) {
            this.unlockHistories = unlockHistoryList;
            this.notifyItemRangeInserted(0, this.unlockHistories.size());
        } else {
            // The diff is computed before the field is replaced, and the updates are dispatched
            // after, so the adapter already returns the new list when RecyclerView applies them.
            DiffUtil.DiffResult result = DiffUtil.calculateDiff(new UnlockHistoryDiffCallback(
                    this, unlockHistoryList));
            this.unlockHistories = unlockHistoryList;
            result.dispatchUpdatesTo(this);
        }
    }
}
