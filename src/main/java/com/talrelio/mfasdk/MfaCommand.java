package com.talrelio.mfasdk;

/** What an MFA push payload asks for (Mfa.mfaGetCommand). */
public enum MfaCommand {
    UNKNOWN,
    AUTH,
    REMOVE_CONFIRM,
    REMOVE,
    CANCEL_AUTH
}
