/*
 * Models an authentication request and validates it while parsing from JSON. fromJson first checks
 * that the header parses and that its operation is Auth. It then checks that the challenge is 8 to
 * 64 characters and that the policy parses, and finally reads the optional transaction array. The
 * first failure makes the whole call return null. toJson writes the same shape back and returns
 * null unless header, challenge and policy are all set.
 */
package com.gt.fido.uafv1.core;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/*
 * Authentication request JSON:
 * {
 *     "header": { ... "op": "Auth" ... },
 *     "challenge": String (8 to 64 characters),
 *     "policy": { ... },
 *     "transaction": [TransactionContent] (optional)
 * }
 */
public class AuthenticationRequest {
    private Policy policy;
    private final String policyKey = "policy";
    private AppId header;
    private final String headerKey = "header";
    private ChallengeData challenge;
    private final String challengeKey = "challenge";
    private TransactionContent[] transaction;
    private final String transactionKey = "transaction";

    public AuthenticationRequest() {
    }

    public AuthenticationRequest(AppId header, ChallengeData challenge, TransactionContent[] transaction, Policy policy) {
        this.header = header;
        this.challenge = challenge;
        this.transaction = transaction;
        this.policy = policy;
    }

    public ChallengeData getChallenge() {
        return challenge;
    }

    public AuthenticationRequest parse(String info) {
        try {
            return fromJson(new JSONObject(info));
        } catch (JSONException e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Fields are assigned as each check passes, so after a null return this instance may be partly
     * filled; callers should use only the returned reference.
     */
    public AuthenticationRequest fromJson(JSONObject jo) {
        try {
            JSONObject headerJson = jo.getJSONObject(headerKey);
            header = new AppId().fromJson(headerJson);
            if (header == null) {
                throw new FidoException("null header");
            } else if (header.getOperation() != Operation.Auth) {
                throw new FidoException("header.op type not match: " + header.getOperation());
            }

            String challengeJson = jo.getString(challengeKey);
            // A missing "challenge" key makes getString throw, and that exception is caught below;
            // this test rejects an empty string.
            if (challengeJson == null || challengeJson.isEmpty()) {
                throw new FidoException("null challenge");
            } else if (challengeJson.length() < 8 || challengeJson.length() > 64) {
                throw new FidoException("invalid challenge length: " + challengeJson.length());
            }
            challenge = new ChallengeData(challengeJson);

            JSONObject policyJson = jo.getJSONObject(policyKey);
            policy = new Policy().fromJson(policyJson);
            if (policy == null) {
                throw new FidoException("null policy");
            }

            // optJSONArray gives null when the key is absent or is not an array, so transactions
            // are optional. An empty array leaves transaction unset, which keeps toJson from
            // writing a "transaction" member.
            JSONArray txArray = jo.optJSONArray(transactionKey);
            if (txArray != null && txArray.length() > 0) {
                this.transaction = new TransactionContent[txArray.length()];
                for (int i = 0; i < txArray.length(); i++) {
                    this.transaction[i] = new TransactionContent().fromJson(txArray.getJSONObject(i));
                }
            }

            return this;
        } catch (JSONException | FidoException e) {
            e.printStackTrace();
            return null;
        }
    }

    public AppId getHeader() {
        return header;
    }

    public JSONObject toJson() {
        try {
            // A null here makes toString throw a NullPointerException internally, which it catches
            // and turns into null.
            if (header == null || challenge == null || policy == null) {
                return null;
            }
            JSONObject result = new JSONObject();
            result.put(headerKey, header.toJson());
            // The challenge is written as a plain string through ChallengeData.toString, matching
            // the string form that fromJson reads.
            result.put(challengeKey, challenge.toString());
            result.put(policyKey, policy.toJson());
            if (transaction != null) {
                JSONArray txArray = new JSONArray();
                for (TransactionContent el : this.transaction) {
                    txArray.put(el.toJson());
                }
                result.put(transactionKey, txArray);
            }
            return result;
        } catch (JSONException e) {
            e.printStackTrace();
            return null;
        }
    }

    public Policy getPolicy() {
        return policy;
    }

    public TransactionContent[] getTransactions() {
        return transaction;
    }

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
