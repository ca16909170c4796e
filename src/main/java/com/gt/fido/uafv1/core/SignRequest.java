/*
 * Holds the data for a sign operation: app ID, optional key IDs, the final challenge and optional
 * transactions, in the JSON shape described above. fromJson reads appID and finalChallenge as
 * required, and reads the two arrays only when their keys are present. toJson writes the arrays
 * back only when they are non-null. As with the other message classes, parse and fromJson fill
 * this instance and return it, or return null on any failure.
 */
package com.gt.fido.uafv1.core;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * SignRequest JSON:
 * {
 * "appID": String,
 * "keyIDs": [String],
 * "finalChallenge": String,
 * "transaction": [TransactionContent]
 * }
 */
public class SignRequest {
    private String appId;
    private String[] keyIds;
    private TransactionContent[] transaction;
    private String finalChallenge;
    private final String appIdKey = "appID";
    private final String keyIdsKey = "keyIDs";
    private final String finalChallengeKey = "finalChallenge";
    private final String transactionKey = "transaction";

    public SignRequest() {
    }

    /**
     * The arrays are stored as given, so later changes the caller makes to keyIds or transaction
     * show up here.
     */
    public SignRequest(String appId, String[] keyIds, String finalChallenge, TransactionContent[] transaction) {
        this.appId = appId;
        this.keyIds = keyIds;
        this.finalChallenge = finalChallenge;
        this.transaction = transaction;
    }

    public SignRequest parse(String message) {
        try {
            return fromJson(new JSONObject(message));
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * The catch takes any Exception, so every failure, including a null jo, becomes a null return.
     */
    public SignRequest fromJson(JSONObject jo) {
        try {
            appId = jo.getString(appIdKey);
            // has() lets keyIDs be absent. When present it must be an array of strings, and an
            // empty array gives a zero-length keyIds, which toJson writes back as [].
            if (jo.has(keyIdsKey)) {
                JSONArray keyIdsJArr = jo.getJSONArray(keyIdsKey);
                keyIds = new String[keyIdsJArr.length()];
                for (int i = 0; i < keyIdsJArr.length(); i++) {
                    keyIds[i] = keyIdsJArr.getString(i);
                }
            }
            finalChallenge = jo.getString(finalChallengeKey);
            // Unlike AuthenticationRequest, an empty transaction array here gives a zero-length
            // array rather than null, so toJson writes "transaction": [] back.
            if (jo.has(transactionKey)) {
                JSONArray txArray = jo.getJSONArray(transactionKey);
                this.transaction = new TransactionContent[txArray.length()];
                for (int i = 0; i < txArray.length(); i++) {
                    this.transaction[i] = new TransactionContent().fromJson(txArray.getJSONObject(i));
                }
            }
            return this;
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    public String getAppId() {
        return appId;
    }

    public String getFinalChallenge() {
        return finalChallenge;
    }

    public JSONObject toJson() {
        try {
            JSONObject result = new JSONObject();
            // A null appId or finalChallenge is not rejected here; JSONObject.put with a null
            // value removes the key, so that member is left out.
            result.put(appIdKey, appId);
            if (keyIds != null) {
                JSONArray keys = new JSONArray();
                for (String el : keyIds) {
                    keys.put(el);
                }
                result.put(keyIdsKey, keys);
            }
            result.put(finalChallengeKey, finalChallenge);
            if (transaction != null) {
                JSONArray tx = new JSONArray();
                for (TransactionContent el : transaction) {
                    tx.put(el.toJson());
                }
                result.put(transactionKey, tx);
            }
            return result;
        } catch (JSONException e) {
            e.printStackTrace();
            return null;
        }
    }

    public String[] getKeyIds() {
        return keyIds;
    }

    public TransactionContent[] getTransactions() {
        return transaction;
    }

    /**
     * toJson returns null only after a JSONException; that becomes a caught NullPointerException
     * here and a null result.
     */
    @Override
    public String toString() {
        try {
            return toJson().toString();
        } catch (NullPointerException e) {
            e.printStackTrace();
            return null;
        }
    }
}
