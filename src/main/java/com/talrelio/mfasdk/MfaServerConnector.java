/*
 * Sends the FIDO/MFA JSON requests over HTTP for registration, authentication, deregistration,
 * cancellation, history and push polling. Each request method returns the HTTP status and fills
 * the caller's StringBuilder with the reply body. Most calls build their URL from the shared
 * static UAFServerConnector.mServerUrl; sendRequest and sendRequestWithResponse take the server
 * URL as an argument, and sendBatchRequest uses the urls of the accounts it is given. The setters
 * store provider, registration and extra values that later requests read, and authreq keeps the
 * username that authresp sends, so calls must follow that order on one instance. Each request
 * method catches its own exceptions and returns UNEXPECT_ERROR unless the HTTP call had already
 * produced a code.
 */
package com.talrelio.mfasdk;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.provider.Settings;
import android.util.Log;

import com.gt.common.MyHttpClient;
import com.gt.fido.uafv1.core.FidoException;
import com.gt.fido.uafv1.core.GetUAFRequest;
import com.gt.fido.uafv1.core.Operation;
import com.gt.fido.uafv1.core.SendUAFResponse;
import com.gt.fido.uafv1.core.ServerResponse;
import com.gt.rpclientsdk.UAFServerConnector;

import java.util.ArrayList;
import java.util.Iterator;

import org.json.JSONException;
import org.json.JSONObject;

public class MfaServerConnector extends UafRequestSender {

    /**
     * license, fcmToken and otp are set by setRegParams or setRegParamsWithExtra and sent only by
     * regreq.
     */
    private String license;
    private String fcmToken;
    /**
     * Sent by authreq, authresp and sendRequestWithFlag.
     */
    private String providerId;
    private String otp;
    private int timeoutMillis;
    /**
     * Written by authreq and read by authresp, so authreq must run first on the same instance.
     */
    private String userName;
    private final int retryDelayMillis = 500;
    /**
     * Used at construction and whenever setTimeoutMillis receives a value of zero or less.
     */
    private final int defaultTimeoutMillis = 5000; //ms
    /**
     * Set by setServerResponse and read by getServerResponseField.
     */
    private ServerResponse serverResponse;
    /**
     * Merged into the context of authresp and regresp. Each setter replaces it, possibly with
     * null.
     */
    private JSONObject extraParams;

    public MfaServerConnector(Context context) {
        // Every request starts with the 5000 ms default until setTimeoutMillis changes it.
        this.timeoutMillis = defaultTimeoutMillis;
        this.context = context;
    }

    /**
     * Android context used for the HTTP client, ANDROID_ID, package info and shared preferences.
     */
    private Context context;

    /**
     * Sends a GET that acknowledges a push. The reply body is only logged, never returned.
     */
    @Override
    public int sendRequest(String serverUrl, String payload) {
        int httpCode = UNEXPECT_ERROR;
        try {
            // A missing URL throws into the catch, so the method returns UNEXPECT_ERROR without
            // sending anything.
            if ((serverUrl == null) || serverUrl.isEmpty()) {
                throw new FidoException("Server URL not set!");
            }
            // The payload becomes the last path segment: payload "abc" gives serverUrl +
            // "/api/fido/auth/received_push/abc".
            String url = serverUrl + "/api/fido/auth/received_push" + "/" + payload;

            StringBuilder response = new StringBuilder();

            MyHttpClient httpClient = new MyHttpClient(context);
            httpCode = httpClient.setTimeoutMillis(this.timeoutMillis).setContentType("application/json")
                    .doGet(url, null, null, response);

            Log.v("MfaServerConnector", "[PUSH ACK] httpCode = "+httpCode +", response = "+response.toString());

        } catch (Exception e) {
            e.printStackTrace();
        }
        return httpCode;
    }

    /**
     * POSTs the username, this device's id and a fixed count of 10 to serverUrl's history endpoint
     * and leaves the reply in response.
     */
    @Override
    public int sendRequestWithResponse(String username, String serverUrl, StringBuilder response) {
        int httpCode = UNEXPECT_ERROR;
        try {
            JSONObject reqObj = new JSONObject();
            reqObj.put("username", username);
            reqObj.put("deviceId", getDeviceId());
            reqObj.put("count", 10);

            String url = serverUrl + "/api/fido/history";

            byte[] sendData = reqObj.toString().getBytes("UTF-8");
            MyHttpClient httpClient = new MyHttpClient(context);

            httpCode = httpClient.setTimeoutMillis(this.timeoutMillis).setContentType("application/json")
                    .doPost(url, sendData, null, response);

            if (response.length() > 0) {
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return httpCode;
    }

    /**
     * Cancels a pending registration by sending the otp given in payload.
     */
    @Override
    public int sendRequestForResponse(String payload, StringBuilder response) {
        int httpCode = UNEXPECT_ERROR;
        try {
            if ((UAFServerConnector.mServerUrl == null) || UAFServerConnector.mServerUrl.isEmpty()) {
                throw new FidoException("Server URL not set!");
            }

            if ((payload == null) || payload.isEmpty()) {
                throw new FidoException("otp could not be null for authcancel");
            }

            JSONObject reqBody = new JSONObject();
            reqBody.put("otp", payload);
            String url = UAFServerConnector.mServerUrl + "/api/fido/reg/cancel";
            mSentData = reqBody.toString();
            byte[] sendData = mSentData.getBytes("UTF-8");

            MyHttpClient httpClient = new MyHttpClient(context);
            httpCode = httpClient.setTimeoutMillis(this.timeoutMillis).setContentType("application/json")
                    .doPost(url, sendData, null, response);

        } catch (Exception e) {
            e.printStackTrace();
        }
        return httpCode;
    }


    /**
     * Cancels an authentication for the username in payload and sends isNoUser as "nouser".
     */
    @Override
    public int sendRequestWithFlag(String payload, boolean isNoUser, StringBuilder response) {
        int httpCode = UNEXPECT_ERROR;
        try {
            if ((UAFServerConnector.mServerUrl == null) || UAFServerConnector.mServerUrl.isEmpty()) {
                throw new FidoException("Server URL not set!");
            }
            if ((payload == null) || payload.isEmpty()) {
                throw new FidoException("userName could not be null for authcancel");
            }

            JSONObject reqBody = new JSONObject();
            reqBody.put("username", payload);
            reqBody.put("deviceId", getDeviceId());
            // Under org.json, putting a null value removes the key, so a null providerId is simply
            // left out of the body.
            reqBody.put("providerId", providerId);
            reqBody.put("nouser", isNoUser);
            String url = UAFServerConnector.mServerUrl + "/api/fido/auth/cancel";
            mSentData = reqBody.toString();
            byte[] sendData = mSentData.getBytes("UTF-8");

            MyHttpClient httpClient = new MyHttpClient(context);
            httpCode = httpClient.setTimeoutMillis(this.timeoutMillis).setContentType("application/json")
                    .doPost(url, sendData, null, response);

        } catch (Exception e) {
            e.printStackTrace();
        }
        return httpCode;
    }

    /**
     * Polls each distinct account server for a pending push and stops at the first one whose reply
     * carries non-empty "data". Returns UNEXPECT_ERROR at once for a null or empty list.
     */
    @Override
    public int sendBatchRequest(ArrayList<JSONObject> accountList, StringBuilder response) {
        int httpCode = UNEXPECT_ERROR;
        if (accountList == null || accountList.isEmpty()) {
            return httpCode;
        }
        try {
            ArrayList<String> urlList;
            urlList = new ArrayList<>();
            // Merge request account list according to url
            for (JSONObject account : accountList) {
                boolean urlExist = false;
                for (String url : urlList) {
                    // For accounts with urls A, B, A the list becomes [A, B], keeping the order
                    // first seen. An account without "url" throws and ends the whole batch with
                    // UNEXPECT_ERROR.
                    if (url.equals(account.getString("url"))) {
                        urlExist = true;
                        break;
                    }
                }
                if (!urlExist) {
                    urlList.add(account.getString("url"));
                }
            }

            // One body holding only the device id is sent to every server.
            JSONObject reqBody = new JSONObject();
            reqBody.put("deviceId", getDeviceId());
            mSentData = reqBody.toString();
            byte[] sendData = mSentData.getBytes("UTF-8");

            for (String url : urlList) {
                // Changes only the loop variable; urlList keeps the base urls.
                url += "/api/fido/auth/get_push";
                StringBuilder resp = new StringBuilder();
                MyHttpClient httpClient = new MyHttpClient(context);
                // Overwritten on each pass, so the code returned belongs to the last server
                // contacted.
                httpCode = httpClient.setTimeoutMillis(this.timeoutMillis).setContentType("application/json")
                        .doPost(url, sendData, null, resp);

                if (resp.length() > 0) {
                    // Cleared for every non-empty reply, so response holds either the data of the
                    // server that ended the loop or nothing.
                    response.setLength(0);
                    // A cheap substring check before parsing. Non-JSON text that contains "data"
                    // makes the parse throw, which ends the loop through the catch.
                    if (resp.toString().contains("data")) {
                        String res = new JSONObject(resp.toString()).optString("data", "");
                        if (res.length() != 0) {
                            response.append(res);
                            // Servers later in the list are not contacted once one returns data.
                            break;
                        }
                    }
                }
            }
            if (response.length() > 0) {
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return httpCode;
    }

    public MfaServerConnector setTimeoutMillis(int timeoutMillis) {
        // For example, 0 or -1 resets the timeout to 5000 ms.
        this.timeoutMillis = (timeoutMillis > 0 ? timeoutMillis : defaultTimeoutMillis);
        return this;
    }

    public MfaServerConnector setProvider(String provider) {
        // Passing null as extra clears any extra parameters set earlier. Because every setter
        // replaces extraParams, the last setter called decides them.
        return setProviderAndExtra(provider, null);
    }

    public MfaServerConnector setRegParams(String otp, String license, String fcmToken) {
        return setRegParamsWithExtra(otp, license, fcmToken, null);
    }

    public MfaServerConnector setRegParamsWithExtra(String otp, String license, String fcmToken, JSONObject extra) {
        this.otp = otp;
        this.license = license;
        this.fcmToken = fcmToken;
        this.extraParams = extra;
        return this;
    }

    public MfaServerConnector setProviderAndExtra(String provider, JSONObject extra) {
        this.providerId = provider;
        this.extraParams = extra;
        return this;
    }

    /**
     * Returns this app's versionName. regresp relies on it, and a failure there stops the request
     * before it is sent.
     */
    public String getAppVersion() throws PackageManager.NameNotFoundException {
        PackageManager manager = context.getPackageManager();
        PackageInfo info = manager.getPackageInfo(
                context.getPackageName(), 0
        );

        return info.versionName;
    }

    @Override
    public int authreq(String username, String transaction, StringBuilder response) {
        int httpCode = UNEXPECT_ERROR;
        try {
            if ((UAFServerConnector.mServerUrl == null) || UAFServerConnector.mServerUrl.isEmpty()) {
                throw new FidoException("Server URL not set!");
            }
            JSONObject reqBody = new JSONObject();
            if (username == null) {
                throw new FidoException("User name could not be null");
            }
            // Remembered so that authresp can send the same username.
            this.userName = username;
            reqBody.put("username", username);
            reqBody.put("deviceId", getDeviceId());
            reqBody.put("providerId", providerId);

            if (transaction != null) {
                reqBody.put("transaction", transaction);
            }

            String url = UAFServerConnector.mServerUrl + "/api/fido/auth/request";

            mSentData = reqBody.toString();

            Log.d("DefaultServerConnector", "authreq SentData = "+mSentData);
            byte[] sendData = mSentData.getBytes("UTF-8");

            MyHttpClient httpClient = new MyHttpClient(this.context);
            httpCode = httpClient.setTimeoutMillis(this.timeoutMillis).setContentType("application/json")
                    .doPost(url, sendData, null, response);
        } catch (Exception e) {
            e.printStackTrace();
        }

        return httpCode;
    }

    @Override
    public int authresp(SendUAFResponse sendData, StringBuilder response) {
        int httpCode = UNEXPECT_ERROR;
        try {
            if ((UAFServerConnector.mServerUrl == null) || UAFServerConnector.mServerUrl.isEmpty()) {
                throw new FidoException("Server URL not set!");
            }

            String url = UAFServerConnector.mServerUrl + "/api/fido/auth/response";

            // This local variable shadows the field: inside this method "context" is the JSON
            // context and "this.context" is the Android one.
            JSONObject context = sendData.getContext();
            if (context == null) {
                context = new JSONObject();
            }
            context.put("username", this.userName);
            context.put("deviceId", getDeviceId());
            context.put("providerId", providerId);

            // Extras are merged after the fixed keys, so an extra named "username" replaces the
            // value above. putOpt skips null values.
            if (this.extraParams != null) {
                for (Iterator<String> i = this.extraParams.keys(); i.hasNext(); ) {
                    String key = i.next();
                    try {
                        context.putOpt(key, this.extraParams.get(key));
                    } catch (JSONException ignored) {
                    }
                }
            }

            Log.d("DefaultServerConnector", "Full AuthResp:" + context);

            // The merged context must be set before toString so that the posted body includes it.
            sendData.setContext(context);

            this.mSentData = sendData.toString();
            byte[] sendContent = mSentData.getBytes("UTF-8");

            MyHttpClient httpClient = new MyHttpClient(this.context);
            httpCode = httpClient.setTimeoutMillis(this.timeoutMillis).setContentType("application/json")
                    .doPost(url, sendContent, null, response);
        } catch (Exception e) {
            e.printStackTrace();
        }

        return httpCode;
    }


    /**
     * Posts to the same dereg endpoint as dereg, but the body is a GetUAFRequest built with
     * Operation.Dereg from the username alone.
     */
    public int requestDereg(String username, StringBuilder response) {
        int httpCode = UNEXPECT_ERROR;
        try {
            if ((UAFServerConnector.mServerUrl == null) || UAFServerConnector.mServerUrl.isEmpty()) {
                throw new FidoException("Server URL not set!");
            }

            JSONObject params = new JSONObject();
            params.put("username", username);

            GetUAFRequest deregRequest = new GetUAFRequest(Operation.Dereg, params);

            String url = UAFServerConnector.mServerUrl + "/api/fido/dereg/request";

            this.mSentData = deregRequest.toString();
            byte[] content = mSentData.getBytes("UTF-8");

            MyHttpClient httpClient = new MyHttpClient(this.context);
            httpCode = httpClient.setTimeoutMillis(this.timeoutMillis).setContentType("application/json")
                    .doPost(url, content, null, response);

        } catch (Exception e) {
            e.printStackTrace();
        }
        return httpCode;
    }

    public String getDeviceId() {
        // The ANDROID_ID string, sent as deviceId in most request bodies.
        return Settings.Secure.getString(this.context.getContentResolver(), Settings.Secure.ANDROID_ID);
    }

    public String getDeviceModel() {
        String manufacturer = Build.MANUFACTURER;
        String model = Build.MODEL;
        // For example, manufacturer "M" and model "X1" give "M X1".
        return manufacturer + " " + model;
    }

    public String getOsVersion() {
        // The SDK level, not the release name: level 34 gives "Android 34".
        return "Android " + Build.VERSION.SDK_INT;
    }

    @Override
    public int dereg(String payload, String keyID, String aaid, StringBuilder response) {
        int httpCode = UNEXPECT_ERROR;
        try {
            if ((UAFServerConnector.mServerUrl == null) || UAFServerConnector.mServerUrl.isEmpty()) {
                throw new FidoException("Server URL not set!");
            }

            if ((payload == null)) {
                throw new FidoException("userName could not be null for deregistration");
            }
            JSONObject reqBody = new JSONObject();
            reqBody.put("username", payload); // Here payload stand for UserName.
            reqBody.put("deviceId", getDeviceId());
            String url = UAFServerConnector.mServerUrl + "/api/fido/dereg/request";
            mSentData = reqBody.toString();
            byte[] sendData = mSentData.getBytes("UTF-8");

            MyHttpClient httpClient = new MyHttpClient(context);
            httpCode = httpClient.setTimeoutMillis(this.timeoutMillis).setContentType("application/json")
                    .doPost(url, sendData, null, response);

        } catch (Exception e) {
            e.printStackTrace();
        }
        return httpCode;
    }

    @Override
    public void setServerResponse(ServerResponse serverResponse) {
        this.serverResponse = serverResponse;
    }

    @Override
    public String getServerResponseField(String field) {
        String token = null;
        if ("username".equals(field)) {
            token = serverResponse.getExtraInfo()[0].userName;
        }
        if ("aaid".equals(field)) {
            token = serverResponse.getExtraInfo()[0].aaid;
        }
        if ("keyID".equals(field)) {
            token = serverResponse.getExtraInfo()[0].keyID;
        }
        return token;
    }


    @Override
    public int regreq(String payload, StringBuilder response) {
        int httpCode = UNEXPECT_ERROR;
        try {
            if ((UAFServerConnector.mServerUrl == null) || UAFServerConnector.mServerUrl.isEmpty()) {
                throw new FidoException("Server URL not set!");
            }

            String url = UAFServerConnector.mServerUrl + "/api/fido/reg/request";

            Log.v("DefSvrCon", "url = "+url);
            JSONObject reqBody = new JSONObject();
            reqBody.put("username", payload); // Here payload stand for UserName.
            reqBody.put("otp", otp);
            reqBody.put("deviceId", getDeviceId());
            reqBody.put("fcmToken", fcmToken);
            reqBody.put("license", license);

            mSentData = reqBody.toString();
            byte[] sendData = mSentData.getBytes("UTF-8");

            MyHttpClient httpClient = new MyHttpClient(context);

            httpCode = httpClient.setTimeoutMillis(this.timeoutMillis).setContentType("application/json")
                    .doPost(url, sendData, null, response);

        } catch (Exception e) {
            e.printStackTrace();
        }

        return httpCode;
    }

    @Override
    public int regresp(SendUAFResponse sendData, StringBuilder response) {
        int httpCode = UNEXPECT_ERROR;
        try {
            if ((UAFServerConnector.mServerUrl == null) || UAFServerConnector.mServerUrl.isEmpty()) {
                throw new FidoException("Server URL not set!");
            }

            String url = UAFServerConnector.mServerUrl + "/api/fido/reg/response";

            JSONObject context = sendData.getContext();
            if (context == null) {
                context = new JSONObject();
            }
            context.put("deviceId", getDeviceId());
            context.put("deviceModel", getDeviceModel());
            context.put("deviceOS", getOsVersion());
            // If the package lookup throws, the request is never sent and UNEXPECT_ERROR is
            // returned.
            context.put("appVer", getAppVersion());
            if (this.context != null) {
                context.put("appIdentity", this.context.getPackageName());
            }

            // Same merge as in authresp: extras are added last, override earlier keys and skip
            // null values.
            if (this.extraParams != null) {
                for (Iterator<String> i = this.extraParams.keys(); i.hasNext(); ) {
                    String key = i.next();
                    try {
                        context.putOpt(key, this.extraParams.get(key));
                    } catch (JSONException ignored) {
                    }
                }
            }

            Log.d("DefaultServerConnector", "Full RegResp:" + context);

            sendData.setContext(context);

            this.mSentData = sendData.toString();
            byte[] sendContent = mSentData.getBytes("UTF-8");

            MyHttpClient httpClient = new MyHttpClient(this.context);
            httpCode = httpClient.setTimeoutMillis(this.timeoutMillis).setContentType("application/json")
                    .doPost(url, sendContent, null, response);

            if (httpCode == 200) {
                // Reads "userName" from the merged context. If that key is missing, getString
                // throws after the request succeeded, so 200 is still returned but nothing is
                // saved.
                String username = sendData.getContext().getString("userName");
                String serverUrl = UAFServerConnector.mServerUrl;
                String webAppName = ResponseParser.getWebAppName(response.toString());
                String companyName = ResponseParser.getCompanyName(response.toString());
                String companyLogo = ResponseParser.getCompanyLogo(response.toString());
                // 2 when the context has "gtid", otherwise 1. These are the only two values
                // saveAccount accepts.
                int userType = context.has("gtid") ? 2 : 1;

                JSONObject regInfoJson = new JSONObject();
                regInfoJson.put("username", username);
                regInfoJson.put("url", serverUrl);
                regInfoJson.put("webAppName", webAppName);
                regInfoJson.put("companyName", companyName);
                regInfoJson.put("companyLogo", companyLogo);
                regInfoJson.put("userType", userType);

                // Replaces any earlier "regInfo" entry, so only the latest successful registration
                // is kept. apply writes it asynchronously.
                this.context.getSharedPreferences("mfa_pref", Context.MODE_PRIVATE).edit()
                        .putString("regInfo", regInfoJson.toString()).apply();
            }


        } catch (Exception e) {
            e.printStackTrace();
        }

        return httpCode;
    }


}
