package com.lorvalia.main.ui;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingUtil;
import androidx.recyclerview.widget.DiffUtil;
import androidx.recyclerview.widget.RecyclerView;

import com.lorvalia.main.model.CloudAccount;
import com.lorvalia.mfa.authenticator.R;
import com.lorvalia.mfa.authenticator.databinding.CloudAccountItemBinding;

import java.util.List;

/**
 * Shows the cloud accounts followed by one footer row. Item views use type 1 and the footer uses
 * type 0, so there are always accounts+1 rows, and only the footer while the list is still null.
 * updateAccounts animates the first list as an insert and later lists through a DiffUtil pass.
 * Item rows get the shared UI callback through their data binding.
 */
public class CloudAccountAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * Null until the first updateAccounts call. It is package-visible so CloudAccountDiffCallback
     * can read the old list through the adapter.
     */
    List<? extends CloudAccount> cloudAccounts;
    /**
     * May be null; it is passed unchanged into each row's binding.
     */
    @Nullable
    private final CloudAccountUiCallback callback;

    CloudAccountAdapter(@Nullable CloudAccountUiCallback callback) {
        this.callback = callback;
    }

    void updateAccounts(List<? extends CloudAccount> newAccounts) {
        if (cloudAccounts == null) {
            cloudAccounts = newAccounts;
            // The footer was already counted while the list was null, so inserting n rows at 0
            // pushes it to position n. For example, 3 accounts take the count from 1 to 4, with
            // the footer at position 3.
            notifyItemRangeInserted(0, newAccounts.size());
        } else {
            // The diff is computed while cloudAccounts still holds the old list, because the diff
            // callback is given this adapter rather than a copy.
            CloudAccountDiffCallback cloudAccountDiffCallback = new CloudAccountDiffCallback(this, newAccounts);
            DiffUtil.DiffResult diffResult = DiffUtil.calculateDiff(cloudAccountDiffCallback);

            // The new list must be in place before dispatch, because the rebinds it triggers read
            // cloudAccounts.
            cloudAccounts = newAccounts;
            diffResult.dispatchUpdatesTo(this);
        }
    }

    @Override
    public int getItemCount() {
        // The extra 1 is the footer, e.g. 5 accounts give 6 rows.
        return cloudAccounts != null ? cloudAccounts.size() + 1 : 1;
    }

    @Override
    public int getItemViewType(int position) {
        // The footer is the row just past the last account. With 2 accounts, positions 0 and 1
        // give type 1 and position 2 gives type 0. With no list yet, the only row is the footer.
        return (cloudAccounts != null && position != cloudAccounts.size()) ? 1 : 0;
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        // Footer holders need no binding, since their text is set once when they are created.
        if (holder instanceof CloudAccountAdapter.CloudAccountItemViewHolder) {
            CloudAccountAdapter.CloudAccountItemViewHolder cloudAccountItemHolder = (CloudAccountAdapter.CloudAccountItemViewHolder) holder;
            cloudAccountItemHolder.binding.setCloudAccount(cloudAccounts.get(position));
            cloudAccountItemHolder.binding.executePendingBindings();
        }
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // Type 0 is the footer: a shared footer layout with account-specific text.
        if (viewType == 0) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.main_list_footer, parent, false);
            ((TextView) view.findViewById(R.id.txt_footer)).setText(R.string.main_list_cloud_account_footer);
            return new CloudAccountAdapter.FooterViewHolder(view);
        }
        CloudAccountItemBinding binding =
                DataBindingUtil.inflate(LayoutInflater.from(parent.getContext()), R.layout.cloud_account_item, parent, false);

        // Every item binding shares one callback, so clicks report the bound CloudAccount rather
        // than a position.
        binding.setCallback(callback);
        return new CloudAccountAdapter.CloudAccountItemViewHolder(binding);
    }

    /**
     * Keeps the binding so a recycled row can be rebound without looking up views.
     */
    private class CloudAccountItemViewHolder extends RecyclerView.ViewHolder {
        final CloudAccountItemBinding binding;

        CloudAccountItemViewHolder(CloudAccountItemBinding binding) {
            super(binding.getRoot());
            this.binding = binding;
        }
    }

    private class FooterViewHolder extends RecyclerView.ViewHolder {
        FooterViewHolder(View view) {
            super(view);
        }
    }
}
