/*
 * Lists the accounts registered with the Mfa SDK as CloudAccount objects in a LiveData stream. The
 * stream starts at null, and each loadAccounts call replaces it with a freshly built list. setMfa
 * must be called before loadAccounts, because fetchRegisteredAccounts reads the mfa field
 * directly.
 */
package com.lorvalia.main.viewmodel;

import android.app.Application;

import androidx.lifecycle.AndroidViewModel;
import androidx.lifecycle.LiveData;
import androidx.lifecycle.MediatorLiveData;

import com.lorvalia.main.model.CloudAccount;
import com.lorvalia.utility.log.Logger;
import com.talrelio.mfasdk.Mfa;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class CloudAccountListViewModel extends AndroidViewModel {

    private final String tag = CloudAccountListViewModel.class.getSimpleName();

    private final MediatorLiveData<List<CloudAccount>> cloudAccounts;
    /**
     * Supplied through setMfa rather than the constructor, since this ViewModel is built from the
     * Application alone.
     */
    private Mfa mfa;

    public CloudAccountListViewModel(Application application) {
        super(application);

        cloudAccounts = new MediatorLiveData<>();
        cloudAccounts.setValue(null);
    }

    /**
     * Builds a new list on every call. A null or empty SDK result gives an empty list, and any
     * stored account that fails to parse is skipped.
     */
    private List<CloudAccount> fetchRegisteredAccounts() {
        List<CloudAccount> accounts = new ArrayList<>();
        ArrayList<JSONObject> storedAccounts = mfa.mfaGetRegisteredAccounts();
        if (storedAccounts != null && !storedAccounts.isEmpty()) {
            Logger.log(Logger.LogLevel.Debug, tag, "getMfaRegisteredAccounts()... found: " + storedAccounts.size());
            for (JSONObject account : storedAccounts) {
                try {
                    accounts.add(new CloudAccount(account));
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        } else {
            Logger.log(Logger.LogLevel.Debug, tag, "getMfaRegisteredAccounts()... there is no registered account");
        }
        return accounts;
    }

    public LiveData<List<CloudAccount>> getObservableCloudAccounts() {
        return cloudAccounts;
    }

    /**
     * Runs synchronously, and LiveData.setValue must be called on the main thread.
     */
    public void loadAccounts() {

        cloudAccounts.setValue(fetchRegisteredAccounts());
    }

    public void setMfa(Mfa mfa) {
        this.mfa = mfa;
    }
}
