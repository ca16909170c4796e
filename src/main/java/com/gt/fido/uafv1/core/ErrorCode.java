package com.gt.fido.uafv1.core;

/**
 * UAF client error codes, passed as a short in the "errorCode" extra.
 */
public enum ErrorCode {
    NO_ERROR((short) 0x00),
    USER_CANCELLED((short) 0x03),
    UNSUPPORTED_VERSION((short) 0x04),
    NO_SUITABLE_AUTHENTICATOR((short) 0x05),
    PROTOCOL_ERROR((short) 0x06),
    UNTRUSTED_FACET_ID((short) 0x07),
    UNKNOWN((short) 0xFF);

    private final short value;

    ErrorCode(short value) {
        this.value = value;
    }

    public short getValue() {
        return value;
    }

    /**
     * A value that no constant carries maps to UNKNOWN.
     */
    public static ErrorCode valueOf(short value) {
        for (ErrorCode code : values()) {
            if (code.value == value) {
                return code;
            }
        }
        return UNKNOWN;
    }
}
