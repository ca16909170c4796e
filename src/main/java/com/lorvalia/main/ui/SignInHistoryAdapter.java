/*
 * A RecyclerView adapter that shows a list of sign-in history entries, each through a data-bound
 * row that is also told whether it is the first row. setSignInHistoryList either inserts the whole
 * first list or diffs the old list against a new one and dispatches only the changes.
 */
package com.lorvalia.main.ui;

import android.view.LayoutInflater;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.databinding.DataBindingUtil;
import androidx.recyclerview.widget.DiffUtil;
import androidx.recyclerview.widget.RecyclerView;

import com.lorvalia.main.model.MFASignInHistory;
import com.lorvalia.mfa.authenticator.R;
import com.lorvalia.mfa.authenticator.databinding.SignInHistoryItemBinding;

import java.util.List;

public class SignInHistoryAdapter extends RecyclerView.Adapter<SignInHistoryAdapter.SignInHistoryViewHolder> {

    /**
     * Null until the first setSignInHistoryList call; getItemCount reports 0 in that state.
     */
    List<? extends MFASignInHistory> historyList;

    static class SignInHistoryViewHolder extends RecyclerView.ViewHolder {
        final SignInHistoryItemBinding binding;
        SignInHistoryViewHolder(SignInHistoryItemBinding signInHistoryItemBinding) {
            super(signInHistoryItemBinding.getRoot());
            this.binding = signInHistoryItemBinding;
        }
    }

    @Override
    public int getItemCount() {
        return null == historyList ?  0 : historyList.size();
    }

    @Override
    public void onBindViewHolder(@NonNull SignInHistoryViewHolder signInHistoryViewHolder, int position) {
        signInHistoryViewHolder.binding.setHistory(historyList.get(position));
        // Only position 0 is flagged as first, so a row that moves into or out of the top is
        // updated when it is rebound.
        signInHistoryViewHolder.binding.setIsFirstItem(0 == position);
        // Applies the bindings immediately, so a recycled row shows its new entry before it is
        // measured and drawn.
        signInHistoryViewHolder.binding.executePendingBindings();
    }

    @NonNull
    @Override
    public SignInHistoryViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int i) {
        LayoutInflater layoutInflater = LayoutInflater.from(viewGroup.getContext());

        SignInHistoryItemBinding listBinding = DataBindingUtil.inflate(layoutInflater, R.layout.sign_in_history_item, viewGroup, false);
        return new SignInHistoryViewHolder(listBinding);
    }

    public void setSignInHistoryList(List<? extends MFASignInHistory> historyList){
        if (this.historyList == null) {
            this.historyList = historyList;
            // The first list must be non-null; all of its items are announced as inserted starting
            // at position 0.
            notifyItemRangeInserted(0, this.historyList.size());

        } else {
            // The diff is computed while the field still holds the old list, and it runs on the
            // calling thread. The field is swapped before dispatching, so the update notifications
            // apply to the new data.
            DiffUtil.DiffResult diffResult = DiffUtil.calculateDiff(new SignInHistoryDiffCallback(this, historyList));
            this.historyList = historyList;
            diffResult.dispatchUpdatesTo(this);
        }
    }
}
