package com.talrelio.mfasdk;

/** Names of the codes that Mfa reports through ISdkCallback, for logs and debug messages. */
public class MfaResultCode {

    public static String getErrorLabel(int code) {
        switch (code) {
            case 0:
                return "SUCCESS";
            case -1:
                return "FAILED";
            case 10001:
                return "SERVER_ERROR";
            case 10002:
                return "CLIENT_ERROR";
            case 10003:
                return "CANCELED_OR_OTHER_ERROR";
            case 10007:
                return "UNTRUSTED_FACET_ID";
            case 10255:
                return "UAF_UNKNOWN_ERROR";
            case 10919:
                return "LICENSE_INVALID";
            case 11498:
                return "OTP_MISSING";
            case 12400:
                return "ACCOUNT_NOT_FOUND";
            case 12401:
                return "ACCOUNT_NOT_REGISTERED";
            case 13103:
                return "NETWORK_UNAVAILABLE";
            default:
                // Server statuses and HTTP codes arrive offset by 10000.
                return code > 10000 ? "SERVER_STATUS_" + (code - 10000) : "UNKNOWN_" + code;
        }
    }
}
