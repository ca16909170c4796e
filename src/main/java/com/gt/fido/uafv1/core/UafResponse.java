/*
 * Wraps a UAF status code, a command-specific response payload and optional extensions, and
 * converts them to and from JSON. The payload's kind is not stored: parse and toJsonObject each
 * take a ClientCommand and use it to choose which class to build or cast to, so both must get the
 * same command. setStatus maps an internal status number to the stored code plus command and ASM
 * status names. getErrorCode maps the stored code back to an ErrorCode.
 */
package com.gt.fido.uafv1.core;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class UafResponse {
    /**
     * The code written to and read from JSON; setStatus may store a different number than the one
     * passed in.
     */
    private int statusCode;
    private final String statusCodeKey = "statusCode";
    /**
     * cmdStatus and asmStatus are set only by setStatus and are not written by toJsonObject.
     */
    private String cmdStatus;
    private String asmStatus;
    /**
     * Its runtime class must match the ClientCommand later passed to toJsonObject, or the cast
     * there fails and null is returned.
     */
    private Object responseData;
    private final String responseDataKey = "responseData";
    private ExtensionEntry[] exts;
    private final String extsKey = "exts";

    public UafResponse() {
    }

    public UafResponse(int statusCode, Object responseData, ExtensionEntry[] exts) {
        this.statusCode = statusCode;
        this.responseData = responseData;
        this.exts = exts;
    }

    /**
     * Fills this instance from JSON text, where statusCode is required and responseData and exts
     * are optional. Returns this on success, or null for null input or any JSON error.
     */
    public UafResponse parse(ClientCommand type, String responses) {
        if (responses == null) {
            return null;
        }
        try {
            JSONObject jo = new JSONObject(responses);
            statusCode = jo.getInt(statusCodeKey);
            // A missing or non-object responseData leaves responseData as it was, and the method
            // still returns this.
            JSONObject data = jo.optJSONObject(responseDataKey);
            JSONArray extsArray = jo.optJSONArray(extsKey);
            if (extsArray != null && extsArray.length() > 0) {
                exts = new ExtensionEntry[extsArray.length()];
                for (int i = 0; i < extsArray.length(); i++) {
                    exts[i] = new ExtensionEntry().fromJson(extsArray.getJSONObject(i));
                }
            }
            if (data != null) {
                // For example, type Register builds a RegisterData from the payload, while
                // Deregister sets responseData to null even when a payload is present.
                switch (type) {
                    case GetInfo:
                        responseData = new AuthenticatorInfoList().fromJson(data);
                        break;
                    case Register:
                        responseData = new RegisterData().fromJson(data);
                        break;
                    case Authenticate:
                        responseData = new AssertionData().fromJson(data);
                        break;
                    case Deregister:
                        responseData = null;
                        break;
                    case GetRegistrations:
                        responseData = new AppRegistrationList().fromJson(data);
                        break;
                    default:
                        break;
                }
                return this;
            } else {
                return this;
            }
        } catch (JSONException e) {
            e.printStackTrace();
            return null;
        }
    }

    public String getAsmStatus() {
        return asmStatus;
    }

    /**
     * Input numbers for setStatus: 0 to 4 have named cases there, and 5 to 7 are matched as
     * literals.
     */
    public interface StatusCode {
        short OK = 0;
        short UNKNOWN_ERROR = 1;
        short ACCESS_DENIED = 2;
        short USER_NOT_ENROLLED = 3;
        short CANNOT_RENDER = 4;
        short STATUS_0X09 = 0x09;
        short STATUS_0X0B = 0x0b;
        short STATUS_0X0E = 0x0e;
        short STATUS_0X0F = 0x0f;
        short STATUS_0X10 = 0x10;
        short STATUS_0X11 = 0x11;
    }

    /**
     * Casts responseData to the class that parse would build for the given command. A mismatched
     * type throws ClassCastException, which the broad catch turns into a null return.
     */
    public JSONObject toJsonObject(ClientCommand type) {
        try {
            JSONObject result = new JSONObject();
            result.put(statusCodeKey, statusCode);
            // With a null type the payload is left out, but the status code and exts are still
            // written.
            if (responseData != null && type != null) {
                JSONObject responseDataJson = new JSONObject();
                switch (type) {
                    case GetInfo:
                        responseDataJson = ((AuthenticatorInfoList) responseData).toJson();
                        break;
                    case Register:
                        responseDataJson = ((RegisterData) responseData).toJson();
                        break;
                    case Authenticate:
                        responseDataJson = ((AssertionData) responseData).toJson();
                        break;
                    case GetRegistrations:
                        responseDataJson = ((AppRegistrationList) responseData).toJson();
                        break;
                    // For Deregister or any other command, the empty JSONObject created above is
                    // written, so responseData appears as {}.
                    case Deregister:
                    default:
                        break;
                }
                result.put(responseDataKey, responseDataJson);
            }
            if (exts != null) {
                JSONArray extsJson = new JSONArray();
                for (ExtensionEntry el : exts) {
                    extsJson.put(el.toJson());
                }
                result.put(extsKey, extsJson);
            }
            return result;
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    public void setResponseData(Object responseData) {
        this.responseData = responseData;
    }

    /**
     * Maps each internal status to a stored code: 0 stays 0, 2 and 3 both store 2, and 5 stores 3.
     * The values 1, 4, 6, 7 and any other value store 1. The command status name keeps
     * distinctions that the stored code does not.
     */
    public void setStatus(short statusCode) {
        // The short is widened to int for the switch; for example, setStatus((short) 5) hits case
        // 5, stores 3 and sets the user-cancelled status names.
        switch ((int) statusCode) {
            case StatusCode.OK:
                this.statusCode = 0;
                cmdStatus = "UAF_CMD_STATUS_OK";
                asmStatus = "UAF_ASM_STATUS_OK";
                return;
            case StatusCode.UNKNOWN_ERROR:
                this.statusCode = StatusCode.UNKNOWN_ERROR;
                cmdStatus = "UAF_CMD_STATUS_ERR_UNKNOWN";
                asmStatus = "UAF_ASM_STATUS_ERROR";
                return;
            case StatusCode.ACCESS_DENIED:
                this.statusCode = 0x02;
                cmdStatus = "UAF_CMD_STATUS_ACCESS_DENIED";
                asmStatus = "UAF_ASM_STATUS_ACCESS_DENIED";
                return;
            case StatusCode.USER_NOT_ENROLLED:
                this.statusCode = 0x02;
                cmdStatus = "UAF_CMD_STATUS_USER_NOT_ENROLLED";
                asmStatus = "UAF_ASM_STATUS_ACCESS_DENIED";
                return;
            case StatusCode.CANNOT_RENDER:
                this.statusCode = StatusCode.UNKNOWN_ERROR;
                cmdStatus = "UAF_CMD_STATUS_CANNOT_RENDER_TRANSACTION_CONTENT";
                asmStatus = "UAF_ASM_STATUS_ERROR";
                return;
            case 5:
                this.statusCode = 0x03;
                cmdStatus = "UAF_CMD_STATUS_USER_CANCELLED";
                asmStatus = "UAF_ASM_STATUS_USER_CANCELLED";
                return;
            case 6:
                this.statusCode = StatusCode.UNKNOWN_ERROR;
                cmdStatus = "UAF_CMD_STATUS_CMD_NOT_SUPPORTED";
                asmStatus = "UAF_ASM_STATUS_ERROR";
                return;
            case 7:
                this.statusCode = StatusCode.UNKNOWN_ERROR;
                cmdStatus = "UAF_CMD_STATUS_ATTESTATION_NOT_SUPPORTED";
                asmStatus = "UAF_ASM_STATUS_ERROR";
                return;
            default:
                this.statusCode = StatusCode.UNKNOWN_ERROR;
                cmdStatus = "(UNKNOWN ERROR CODE)";
                asmStatus = "UAF_ASM_STATUS_ERROR";
                return;
        }
    }

    public String getCmdStatus() {
        return cmdStatus;
    }

    /**
     * A null from toJsonObject makes toString throw here, so this method also returns null.
     */
    public String toJsonString(ClientCommand type) {
        try {
            return toJsonObject(type).toString();
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Only stored code 0 gives NO_ERROR and only 3 gives USER_CANCELLED; every other value,
     * including 2 and 4 read by parse, gives UNKNOWN. For example, after setStatus(5) this returns
     * USER_CANCELLED.
     */
    public ErrorCode getErrorCode() {
        switch (statusCode) {
            case 0:
                return ErrorCode.NO_ERROR;
            case StatusCode.UNKNOWN_ERROR:
                return ErrorCode.UNKNOWN;
            case StatusCode.ACCESS_DENIED:
                return ErrorCode.UNKNOWN;
            case StatusCode.CANNOT_RENDER:
                return ErrorCode.UNKNOWN;
            case 0x03:
                return ErrorCode.USER_CANCELLED;

            default:
                return ErrorCode.UNKNOWN;
        }
    }

    public ExtensionEntry[] getExts() {
        return exts;
    }

    /**
     * Callers must cast the result according to the command used in parse, or to whatever was
     * passed to setResponseData.
     */
    public Object getResponseData() {
        return responseData;
    }

    public int getStatusCode() {
        return statusCode;
    }
}
