/*
 * Routes taps on a cloud account row of CloudAccountListFragment to MainActivity: a click opens
 * the account detail fragment, and a long click opens the remove confirmation.
 */
package com.lorvalia.main.ui;

import androidx.lifecycle.Lifecycle;

import com.lorvalia.main.model.CloudAccount;

class CloudAccountUiListener implements CloudAccountUiCallback {
    final CloudAccountListFragment fragment;

    CloudAccountUiListener(CloudAccountListFragment instance) {
        this.fragment = instance;
    }

    @Override
    public void onClick(CloudAccount account) {
        // A click that arrives once the fragment is below STARTED is ignored, so no detail
        // fragment is shown on a stopped screen.
        if (fragment.getLifecycle().getCurrentState().isAtLeast(Lifecycle.State.STARTED)) {
            MainActivity activity = (MainActivity) fragment.getActivity();
            activity.showCloudAccountDetailFragment(account);
        }
    }

    @Override
    public boolean onLongClick(CloudAccount account) {
        MainActivity activity = (MainActivity) fragment.getActivity();
        activity.showConfirmRemoveDialog(account);

        return true;
    }
}
