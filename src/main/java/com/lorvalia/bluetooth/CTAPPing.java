package com.lorvalia.bluetooth;

/**
 * Ping frame: the reply echoes the payload.
 */
public class CTAPPing {
    private final byte[] data;

    public CTAPPing(byte[] data) {
        this.data = data == null ? new byte[0] : data.clone();
    }

    public byte[] makeResponse() {
        return data.clone();
    }
}
