package com.lorvalia.bluetooth;

/**
 * KeepAlive frame sent to the host while a connection is open; its payload is the status
 * "processing" (0x01).
 */
public class CTAPKeepAlive {
    private static final byte STATUS_PROCESSING = 0x01;

    public byte[] makeResponse() {
        return new byte[] { STATUS_PROCESSING };
    }
}
