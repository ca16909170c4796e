/*
 * Builds and parses the JSON requests named by ClientCommand: GetInfo, GetRegistrations, Register,
 * Authenticate and Deregister. Each build method sets the fields, always uses version 1.0, and
 * renders a JSONObject into json, which toString turns into text. parse works the other way: it
 * reads requestType first and uses it to decide which fields to read and which args type to build.
 * An instance is reused in place. Each build or parse overwrites the earlier state and returns
 * this; a failed parse returns null instead.
 */
package com.gt.fido.uafv1.core;

import org.json.JSONException;
import org.json.JSONObject;

public class AsmRequest {
    private ClientCommand requestType;
    private Version asmVersion;
    private byte authenticatorIndex;
    /**
     * Holds RegisterArgs, SignRequest or KeyReference depending on requestType; GetInfo and
     * GetRegistrations do not set it, so it keeps any value left by earlier use.
     */
    private Object args;
    private ExtensionEntry[] authenticators;

    /**
     * Rendered request; null after a failed build, in which case toString returns null.
     */
    private JSONObject json;

    public AsmRequest() {

    }

    /**
     * Writes the index but no args key, matching the GetRegistrations case in parse.
     */
    public AsmRequest buildGetRegistrations(byte authenticatorIndex) {
        requestType = ClientCommand.GetRegistrations;
        this.asmVersion = new Version(1, 0);
        this.authenticatorIndex = authenticatorIndex;

        try {
            json = new JSONObject();
            json.put("requestType", requestType.toString());
            json.put("asmVersion", this.asmVersion.getJSONObject());
            json.put("authenticatorIndex", authenticatorIndex);
        } catch (JSONException e) {
            e.printStackTrace();

            json = null;
        }

        return this;
    }

    public AsmRequest buildRegister(byte authenticatorIndex,
                                    RegisterArgs args) {
        requestType = ClientCommand.Register;
        this.asmVersion = new Version(1, 0);
        this.authenticatorIndex = authenticatorIndex;
        this.args = args;

        try {
            json = new JSONObject();
            json.put("requestType", requestType.toString());
            json.put("asmVersion", this.asmVersion.getJSONObject());
            json.put("authenticatorIndex", authenticatorIndex);
            // args must be non-null; a null args throws NullPointerException, which the
            // JSONException handler does not catch.
            json.put("args", args.toJson());
        } catch (JSONException e) {
            e.printStackTrace();
            json = null;
        }

        return this;
    }

    public AsmRequest buildAuthenticate(byte authenticatorIndex,
                                        SignRequest args) {
        requestType = ClientCommand.Authenticate;
        this.asmVersion = new Version(1, 0);
        this.authenticatorIndex = authenticatorIndex;
        this.args = args;

        try {
            json = new JSONObject();
            json.put("requestType", requestType.toString());
            json.put("asmVersion", this.asmVersion.getJSONObject());
            json.put("authenticatorIndex", authenticatorIndex);
            json.put("args", args.toJson());
        } catch (JSONException e) {
            e.printStackTrace();

            json = null;
        }

        return this;
    }

    public AsmRequest buildDeregister(byte authenticatorIndex,
                                      KeyReference args) {
        requestType = ClientCommand.Deregister;
        this.asmVersion = new Version(1, 0);
        this.authenticatorIndex = authenticatorIndex;
        this.args = args;

        try {
            json = new JSONObject();
            json.put("requestType", requestType.toString());
            json.put("asmVersion", this.asmVersion.getJSONObject());
            json.put("authenticatorIndex", authenticatorIndex);
            json.put("args", args.toJson());
        } catch (JSONException e) {
            e.printStackTrace();
            json = null;
        }

        return this;
    }

    /**
     * Keeps the parsed object in json so toString reproduces the input; parse(JSONObject) leaves
     * json untouched.
     */
    public AsmRequest parse(String source) {
        try {
            json = new JSONObject(source);

            return parse(json);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return null;
    }

    public AsmRequest parse(JSONObject obj) {
        try {
            // An unknown requestType name makes valueOf throw IllegalArgumentException, which is
            // caught below so parse returns null; fields already set stay changed.
            this.requestType = ClientCommand.valueOf(obj
                    .getString("requestType"));
            JSONObject v = obj.getJSONObject("asmVersion");
            this.asmVersion = new Version().parse(v);

            // GetInfo carries no authenticatorIndex; every other type must have one, or getInt
            // throws and parse returns null.
            if (this.requestType != ClientCommand.GetInfo) {
                // Narrowed to a byte, so values above 127 wrap: 200 becomes -56.
                this.authenticatorIndex = (byte) obj.getInt("authenticatorIndex");
            }

            JSONObject argsObj = null;
            switch (this.requestType) {
                case GetInfo:
                    break;
                case Register:
                    argsObj = obj.getJSONObject("args");
                    this.args = new RegisterArgs().fromJson(argsObj);
                    break;
                case Authenticate:
                    argsObj = obj.getJSONObject("args");
                    this.args = new SignRequest().fromJson(argsObj);
                    break;
                case Deregister:
                    argsObj = obj.getJSONObject("args");
                    this.args = new KeyReference().fromJson(argsObj);
                    break;
                case GetRegistrations:
                default:
                    break;
            }

        } catch (Exception e) {
            e.printStackTrace();

            return null;
        }

        return this;
    }

    public Object getArgs() {
        return args;
    }

    public Version getAsmVersion() {
        return asmVersion;
    }

    public byte getAuthenticatorIndex() {
        return authenticatorIndex;
    }

    public ExtensionEntry[] getAuthenticators() {
        return authenticators;
    }

    /**
     * Only requestType and asmVersion are written; authenticatorIndex keeps its earlier value.
     */
    public AsmRequest buildGetInfo() {
        requestType = ClientCommand.GetInfo;
        this.asmVersion = new Version(1, 0);

        try {
            json = new JSONObject();
            json.put("requestType", requestType.toString());
            json.put("asmVersion", this.asmVersion.getJSONObject());
        } catch (JSONException e) {
            e.printStackTrace();
            json = null;
        }

        return this;
    }

    public ClientCommand getRequestType() {
        return requestType;
    }

    @Override
    public String toString() {
        try {
            // A null json raises NullPointerException, which is caught so the method returns null.
            return Base64Utils.unescapeSlashes(json.toString());
        } catch (NullPointerException e) {
            e.printStackTrace();
        }

        return null;
    }
}
