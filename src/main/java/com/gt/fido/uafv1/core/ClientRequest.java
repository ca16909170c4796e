/*
 * Builds and parses a client request holding appID, challenge, facetID and a ChannelBinding
 * object, serialised as JSON and carried as UTF-8 text through Base64Utils' URL-safe encoding.
 * fromJsonString decodes the text and fills the fields. toString rebuilds the JSON from the fields
 * and encodes it. Both record the exact JSON text in rawJson.
 */
package com.gt.fido.uafv1.core;

import java.io.UnsupportedEncodingException;

import org.json.JSONException;
import org.json.JSONObject;

public class ClientRequest {
    private final String appIdKey = "appID";
    private final String challengeKey = "challenge";
    private final String facetIdKey = "facetID";
    private final String channelBindingKey = "channelBinding";

    private String appId;
    private ChallengeData challenge;
    private String facetId;
    private ChannelBinding channelBinding;
    private String rawJson;

    public ClientRequest() {
    }

    public ClientRequest(String appId, ChallengeData challenge, String facetId, String channelBinding) {
        this.appId = appId;
        this.challenge = challenge;
        this.facetId = facetId;
        // The binding arrives as JSON text and is parsed here. Malformed text leaves an empty
        // ChannelBinding instead of failing.
        this.channelBinding = new ChannelBinding().fromJsonString(channelBinding);
    }

    /**
     * All four keys are required, and channelBinding must be a JSON object. Any failure returns
     * null, but fields assigned before the failure keep their new values.
     */
    public ClientRequest fromJsonString(String base64Encoded) {
        ClientRequest cr = null;
        try {
            byte[] jsonBytes = Base64Utils.decodeBase64UrlSafe(base64Encoded);
            String json = new String(jsonBytes, FidoConstants.UTF8_CHARSET);
            JSONObject jo = new JSONObject(json);
            appId = jo.getString(appIdKey);
            challenge = new ChallengeData(jo.getString(challengeKey));
            facetId = jo.getString(facetIdKey);
            JSONObject jcb = jo.getJSONObject(channelBindingKey);
            channelBinding = new ChannelBinding().fromJson(jcb);
            // Set only after every field has parsed, and holds the decoded text exactly as
            // received.
            rawJson = json;
            cr = this;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return cr;
    }

    public String getAppId() {
        return appId;
    }

    public ChallengeData getChallenge() {
        return challenge;
    }

    public ChannelBinding getChannelBinding() {
        return channelBinding;
    }

    public String getRawJson() {
        return rawJson;
    }

    public String getFacetId() {
        return facetId;
    }

    public JSONObject toJson() {
        // Null fields are written as empty strings, or as an empty object for the binding, so all
        // four keys are always present.
        JSONObject jo = new JSONObject();
        try {
            jo.put(appIdKey, appId!=null?appId:"");
            jo.put(challengeKey, challenge!=null?challenge.toString():"");
            jo.put(facetIdKey, facetId!=null?facetId:"");
            jo.put(channelBindingKey, channelBinding!=null?channelBinding.toJson():new JSONObject());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return jo;
    }

    @Override
    public String toString() {
        String b = null;
        try {
            // Overwrites rawJson with the freshly built text, so getRawJson afterwards returns
            // what was encoded rather than what was last parsed.
            rawJson = Base64Utils.unescapeSlashes(toJson().toString());
            b = Base64Utils.encodeBase64UrlSafe(rawJson.getBytes(FidoConstants.UTF8_CHARSET));
        } catch (NullPointerException | UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        return b;
    }
}
