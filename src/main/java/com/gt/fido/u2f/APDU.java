package com.gt.fido.u2f;

/**
 * U2F raw message APDU (extended length encoding):
 * CLA INS P1 P2 [00 Lc1 Lc2 data] [Le], where Le is 2 bytes after data, or 00 Le1 Le2 without data.
 */
public class APDU {
    public byte CLA;
    public byte INS;
    public byte P1;
    public byte P2;
    public int Lc = 0;
    public byte[] mData = new byte[0];

    public APDU parseRequest(byte[] apdu) {
        if (apdu == null || apdu.length < 4) return null;

        CLA = apdu[0];
        INS = apdu[1];
        P1 = apdu[2];
        P2 = apdu[3];
        Lc = 0;
        mData = new byte[0];

        final int rest = apdu.length - 4;
        if (rest == 0) return this;              // no data, no Le
        if (apdu[4] != 0x00) return null;        // only extended length encoding
        if (rest == 3) return this;              // 00 Le1 Le2: no data

        if (rest < 3) return null;
        Lc = ((apdu[5] & 0xff) << 8) | (apdu[6] & 0xff);
        if (Lc == 0) return null;
        final int afterData = rest - 3 - Lc;
        if (afterData != 0 && afterData != 2) return null;  // data, then optional Le1 Le2

        mData = new byte[Lc];
        System.arraycopy(apdu, 7, mData, 0, Lc);
        return this;
    }

    public byte[] createResponse(byte[] data, int sw) {
        final int len = data == null ? 0 : data.length;
        final byte[] resp = new byte[len + 2];
        if (len > 0) System.arraycopy(data, 0, resp, 0, len);
        resp[len] = (byte) (sw >> 8);
        resp[len + 1] = (byte) sw;
        return resp;
    }

    public byte[] createUserCancelResponse() {
        return createResponse(null, U2FProcessor.SW_CONDITIONS_NOT_SATISFIED);
    }
}
