/*
 * Dialog showing one cloud account's details and its sign-in history. It is built with
 * forCloudAccount, which stores the account string in the arguments. onCreateView creates the
 * binding and history adapter. onActivityCreated then builds the view model from the arguments and
 * the application's MFA object, starts observing, and sets the logo. onResume asks the view model
 * to reload histories each time the dialog comes to the front. The remove action queues message
 * 100 with the account to a weakly referencing handler, which asks MainActivity to show its
 * confirm-remove dialog.
 */
package com.lorvalia.main.ui;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingUtil;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.lifecycle.ViewModelProviders;

import com.lorvalia.main.MainApplication;
import com.lorvalia.main.model.CloudAccount;
import com.lorvalia.main.viewmodel.CloudAccountDetailViewModel;
import com.lorvalia.mfa.authenticator.R;
import com.lorvalia.mfa.authenticator.databinding.CloudAccountDetailFragmentBinding;
import com.lorvalia.utility.log.Logger;

import java.lang.ref.WeakReference;

public class CloudAccountDetailFragment extends DialogFragment {
    private CloudAccountDetailViewModel viewModel;
    private CloudAccountDetailFragmentBinding binding;
    private SignInHistoryAdapter signInHistoryAdapter;

    private final String logTag = CloudAccountDetailFragment.class.getSimpleName();
    private final CloudAccountDetailHandler handler = new CloudAccountDetailHandler(this);
    /**
     * Items that are not CloudAccounts are ignored.
     */
    private final DetailCallback callback = item -> {
        if (item instanceof CloudAccount) {
            // 100: ask to remove the account
            Message msg = Message.obtain(handler, 100, item);
            // Queues the request on the handler rather than acting inside the binding's click
            // call. The account travels as the message object.
            msg.sendToTarget();
        }
    };

    /**
     * Observers are tied to the view lifecycle, so each recreated view of this retained fragment
     * gets its own observers and the old ones end with the old view.
     */
    private void observeViewModel(CloudAccountDetailViewModel viewModel) {
        // Update the list when the data changes
        viewModel.getObservableSignInHistories().observe(getViewLifecycleOwner(), signInHistories -> {
            // A null list means it is not loaded yet, so the loading state is shown instead of
            // clearing the adapter.
            if (signInHistories != null) {
                binding.setIsLoading(false);
                signInHistoryAdapter.setSignInHistoryList(signInHistories);
            } else {
                binding.setIsLoading(true);
            }
        });

        viewModel.getObservableHistory().observe(getViewLifecycleOwner(), mfaHistory -> {
            // This observer only clears loading and never sets it; setting it is left to the
            // sign-in history observer.
            if (mfaHistory != null) {
                binding.setIsLoading(false);
            }
        });
    }

    /**
     * Arguments survive recreation, so the account string is still available to onActivityCreated
     * after a restore.
     */
    public static CloudAccountDetailFragment forCloudAccount(String account) {
        CloudAccountDetailFragment fragment = new CloudAccountDetailFragment();
        Bundle args = new Bundle();
        args.putString("account_info", account);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        MainApplication application = (MainApplication) getActivity().getApplication();

        // The fragment must have been made with forCloudAccount, because the arguments are read
        // without a null check.
        CloudAccountDetailViewModel.Factory factory = new CloudAccountDetailViewModel.Factory(
                getActivity().getApplication(), getArguments().getString("account_info"), application.getMfa());
        // Scoped to this fragment, so the retained instance keeps the same view model across
        // rotations.
        viewModel = ViewModelProviders.of(this, factory).get(CloudAccountDetailViewModel.class);
        binding.setViewModel(viewModel);

        observeViewModel(viewModel);

        ImageView companyLogoView = binding.getRoot().findViewById(R.id.img_company_logo);
        // With no company logo, the launcher icon from the MFA SDK's resources is shown instead.
        Bitmap accountLogo = viewModel.cloudAccount.get().getCompanyLogo();
        if (accountLogo == null) {
            companyLogoView.setImageResource(com.talrelio.mfasdk.R.mipmap.ic_launcher);
        } else {
            companyLogoView.setImageBitmap(accountLogo);
        }
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The instance is retained, but the view is rebuilt; binding and adapter are replaced in
        // onCreateView each time.
        setRetainInstance(true);

        setStyle(DialogFragment.STYLE_NO_TITLE, R.style.DialogLightTheme);
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        binding = DataBindingUtil.inflate(inflater, R.layout.cloud_account_detail_fragment, container, false);
        // A fresh adapter per view; the observer fills it once histories arrive.
        signInHistoryAdapter = new SignInHistoryAdapter();
        binding.signInHistoryList.setAdapter(signInHistoryAdapter);
        binding.setCallback(callback);
        return binding.getRoot();
    }

    @Override
    public void onResume() {
        super.onResume();
        Logger.log(Logger.LogLevel.Info, logTag, "onResume()...");
        // viewModel is set in onActivityCreated, which runs before onResume, so it is non-null
        // here.
        viewModel.loadMfaHistories();
    }

    /**
     * Holds the fragment weakly so queued messages do not keep it alive after it is destroyed.
     */
    private static class CloudAccountDetailHandler extends Handler {
        private final String logTag = "CloudAccountDetailFragment MainHandler";
        private final WeakReference<CloudAccountDetailFragment> fragmentRef;

        CloudAccountDetailHandler(CloudAccountDetailFragment fragment) {
            this.fragmentRef = new WeakReference<>(fragment);
        }

        @Override
        public void handleMessage(Message inputMessage) {
            Logger.log(Logger.LogLevel.Debug, logTag, "Received msg: " + inputMessage.what);
            Fragment fragment = fragmentRef.get();
            if(fragment != null) {
                switch (inputMessage.what) {
                    case 100:
                        // Needs both a host activity and an account object. The cast requires the
                        // host to be MainActivity.
                        if (fragment.getActivity()!= null && inputMessage.obj != null) {
                            ((MainActivity)fragment.getActivity()).showConfirmRemoveDialog((CloudAccount)inputMessage.obj);
                        }
                        break;
                }
            }
        }
    }
}
