/*
 * Identifies a registered authenticator by the ASM component that serves it, its index in that ASM
 * and its AAID, and converts that identity to and from JSON. Only those three fields travel
 * through toJson and fromJson, so facets and key IDs are lost on a round trip. matches compares
 * just the component and the AAID.
 */
package com.gt.fido.uafv1.client;

import android.content.ComponentName;

import com.gt.fido.uafv1.core.AppKeyIds;

import org.json.JSONException;
import org.json.JSONObject;

public class AuthenticatorRecord {
    private final String ASM_COMPONENT_KEY = "asmComponent";
    private final String AUTH_INDEX_KEY = "authenticatorIndex";
    private final String AAID_KEY = "aaid";

    private ComponentName asmComponent;
    private int authenticatorIndex;

    public String getAaid() {
        return aaid;
    }

    private String aaid;
    private AppKeyIds[] facets;
    private String[] keyIds;

    public AuthenticatorRecord() {
    }

    /**
     * Shallow copy: the facets and keyIds arrays are shared with other, so changing an element in
     * one record shows in the other.
     */
    public AuthenticatorRecord(AuthenticatorRecord other) {
        this.asmComponent = other.getAsmComponent();
        this.authenticatorIndex = other.getAuthenticatorIndex();
        this.aaid = other.getAaid();
        this.facets = other.getFacets();
        this.keyIds = other.getKeyIds();
    }

    /**
     * Returns null when the string is not valid JSON or fromJson fails; otherwise returns this
     * same instance, now filled.
     */
    public AuthenticatorRecord fromJsonString(String jsonString) {
        try {
            return fromJson(new JSONObject(jsonString));
        } catch (Exception exception) {
            exception.printStackTrace();
        }
        return null;
    }

    /**
     * Fields are written into this instance one at a time, so a missing key partway through leaves
     * the earlier fields already overwritten while null is returned.
     */
    public AuthenticatorRecord fromJson(JSONObject json) {
        try {
            // unflattenFromString returns null for a string without the package/class slash, so
            // such input gives a null component here rather than an exception.
            this.asmComponent = ComponentName.unflattenFromString(json.getString(ASM_COMPONENT_KEY));
            this.authenticatorIndex = json.getInt(AUTH_INDEX_KEY);
            this.aaid = json.getString(AAID_KEY);
            return this;
        } catch (JSONException jsonException) {
            jsonException.printStackTrace();
        }
        return null;
    }

    public void setAuthenticatorIndex(int authenticatorIndex) {
        this.authenticatorIndex = authenticatorIndex;
    }

    public void setAsmComponent(ComponentName asmComponent) {
        this.asmComponent = asmComponent;
    }

    public void setFacets(AppKeyIds[] facets) {
        this.facets = facets;
    }

    public void setKeyIds(String[] keyIds) {
        this.keyIds = keyIds;
    }

    /**
     * The authenticator index is ignored, so two indexes under the same ASM and AAID match. Throws
     * NullPointerException when either component is null or this record has no AAID.
     */
    public boolean matches(AuthenticatorRecord other) {
        return (this.asmComponent.flattenToString().equals(other.getAsmComponent().flattenToString()))
                && (this.aaid.equals(other.getAaid()));
    }

    public void setAaid(String aaid) {
        this.aaid = aaid;
    }

    public AppKeyIds[] getFacets() {
        return this.facets;
    }

    public ComponentName getAsmComponent() {
        return this.asmComponent;
    }

    /**
     * Replaces any existing key list with a one-element array.
     */
    public void setSingleKeyId(String keyId) {
        this.keyIds = new String[]{keyId};
    }

    public int getAuthenticatorIndex() {
        return this.authenticatorIndex;
    }

    /**
     * Returns null rather than throwing when asmComponent or aaid is missing; the
     * NullPointerException is raised only to reach the shared catch.
     */
    public JSONObject toJson() {
        try {
            JSONObject json = new JSONObject();
            if (this.asmComponent != null) {
                json.put(ASM_COMPONENT_KEY,
                        this.asmComponent.flattenToString());
            } else {
                throw new NullPointerException("asmComponent is null");
            }

            json.put(AUTH_INDEX_KEY, this.authenticatorIndex);
            if (this.aaid != null) {
                json.put(AAID_KEY, this.aaid);
            } else {
                throw new NullPointerException("aaid is null");
            }

            return json;
        } catch (JSONException | NullPointerException exception) {
            exception.printStackTrace();
        }
        return null;
    }

    public String[] getKeyIds() {
        return this.keyIds;
    }
}
