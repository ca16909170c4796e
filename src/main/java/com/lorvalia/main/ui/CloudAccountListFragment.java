/*
 * Shows the cloud account list, with a loading state until the data arrives. The view model is
 * taken at activity scope, so this fragment shares the same instance with other users of that
 * activity's provider. Each non-null list from the view model goes into the adapter, which diffs
 * it against the last one. A null list switches the layout to loading. Each time the fragment
 * resumes, it asks the application to query purchases.
 */
package com.lorvalia.main.ui;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingUtil;
import androidx.fragment.app.Fragment;
import androidx.lifecycle.ViewModelProviders;

import com.lorvalia.main.MainApplication;
import com.lorvalia.main.viewmodel.CloudAccountListViewModel;
import com.lorvalia.mfa.authenticator.R;
import com.lorvalia.mfa.authenticator.databinding.CloudAccountListFragmentBinding;
import com.lorvalia.utility.log.Logger;

public class CloudAccountListFragment extends Fragment {
    private CloudAccountListViewModel viewModel;
    private CloudAccountAdapter adapter;
    private CloudAccountListFragmentBinding binding;

    private final String logTag = CloudAccountListFragment.class.getSimpleName();
    /**
     * Built once per fragment instance and reused by every adapter created in onCreateView.
     */
    private final CloudAccountUiCallback uiCallback = new CloudAccountUiListener(this);
    private final CloudAccountListCallback listCallback = new NewFeatureCallbackAdapter(this);

    private void observeViewModel(CloudAccountListViewModel viewModel) {
        // Tied to the view lifecycle owner, so the observer stops when the view is destroyed and
        // is added again for each new view.
        viewModel.getObservableCloudAccounts().observe(getViewLifecycleOwner(), cloudAccounts -> {
            if (cloudAccounts != null) {
                binding.setIsLoading(false);
                // Loading is cleared before the adapter is updated, so the list and the loading
                // state change in the same pass.
                adapter.updateAccounts(cloudAccounts);
            } else {
                binding.setIsLoading(true);
            }
            // Applies the loading flag right away instead of waiting for the next frame.
            binding.executePendingBindings();
        });
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Activity scope: the view model outlives this fragment's views and is shared within the
        // activity.
        viewModel = ViewModelProviders.of(getActivity()).get(CloudAccountListViewModel.class);
        observeViewModel(viewModel);
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        Logger.log(Logger.LogLevel.Info, logTag, "onCreateView()...");

        binding = DataBindingUtil.inflate(inflater, R.layout.cloud_account_list_fragment, container, false);
        // A new adapter per view starts with a null list, so the first update after recreation is
        // animated as a plain insert.
        adapter = new CloudAccountAdapter(uiCallback);
        binding.cloudAccountList.setAdapter(adapter);
        binding.setCallback(listCallback);
        return binding.getRoot();
    }

    @Override
    public void onPause() {
        super.onPause();
        Logger.log(Logger.LogLevel.Info, logTag, "onPause()...");
    }

    @Override
    public void onResume() {
        super.onResume();
        Logger.log(Logger.LogLevel.Info, logTag, "onResume()...");
        MainApplication application = (MainApplication) getActivity().getApplication();
        // Runs on every resume, not just the first creation.
        application.queryPurchase();
    }
}
