/*
 * Runs the client side of a multi-factor authentication flow: registering, authenticating and
 * deregistering accounts through RPClient, plus a local account store and a few background server
 * requests. Each public operation checks the network and then the license state, picks a server
 * connector, and hands the work to RPClient or to an AsyncTask. Every outcome goes to the caller's
 * ISdkCallback as (status, detail, data), with 0 meaning success. The inner callback classes turn
 * RPClient results into these codes, and the register and deregister callbacks also update the
 * account store first. The connector, timeout, license error, store and context are shared by all
 * operations on one instance.
 */
package com.talrelio.mfasdk;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.util.Log;

import com.gt.fido.uafv1.client.RegisteredInfo;
import com.gt.fido.uafv1.core.ErrorCode;
import com.gt.generic.pkcs.pkcs11.wrapper.TokenApi;
import com.gt.license.CheckLicense;
import com.gt.rpclientsdk.RPClient;
import com.gt.rpclientsdk.RPClientCallback;
import com.gt.rpclientsdk.RPClientUtil;
import com.gt.rpclientsdk.UAFServerConnector;

import java.util.ArrayList;

import javax.net.ssl.HttpsURLConnection;

import org.json.JSONObject;

/**
 * This class performs operations for Multi-Factor Authentication.
 */
public class Mfa {
    /**
     * Custom connector set through mfaSetServerConnector; when it is null, each operation builds a
     * fresh MfaServerConnector instead, so the custom one never receives the registration or
     * provider parameters.
     */
    private UafRequestSender serverConnector;
    private RPClient rpClient;
    private MfaAccountDbHelper accountStore;
    private ConnectivityManager connectivityManager;
    private Context appContext;
    /**
     * Read each time a fresh MfaServerConnector is built, so a change affects only requests
     * started afterwards.
     */
    private int httpTimeoutMillis = 0;
    /**
     * Starts non-zero, so every license-checked operation fails with this detail code until a
     * valid license code has been given to the constructor or to mfaSetLicenseCode.
     */
    private int licenseError = 10919;

    /**
     * Public operation codes; nothing in this class reads them.
     */
    public static final int MFA_REGISTER = 203;
    public static final int MFA_AUTHENTICATE = 204;
    public static final int MFA_DEREGISTER = 205;

    /**
     * Account-type filters for mfaGetRegisteredAccounts; MFA_2FA_USER is also the type saved when
     * no matching stored registration info is found.
     */
    public static final int MFA_ALL_USER = 0;
    public static final int MFA_2FA_USER = 1;
    public static final int MFA_UNLOCK_USER = 2;

    public Mfa(Context context) {
        this(context, null);
    }


    /**
     * Constructor
     *
     * @param context A context; its application context is used.
     * @param licenseCode The license code, or null.
     */
    public Mfa(Context context, String licenseCode) {
        // Keeping the application context instead of the given context avoids holding an Activity
        // beyond its lifetime.
        appContext = context.getApplicationContext();
        rpClient = new RPClient(appContext);
        // If no context is available, the connectivity manager stays null and isNetworkAvailable
        // tries to fetch it again later.
        if (appContext != null) {
            connectivityManager = (ConnectivityManager) appContext.getSystemService(Context.CONNECTIVITY_SERVICE);
        }

        accountStore = new MfaAccountDbHelper(appContext);

        // With no license code, or an empty one, licenseError keeps its initial failing value.
        if (licenseCode != null && !licenseCode.isEmpty()) {
            RPClientUtil.setLicenseInit(appContext, null, licenseCode);

            int licenseValid = CheckLicense.validateLicenseFormat(appContext);
            // Any non-zero result from the format check maps to the same single error code.
            licenseError = (licenseValid == 0) ? 0 : 10919;
        }
    }

    @Deprecated
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
    }

    /**
     * This method starts a barcode reader for reading a QR code.
     *
     * @param register If true, starts registration after scanning the QR code.
     * @param callback The callback that contains the result of the processing.
     */
    private void startBarcodeScan(boolean register, String qrData, String tag, ISdkCallback callback) {
        // The scan activity gets its inputs through static setters, so a second scan started
        // before the first finishes replaces the callback, data, tag and this instance for both.
        BarcodeScanHelperActivity.setCallback(callback);
        BarcodeScanHelperActivity.setQrData(qrData);
        BarcodeScanHelperActivity.setMfa(this);
        BarcodeScanHelperActivity.setTag(tag);
        Intent intent = new Intent(appContext, BarcodeScanHelperActivity.class);
        intent.putExtra("register", register);
        // Starting an Activity from an application context rather than an Activity context
        // requires FLAG_ACTIVITY_NEW_TASK.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        appContext.startActivity(intent);
    }

    /**
     * This method starts a barcode reader for reading a QR code.
     *
     * @param callback The callback that contains the result of the processing.
     */
    public void mfaScanQrCode(String qrData, ISdkCallback callback) {
        // Unlike the register variant, this path does not check the license.
        startBarcodeScan(false, qrData, null, callback);
    }

    /**
     * This method starts a barcode reader for reading a QR code.
     * After scanning a QR code, the registration process starts.
     *
     * @param callback The callback that contains the result of the processing.
     */
    public void mfaScanQrCodeAndRegister(String qrData, String tag, ISdkCallback callback) {
        // The network is not checked here; registration after the scan goes through the network
        // check in mfaRegisterWithExtraInfo.
        if (licenseError != 0) {
            callback.onResult(10001, licenseError, null);
            return;
        }
        startBarcodeScan(true, qrData, tag, callback);
    }


    /**
     * Starts user registration.
     * @param qrData The user information.
     * @param tag Value passed to the server connector with the registration parameters.
     * @param callback The callback that contains the result of the processing.
     */
    @SuppressWarnings("unused")
    public void mfaRegister(String qrData, String tag, ISdkCallback callback) {
        this.mfaRegisterWithExtraInfo(qrData, tag, callback, null);
    }


    /**
     * Starts user registration.
     * @param qrData The user information.
     * @param tag Value passed to the server connector with the registration parameters.
     * @param callback The callback that contains the result of the processing.
     * @param extraInfo Other parameters to be sent to the server.
     */
    @SuppressWarnings("unused")
    public void mfaRegisterWithExtraInfo(String qrData, String tag, final ISdkCallback callback, JSONObject extraInfo) {
        // The network is checked before the license, so an offline device with a bad license
        // reports the network code 13103 rather than the license code.
        if (!isNetworkAvailable()) {
            callback.onResult(10002, 13103, null);
            return;
        }

        if (licenseError != 0) {
            callback.onResult(10001, licenseError, null);
            return;
        }

        TokenApi tokenApi = null;
        try {
            // The token API must initialise before any request is sent; if it fails, the callback
            // gets (10003, 10003) and nothing reaches the server.
            tokenApi = (new TokenApi(appContext)).init();
        } catch (Exception e) {
            e.printStackTrace();
            callback.onResult(10003, 10003, null);
            return;
        }

        String username = ResponseParser.getUsername(qrData);
        String serverUrl = ResponseParser.getUrl(qrData);
        String otp = ResponseParser.getOtp(qrData);
        String license = ResponseParser.getLicense(qrData);


        // Builds a new default connector only when no custom one was set; it uses the timeout
        // value current at this moment.
        UafRequestSender sender = (serverConnector != null)
                ? serverConnector
                : (new MfaServerConnector(appContext)).setTimeoutMillis(httpTimeoutMillis);
        // The registration parameters are only set when there is a tag; with a null tag the
        // default connector sends no OTP, license or extra info.
        if (serverConnector == null && tag != null) {
            if (extraInfo != null) {
                ((MfaServerConnector) sender).setRegParamsWithExtra(otp, license, tag, extraInfo);
            } else {
                ((MfaServerConnector) sender).setRegParams(otp, license, tag);
            }
        }

        // The chosen connector is set on the shared RPClient immediately before the call, because
        // other operations replace it with their own.
        rpClient.setServerConnector(sender);
        // The completion handler saves the account locally on success before passing the result to
        // the caller.
        rpClient.register(serverUrl, username,
            (new RegisterCallback(callback))
                .setTokenApi(tokenApi)
                .setPayload(qrData));
    }


    /**
     * Starts user authentication.
     *
     * @param qrData GTFID protocol information.
     * @param callback The callback that contains the result of the processing.
     */
    public void mfaAuthenticate(String qrData, ISdkCallback callback) {
        this.mfaAuthenticateWithExtraInfo(qrData, callback, null);
    }


    /**
     * Starts user authentication.
     *
     * @param qrData GTFID protocol information.
     * @param callback The callback that contains the result of the processing.
     * @param extraInfo Other parameters to be sent to the server.
     */
    public void mfaAuthenticateWithExtraInfo(String qrData, ISdkCallback callback, JSONObject extraInfo) {
        if (!isNetworkAvailable()) {
            callback.onResult(10002, 13103, null);
            return;
        }
        if (licenseError != 0) {
            callback.onResult(10001, licenseError, null);
            return;
        }

        String serverUrl = ResponseParser.getUrl(qrData);
        String username = ResponseParser.getUsername(qrData);
        String tag = ResponseParser.getProviderId(qrData);
        // Stays null unless extraInfo has a "transaction" entry and the default connector is used.
        String transaction = null;

        UafRequestSender sender = (serverConnector != null)
                ? serverConnector
                : (new MfaServerConnector(appContext)).setTimeoutMillis(httpTimeoutMillis);
        // A custom connector gets neither the provider id nor the extra info.
        if (serverConnector == null) {
            if (extraInfo != null) {
                ((MfaServerConnector) sender).setProviderAndExtra(tag, extraInfo);
                // optString with a null fallback leaves the transaction null when the key is
                // absent.
                transaction = extraInfo.optString("transaction", null);
            } else {
                ((MfaServerConnector) sender).setProvider(tag);
            }
        }


        rpClient.setServerConnector(sender);
        // When no local account matches the user and server URL, a background request is sent with
        // the not-registered flag and the caller then always receives (10002, 12401, null),
        // whatever the server answers.
        if (accountStore.getAccount(username, serverUrl) == null) {
            (new AuthenticateTask(qrData, false, new StringBuilder(), callback)).execute();
            return;
        }

        // Passing a null transaction lets RPClient run a plain authentication.
        rpClient.authenticate(serverUrl, username, transaction, new ResultCallback(callback));
    }


    /**
     * Starts user deregistration.
     *
     * @param qrData Account data with the user name and server URL.
     * @param callback The callback that contains the result of the processing.
     */
    public void mfaDeregister(JSONObject qrData, ISdkCallback callback) {
        // Offline, the local account is deleted anyway before reporting the network error, so the
        // device forgets the account while the server may still hold it.
        if (!isNetworkAvailable()) {
            String serverUrl = ResponseParser.getUrl(qrData.toString());
            String username = ResponseParser.getUsername(qrData.toString());
            if (accountStore.getAccount(username, serverUrl) != null) {
                accountStore.deleteAccount(username, serverUrl);
            }

            callback.onResult(10002, 13103, null);
            return;
        }
        if (licenseError != 0) {
            callback.onResult(10001, licenseError, null);
            return;
        }

        TokenApi tokenApi = null;
        try {
            tokenApi = (new TokenApi(appContext)).init();
        } catch (Exception e) {
            e.printStackTrace();
            callback.onResult(10003, 10003, null);
            return;
        }

        String serverUrl = ResponseParser.getUrl(qrData.toString());
        String username = ResponseParser.getUsername(qrData.toString());

        // RPClient's stored registration is looked up by user name alone, while the local store is
        // keyed by user name and server URL.
        RegisteredInfo registeredInfo = rpClient.readRegisteredInfo(username);
        // With no stored registration, the local entry is removed too and the caller gets (10002,
        // 12401) without contacting the server.
        if (registeredInfo == null) {
            if (accountStore.getAccount(username, serverUrl) != null) {
                accountStore.deleteAccount(username, serverUrl);
            }

            callback.onResult(10002, 12401, null);
            return;
        }

        if (serverConnector != null) {
            rpClient.setServerConnector(serverConnector);
        } else {
            rpClient.setServerConnector((new MfaServerConnector(appContext)).setTimeoutMillis(httpTimeoutMillis));
        }
        // The callback carries the server URL and user name so that it can look up and delete the
        // local account once the server has answered.
        rpClient.deregister(serverUrl, registeredInfo,
            (new DeregisterCallback(callback))
                .setTokenApi(tokenApi)
                .setServerUrl(serverUrl)
                .setAccountId(username));
    }


    /**
     * Removes an account.
     *
     * @param qrData Account data with the user name and server URL.
     */
    public int mfaRemoveAccount(String qrData) {
        String serverUrl = ResponseParser.getUrl(qrData);
        String username = ResponseParser.getUsername(qrData);
        // Returns 0 when the store reports a deletion, else 12400; this overload skips the license
        // check that the JSONObject overload makes.
        return accountStore.deleteAccount(username, serverUrl) ? 0 : 12400;
    }

    /**
     * Removes an account.
     *
     * @param qrData Account data with the user name and server URL.
     */
    public int mfaRemoveAccount(JSONObject qrData) {
        // License errors are returned directly here, unlike the callback-based operations.
        if (licenseError != 0) {
            return licenseError;
        }

        // A null argument gives the same 12400 as a failed deletion.
        return (qrData != null) ? mfaRemoveAccount(qrData.toString()) : 12400;
    }

    /**
     * Retrieves the accounts registered to MFA.
     *
     * @return The account information, or null if the license is not valid.
     */
    public ArrayList<JSONObject> mfaGetRegisteredAccounts() {
        return mfaGetRegisteredAccounts(MFA_ALL_USER);
    }

    /**
     * Retrieves the registered accounts by account type.
     *
     * @param type The account type: MFA_ALL_USER, MFA_2FA_USER or MFA_UNLOCK_USER.
     *
     * @return The account information, or null if the license is not valid.
     */
    public ArrayList<JSONObject> mfaGetRegisteredAccounts(int type) {
        // Returns null rather than an empty list, so callers must handle null when the license is
        // invalid.
        if (licenseError != 0) {
            return null;
        }
        return accountStore.getAccounts(type);
    }

    /**
     * Maps payload events to commands; with an invalid license every payload is reported as
     * UNKNOWN.
     */
    public MfaCommand mfaGetCommand(String qrData) {
        if (licenseError != 0) {
            return MfaCommand.UNKNOWN;
        }

        // Checks run in a fixed order and the first match wins, so a payload matching several
        // events resolves to the earliest one listed.
        if (ResponseParser.isSuccessEvent(qrData)) {
            return MfaCommand.AUTH;
        } else if (ResponseParser.isEvent1001(qrData)) {
            return MfaCommand.REMOVE_CONFIRM;
        } else if (ResponseParser.isEvent1002(qrData)) {
            return MfaCommand.REMOVE;
        } else if (ResponseParser.isEvent1003(qrData)) {
            return MfaCommand.CANCEL_AUTH;
        }
        return MfaCommand.UNKNOWN;
    }

    /**
     * Sets the texts shown in the biometric prompt.
     */
    public void mfaSetBioPromptText(String text, String description) {
        RPClientUtil.setFingerDialogText(appContext, text, description);
    }

    /**
     * Sets the texts of the biometric prompt and starts it.
     */
    public void mfaStartBioPrompt(String text, String description, ISdkCallback callback) {
        // The texts are stored before the prompt starts so that the prompt picks them up; the
        // result goes through the same code mapping as authentication.
        RPClientUtil.setFingerDialogText(appContext, text, description);
        rpClient.startBioPrompt(appContext, new ResultCallback(callback));
    }

    /**
     * Cancels biometric authentication.
     */
    public void mfaCancelBioPrompt() {
        Log.v("Mfa", "mfaCancelBioPrompt()");
        RPClient.cancelBioPrompt();
    }

    /**
     * Cancels an authentication request.
     * @param qrData GTFID protocol information.
     * @param callback The callback that contains the result of the processing.
     */
    public void mfaCancelAuthentication(String qrData, final ISdkCallback callback) {
        if (!isNetworkAvailable()) {
            callback.onResult(10002, 13103, null);
            return;
        }
        if (licenseError != 0) {
            callback.onResult(10001, licenseError, null);
            return;
        }

        String username = ResponseParser.getUsername(qrData);
        String serverUrl = ResponseParser.getUrl(qrData);
        boolean isRegistered = accountStore.getAccount(username, serverUrl) != null;
        (new AuthenticateTask(qrData, isRegistered, new StringBuilder(), callback)).execute();
    }

    /**
     * Cancels a pending registration.
     * @param qrData GTFID protocol information.
     * @param callback The callback that contains the result of the processing.
     */
    public void mfaCancelRegistration(String qrData, final ISdkCallback callback) {
        if (!isNetworkAvailable()) {
            callback.onResult(10002, 13103, null);
            return;
        }
        if (licenseError != 0) {
            callback.onResult(10001, licenseError, null);
            return;
        }

        String otp = ResponseParser.getOtp(qrData);
        if (otp == null || otp.isEmpty()) {
            callback.onResult(10002, 11498, null);
            return;
        }
        (new CancelRegistrationTask(qrData, new StringBuilder(), callback)).execute();

        // The cancellation task runs in the background, so the biometric prompt is cancelled right
        // after the task is scheduled, not after the server has answered.
        mfaCancelBioPrompt();
    }

    /**
     * Configures timeout settings for HTTP communication.
     * @param timeout The new timeout value in milliseconds.
     */
    public void mfaSetHttpTimeoutMillis(int timeout) {
        // No range check is made; the value goes unchanged to each connector built afterwards.
        httpTimeoutMillis = timeout;
    }

    public int mfaSetLicenseCode(String licenseCode) {
        RPClientUtil.setLicenseInit(appContext, null, licenseCode);

        int licenseValid = CheckLicense.validateLicenseFormat(appContext);
        // Unlike the constructor, an empty or null code is still passed to setLicenseInit, and the
        // resulting state is returned as well as stored.
        licenseError = (licenseValid == 0) ? 0 : 10919;
        return licenseError;
    }


    public void mfaSetServerConnector(UafRequestSender sender) {
        // Also sets it on RPClient at once; passing null returns later operations to building a
        // default connector per call.
        serverConnector = sender;
        rpClient.setServerConnector(serverConnector);
    }

    /**
     *
     * @return The SDK version.
     */
    public static String mfaGetSdkVersion() {
        return SdkBuildInfo.VERSION_NAME;
    }


    /**
     * Needs no instance: the payload must use the expected protocol, and apart from event 1003 it
     * must also have time left, so a remaining time of 0 or less fails.
     */
    public static boolean mfaValidatePayload(String qrData) {
        if (!ResponseParser.isGtfidProtocol(qrData)) {
            return false;
        }

        if (!ResponseParser.isEvent1003(qrData)) {
            long remainingMillis = ResponseParser.getRemainingMillis(qrData);
            if (remainingMillis <= 0) {
                return false;
            }
        }
        return true;
    }

    /**
     * Sends the registered accounts to the server and returns its response.
     * @param callback The callback that contains the result of the processing.
     */
    public void mfaCheckLatestRequest(final ISdkCallback callback) {
        if (!isNetworkAvailable()) {
            callback.onResult(10002, 13103, null);
            return;
        }
        if (licenseError != 0) {
            callback.onResult(10001, licenseError, null);
            return;
        }

        (new AccountListTask(new StringBuilder(), callback)).execute();
    }

    /**
     * Queries the sign-in history of an account.
     * @param qrData Account data with the user name and server URL.
     * @param callback The callback that contains the result of the processing.
     */
    public void mfaGetAccountSigninHistory(JSONObject qrData, final ISdkCallback callback) {
        if (!isNetworkAvailable()) {
            callback.onResult(10002, 13103, null);
            return;
        }
        if (licenseError != 0) {
            callback.onResult(10001, licenseError, null);
            return;
        }

        (new SigninHistoryTask(qrData, new StringBuilder(), callback)).execute();
    }


    /**
     * Echoes the receipt of a message to the server.
     * @param qrData JSON data with "url" and "providerId".
     */
    public int mfaEchoAuthentication(String qrData) {
        // Returns 0 only when the server answers 200 and 10001 for any other status; a payload
        // that is not JSON or lacks "url" or "providerId" throws inside the try and gives 10003.
        try {
            JSONObject json = new JSONObject(qrData);
            String serverUrl = json.getString("url");
            String clientId = json.getString("providerId");
            MfaServerConnector connector = (new MfaServerConnector(appContext)).setTimeoutMillis(httpTimeoutMillis);

            int responseCode = connector.sendRequest(serverUrl, clientId);
            if (responseCode == HttpsURLConnection.HTTP_OK) {
                return 0;
            }
        } catch (Exception e) {
            Log.d("mfaEchoAuth", "Need no ack: " + e.getMessage());
            return 10003;
        }
        return 10001;
    }

    /**
     * Turns an RPClient result into the (status, detail, data) form: SUCC gives (0, 0),
     * CLIENT_ERROR 10002, SERVER_ERROR 10001, and anything else 10003, with a detail code taken
     * from protocolResult.
     */
    private class ResultCallback implements RPClientCallback {
        private ISdkCallback callback;

        public ResultCallback(ISdkCallback callback) {
            this.callback = callback;
        }

        @Override
        public void onResult(RPClientCallback.RPClientResultCode resCode, Object protocolResult, Object data) {
            // Detail stays 0 when protocolResult is null.
            int result = 0;
            try {
                if (protocolResult != null) {
                    if (protocolResult instanceof ErrorCode) {
                        switch ((ErrorCode) protocolResult) {
                            case NO_ERROR:
                                result = 0;
                                break;
                            case USER_CANCELLED:
                                result = 10003;
                                break;
                            case UNTRUSTED_FACET_ID:
                                result = 10007;
                                break;
                            default:
                                result = 10255;
                                break;
                        }
                        // Known codes are first brought into the 10000 range and then shifted
                        // down, so the common step below can add the offset back; for example,
                        // USER_CANCELLED gives 10003, then 3, then 10003 again.
                        result -= 10000;
                    } else if (protocolResult instanceof Short) {
                        short protocolCode = (Short) protocolResult;
                        switch (protocolCode) {
                            case 0:
                                result = 0;
                                break;
                            case 5:
                                result = 10003;
                                break;
                            default:
                                result = 10255;
                                break;
                        }
                        result -= 10000;
                    } else { // others
                        // An Integer result is taken as a raw code, for example 2401, which gets
                        // the offset and becomes 12401; any other type fails this cast and ends in
                        // the catch.
                        result = (int) protocolResult;
                        Log.e("MfaDefaultCallback:", "onResult: CheckPoint#3: protocolResult = " + result);
                    }
                    // Only positive codes get the offset, so a 0 stays 0.
                    if (result > 0) {
                        result += 10000;
                    }
                }
            } catch (Exception e) {
                // Any conversion failure leaves the detail at 0 instead of passing the exception
                // on.
                result = 0;
            }

            // A SUCC result always reports detail 0, whatever was derived from protocolResult.
            if (resCode != null) {
                switch (resCode) {
                    case SUCC:
                        callback.onResult(0, 0, data);
                        return;
                    case CLIENT_ERROR:
                        callback.onResult(10002, result, data);
                        return;
                    case SERVER_ERROR:
                        callback.onResult(10001, result, data);
                        return;
                    default:
                        break;
                }
            }
            // Reached for a null result code or any value not listed above.
            callback.onResult(10003, result, data);
        }
    }

    /**
     * This callback is invoked after registration with the RP has completed.
     */
    private class RegisterCallback extends ResultCallback {
        private TokenApi tokenApi;
        private String payload;

        public RegisterCallback(ISdkCallback callback) {
            super(callback);
        }

        RegisterCallback setTokenApi(TokenApi tokenApi) {
            this.tokenApi = tokenApi;
            return this;
        }

        RegisterCallback setPayload(String payload) {
            this.payload = payload;
            return this;
        }

        @Override
        public void onResult(RPClientCallback.RPClientResultCode resCode, Object protocolResult, Object data) {
            // The account is saved before the shared mapping runs, so the caller's success
            // callback already sees it in the store.
            if (resCode == RPClientCallback.RPClientResultCode.SUCC) {
                String username = ResponseParser.getUsername(payload);
                String serverUrl = ResponseParser.getUrl(payload);

                // Uses the registration info stored under "mfa_pref"/"regInfo" only when its user
                // name and URL match this payload; the empty-string default is compared the same
                // way.
                String regInfo = appContext.getSharedPreferences("mfa_pref", Context.MODE_PRIVATE)
                        .getString("regInfo", "");
                String appName, companyName, companyLogo;
                int userType;
                if (username.compareTo(ResponseParser.getUsername(regInfo)) == 0 &&
                        serverUrl.compareTo(ResponseParser.getUrl(regInfo)) == 0) {
                    appName = ResponseParser.getWebAppName(regInfo);
                    companyName = ResponseParser.getCompanyName(regInfo);
                    companyLogo = ResponseParser.getCompanyLogo(regInfo);
                    userType = ResponseParser.getUserType(regInfo);
                } else {
                    // Without matching registration info, a fixed app name, empty company fields
                    // and the 2FA type are stored.
                    appName = "Microsoft Office 365";
                    companyName = "";
                    companyLogo = "";
                    userType = MFA_2FA_USER;
                }

                // Only successful registrations reach the store; failures go straight to the
                // mapping below.
                accountStore.saveAccount(username, serverUrl, appName, companyName, companyLogo, userType);
            }

            super.onResult(resCode, protocolResult, data);
            return;
        }

    }


    /**
     * This callback is invoked after deregistration with the RP has completed.
     */
    private class DeregisterCallback extends ResultCallback {
        private TokenApi tokenApi;
        private String serverUrl;
        private String accountId;

        public DeregisterCallback(ISdkCallback callback) {
            super(callback);
        }

        DeregisterCallback setTokenApi(TokenApi tokenApi) {
            this.tokenApi = tokenApi;
            return this;
        }

        DeregisterCallback setServerUrl(String serverUrl) {
            this.serverUrl = serverUrl;
            return this;
        }

        DeregisterCallback setAccountId(String accountId) {
            this.accountId = accountId;
            return this;
        }

        @Override
        public void onResult(RPClientCallback.RPClientResultCode resCode, Object protocolResult, Object data) {
            // Read before any deletion, so that on success the removed account's data can still be
            // returned to the caller.
            JSONObject accountToDeregister = accountStore.getAccount(accountId, serverUrl);
            // A server error with raw code 2401 (12401 once offset) is handled like success, and
            // the local account is deleted in both cases.
            if (resCode == RPClientCallback.RPClientResultCode.SUCC ||
                    resCode == RPClientCallback.RPClientResultCode.SERVER_ERROR && protocolResult instanceof Integer
                            && ((Integer) protocolResult + 10000) == 12401) {
                accountStore.deleteAccount(accountId, serverUrl);
                // Once rewritten to SUCC, the parent reports (0, 0) no matter what protocolResult
                // holds.
                resCode = RPClientResultCode.SUCC;
                protocolResult = resCode;
            }

            // Account data is returned only on success; on failure the caller gets null.
            super.onResult(resCode, protocolResult, (resCode != RPClientCallback.RPClientResultCode.SUCC) ? null : accountToDeregister);
            return;
        }

    }


    /**
     * Sends an authentication request to the server in the background.
     */
    private class AuthenticateTask extends AsyncTask<Void, Void, Integer> {
        String payload;
        String providerId;
        /**
         * When set, the request carries the not-registered flag and the callback reports that
         * status whatever the HTTP result.
         */
        boolean isNotRegistered;
        StringBuilder buffer;
        ISdkCallback callback;

        AuthenticateTask(String qrData, boolean registered, StringBuilder b, ISdkCallback callback) {
            payload = ResponseParser.getUsername(qrData);
            providerId = ResponseParser.getProviderId(qrData);
            isNotRegistered = !registered;
            // The server URL is set in a static field when the task is built, so tasks created
            // close together share whichever URL was set last.
            UAFServerConnector.setServerUrl(ResponseParser.getUrl(qrData));
            buffer = b;
            this.callback = callback;
        }

        @Override
        protected Integer doInBackground(Void... params) {
            int responseCode = HttpsURLConnection.HTTP_OK;
            if (serverConnector != null) {
                // Runs off the main thread; a blank default connector gets the provider id here, a
                // custom one does not.
                responseCode = serverConnector.sendRequestWithFlag(payload, isNotRegistered, buffer);
            } else {
                MfaServerConnector connector = (new MfaServerConnector(appContext)).setTimeoutMillis(httpTimeoutMillis);
                connector.setProvider(providerId);
                responseCode = connector.sendRequestWithFlag(payload, isNotRegistered, buffer);
            }
            return responseCode;
        }

        @Override
        protected void onPostExecute(Integer responseCode) {
            super.onPostExecute(responseCode);

            // The not-registered case is checked first, so the response code is ignored for it.
            if (isNotRegistered) {
                callback.onResult(10002, 12401, null);
            } else if (responseCode == HttpsURLConnection.HTTP_OK) {
                callback.onResult(0, 0, buffer.toString());
            } else {
                callback.onResult(10001, responseCode, buffer.toString());
            }
        }
    }


    /**
     * Sends a registration cancellation to the server in the background.
     */
    private class CancelRegistrationTask extends AsyncTask<Void, Void, Integer> {
        String payload;
        StringBuilder buffer;
        ISdkCallback callback;

        CancelRegistrationTask(String qrData, StringBuilder b, ISdkCallback callback) {
            payload = ResponseParser.getOtp(qrData);
            // Only the OTP is sent as the payload; the URL goes through the shared static setter,
            // like AuthenticateTask.
            UAFServerConnector.setServerUrl(ResponseParser.getUrl(qrData));
            buffer = b;
            this.callback = callback;
        }

        @Override
        protected Integer doInBackground(Void... params) {
            int responseCode = HttpsURLConnection.HTTP_OK;
            if (serverConnector != null) {
                // The response body is appended to the shared buffer, which is read on the main
                // thread after the request finishes.
                responseCode = serverConnector.sendRequestForResponse(payload, buffer);
            } else {
                responseCode = (new MfaServerConnector(appContext)).setTimeoutMillis(httpTimeoutMillis).sendRequestForResponse(payload, buffer);
            }
            return responseCode;
        }

        @Override
        protected void onPostExecute(Integer responseCode) {
            super.onPostExecute(responseCode);

            // On failure the HTTP status itself becomes the detail code, next to whatever body was
            // buffered.
            if (responseCode == HttpsURLConnection.HTTP_OK) {
                callback.onResult(0, 0, buffer.toString());
            } else {
                callback.onResult(10001, responseCode, buffer.toString());
            }
        }
    }


    /**
     * Sends the registered accounts to the server in the background.
     */
    private class AccountListTask extends AsyncTask<Void, Void, Integer> {
        StringBuilder buffer;
        ISdkCallback callback;

        AccountListTask(StringBuilder b, ISdkCallback callback) {
            buffer = b;
            this.callback = callback;
        }

        @Override
        protected Integer doInBackground(Void... params) {
            int responseCode = HttpsURLConnection.HTTP_OK;
            if (serverConnector != null) {
                // Sends the accounts of all types; the license was already checked before the task
                // was scheduled, so the list call does not return null for that reason here.
                responseCode = serverConnector.sendBatchRequest(mfaGetRegisteredAccounts(), buffer);
            } else {
                responseCode = (new MfaServerConnector(appContext)).setTimeoutMillis(httpTimeoutMillis).sendBatchRequest(mfaGetRegisteredAccounts(), buffer);
            }
            return responseCode;
        }

        @Override
        protected void onPostExecute(Integer responseCode) {
            super.onPostExecute(responseCode);

            if (responseCode == HttpsURLConnection.HTTP_OK) {
                callback.onResult(0, 0, buffer.toString());
            } else {
                // Unlike the authenticate and cancel tasks, a failure gives null data rather than
                // the buffered body.
                callback.onResult(10001, responseCode, null);
            }
        }
    }


    /**
     * Queries the sign-in history of an account in the background.
     */
    private class SigninHistoryTask extends AsyncTask<Void, Void, Integer> {
        String userId;
        String serverUrl;
        StringBuilder buffer;
        ISdkCallback callback;

        SigninHistoryTask(JSONObject qrData, StringBuilder b, ISdkCallback callback) {
            // Both values come from the JSON text of the argument, so a null argument fails here
            // in the calling thread, before anything runs in the background.
            userId = ResponseParser.getUsername(qrData.toString());
            serverUrl = ResponseParser.getUrl(qrData.toString());
            buffer = b;
            this.callback = callback;
        }

        @Override
        protected Integer doInBackground(Void... params) {
            int responseCode = HttpsURLConnection.HTTP_OK;
            if (serverConnector != null) {
                // The user id and server URL go straight to the connector with the buffer for the
                // history response.
                responseCode = serverConnector.sendRequestWithResponse(userId, serverUrl, buffer);
            } else {
                responseCode = (new MfaServerConnector(appContext)).setTimeoutMillis(httpTimeoutMillis).sendRequestWithResponse(userId, serverUrl, buffer);
            }
            return responseCode;
        }

        @Override
        protected void onPostExecute(Integer responseCode) {
            super.onPostExecute(responseCode);

            if (responseCode == HttpsURLConnection.HTTP_OK) {
                callback.onResult(0, 0, buffer.toString());
            } else {
                callback.onResult(10001, responseCode, null);
            }
        }
    }


    /**
     * Returns true only when the active network reports itself connected; it fetches the
     * connectivity manager lazily if the constructor could not, and returns false when there is no
     * context at all.
     */
    private boolean isNetworkAvailable() {
        if (connectivityManager == null && appContext != null) {
            connectivityManager = (ConnectivityManager) appContext.getSystemService(Context.CONNECTIVITY_SERVICE);
        }

        if (connectivityManager != null) {
            NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();
            // A null NetworkInfo means no active network at all.
            return (networkInfo != null && networkInfo.isConnected());
        }
        return false;
    }
}
