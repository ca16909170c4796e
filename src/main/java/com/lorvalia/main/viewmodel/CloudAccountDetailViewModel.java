/*
 * Holds one cloud account, parsed from a JSON string, and fetches that account's MFA sign-in
 * history through the Mfa SDK. The results are exposed as two LiveData streams. The constructor
 * parses the JSON, publishes the account to a data-binding field and sets both streams to null.
 * loadMfaHistories then hands the account's accountInfo to the SDK, and SignInHistoryCallback
 * fills either the history list or a localized message. On every non-success path the list is also
 * reset to empty after the message, so list observers still get a value. The Factory exists
 * because the ViewModel needs the JSON and the Mfa instance, not just the Application.
 */
package com.lorvalia.main.viewmodel;

import android.app.Application;

import androidx.annotation.NonNull;
import androidx.databinding.ObservableField;
import androidx.lifecycle.AndroidViewModel;
import androidx.lifecycle.LiveData;
import androidx.lifecycle.MediatorLiveData;
import androidx.lifecycle.ViewModel;
import androidx.lifecycle.ViewModelProvider;

import com.lorvalia.main.model.CloudAccount;
import com.lorvalia.main.model.MFASignInHistory;
import com.lorvalia.mfa.authenticator.R;
import com.lorvalia.utility.log.Logger;
import com.talrelio.mfasdk.ISdkCallback;
import com.talrelio.mfasdk.Mfa;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CloudAccountDetailViewModel extends AndroidViewModel {

    private final String tag = CloudAccountDetailViewModel.class.getSimpleName();

    public ObservableField<CloudAccount> cloudAccount = new ObservableField<>();

    private CloudAccount account;
    private MediatorLiveData<List<MFASignInHistory>> signInHistories;

    private MediatorLiveData<String> historyMessage;

    private Mfa mfa;

    /**
     * Turns the SDK's history response into either a list of MFASignInHistory or a localized
     * message string, never leaving the list untouched.
     */
    private class SignInHistoryCallback implements ISdkCallback {

        @Override
        public void onResult(int resultCode, int protocolResultCode, Object data) {
            Logger.log(Logger.LogLevel.Debug, tag, "MfaGetHistoryCallback onResult()... resultCode: " + resultCode + ", protocolResultCode: " + protocolResultCode);
            // Success requires resultCode 0 and non-null data; the data is then read as a JSON
            // string carrying its own statusCode.
            if (resultCode == 0 && data != null) {
                Logger.log(Logger.LogLevel.Debug, tag, "MfaGetHistoryCallback onResult()... success, data: " + data);
                try {
                    JSONObject results = new JSONObject((String)data);
                    // statusCode 2200 carries a "history" array; 2400 and 2401 map to dedicated
                    // messages, and any other code maps to the unknown message.
                    switch (results.getInt("statusCode")) {
                        case 2200:
                            List<MFASignInHistory> signInHistoryList = new ArrayList<>();
                            JSONArray array = results.getJSONArray("history");
                            for (int i = 0; i < array.length(); i++) {
                                // Each entry is parsed on its own, so one malformed entry is
                                // skipped and the rest are kept. For example, three entries with a
                                // bad second one yield a list of two.
                                try {
                                    signInHistoryList.add(new MFASignInHistory(getApplication(), array.getJSONObject(i)));
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                            }
                            signInHistories.setValue(signInHistoryList);
                            // Returning here skips the empty-list reset below, which only the
                            // failure paths reach.
                            return;
                        case 2400:
                            // invalid
                            historyMessage.setValue(getApplication().getString(R.string.history_info_invalid));
                            break;
                        case 2401:
                            // no account
                            historyMessage.setValue(getApplication().getString(R.string.history_info_no_account));
                            break;
                        default:
                            historyMessage.setValue(getApplication().getString(R.string.history_info_unknown));
                            break;
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    historyMessage.setValue(getApplication().getString(R.string.history_info_unknown));
                }
            } else {
                historyMessage.setValue(getApplication().getString(R.string.history_info_unknown));
            }
            // Reached after every failure branch, including a JSON error, so list observers
            // receive an empty list instead of staying at null.
            signInHistories.setValue(new ArrayList<>());
        }
    }

    /**
     * If cloudAccountJson does not parse, account stays null and neither stream is created. Both
     * getters then return null, and loadMfaHistories must not be called.
     */
    public CloudAccountDetailViewModel(@NonNull Application application, String cloudAccountJson, Mfa mfa) {
        super(application);

        this.mfa = mfa;
        try {
            account = new CloudAccount(new JSONObject(cloudAccountJson));
            cloudAccount.set(account);
            signInHistories = new MediatorLiveData<>();
            // Starting at null lets observers tell "not loaded yet" apart from the empty list set
            // after a failure.
            signInHistories.setValue(null);
            historyMessage = new MediatorLiveData<>();
            historyMessage.setValue(null);
        } catch (JSONException e) {
        }
    }

    public LiveData<String> getObservableHistory() {
        return historyMessage;
    }

    public LiveData<List<MFASignInHistory>> getObservableSignInHistories() {
        return signInHistories;
    }

    /**
     * The result is not returned; it arrives through a new SignInHistoryCallback created for each
     * call. If accountInfo is not valid JSON, only a stack trace is printed and neither stream
     * changes.
     */
    public void loadMfaHistories() {

        try {
            JSONObject jsonAccount = new JSONObject(account.accountInfo);
            mfa.mfaGetAccountSigninHistory(jsonAccount, new CloudAccountDetailViewModel.SignInHistoryCallback());
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Creates the ViewModel with the cloud account JSON and the Mfa instance.
     */
    public static class Factory extends ViewModelProvider.NewInstanceFactory {

        @NonNull
        private final Application application;

        private final String cloudAccountJson;

        private final Mfa mfa;

        public Factory(@NonNull Application application, String cloudAccountJson, Mfa mfa) {
            this.application = application;
            this.cloudAccountJson = cloudAccountJson;
            this.mfa = mfa;
        }

        /**
         * modelClass is ignored, so this factory always builds a CloudAccountDetailViewModel
         * whatever class is requested.
         */
        @Override
        public <T extends ViewModel> T create(Class<T> modelClass) {
            //noinspection unchecked
            return (T) new CloudAccountDetailViewModel(application, cloudAccountJson, this.mfa);
        }
    }
}
