/*
 * Carries four optional channel-binding strings (serverEndPoint, tlsServerCertificate, tlsUnique
 * and cid_pubkey) and converts them to and from JSON. Each field is read only when its key is
 * present and written only when it is non-null, so absent values stay absent on a round trip.
 * toString returns the JSON text with slash escapes removed.
 */
package com.gt.fido.uafv1.core;

import org.json.JSONException;
import org.json.JSONObject;

public class ChannelBinding {
    private final String serverEndPointKey = "serverEndPoint";
    private final String tlsServerCertificateKey = "tlsServerCertificate";
    private final String tlsUniqueKey = "tlsUnique";
    private final String cidPubkeyKey = "cid_pubkey";

    private String serverEndPoint;
    private String tlsServerCertificate;
    private String tlsUnique;
    private String cidPubkey;

    public ChannelBinding(){
    }

    public ChannelBinding(String serverEndPoint, String tlsServerCertificate, String tlsUnique, String cidPubkey) {
        this.serverEndPoint = serverEndPoint;
        this.tlsServerCertificate = tlsServerCertificate;
        this.tlsUnique = tlsUnique;
        this.cidPubkey = cidPubkey;
    }

    public ChannelBinding fromJsonString(String json) {
        // Starts as this, so malformed JSON still returns this instance with its fields unchanged
        // rather than null.
        ChannelBinding cb = this;
        try {
            JSONObject jo = new JSONObject(json);
            cb = fromJson(jo);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return cb;
    }

    public ChannelBinding fromJson(JSONObject jo) {
        try{
            // A key that is absent leaves its field untouched. A getString failure stops the
            // remaining reads and keeps the fields set before it, and the method still returns
            // this.
            if(jo.has(serverEndPointKey)){
                serverEndPoint = jo.getString(serverEndPointKey);
            }
            if(jo.has(tlsServerCertificateKey)){
                tlsServerCertificate = jo.getString(tlsServerCertificateKey);
            }
            if(jo.has(tlsUniqueKey)){
                tlsUnique = jo.getString(tlsUniqueKey);
            }
            if(jo.has(cidPubkeyKey)){
                cidPubkey = jo.getString(cidPubkeyKey);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return this;
    }

    public JSONObject toJson() {
        // Null fields are skipped, so an all-null binding yields an empty object.
        JSONObject cb = new JSONObject();
        try {
            if(serverEndPoint != null){
                cb.put(serverEndPointKey, serverEndPoint);
            }
            if(tlsServerCertificate != null){
                cb.put(tlsServerCertificateKey, tlsServerCertificate);
            }
            if(tlsUnique != null){
                cb.put(tlsUniqueKey, tlsUnique);
            }
            if(cidPubkey != null){
                cb.put(cidPubkeyKey, cidPubkey);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return cb;
    }

    @Override
    public String toString() {
        String cb = null;
        try {
            cb = toJson().toString();
            // Any "\/" escapes the JSON writer emitted become plain slashes. The result is null
            // only if toJson throws NullPointerException.
            cb = Base64Utils.unescapeSlashes(cb);
        }catch(NullPointerException e){
            e.printStackTrace();
        }
        return cb;
    }

}
