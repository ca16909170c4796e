package com.gt.fido.u2f;

/**
 * Result of one U2F request: the response to send when the user confirms presence (UPPosResp)
 * or refuses it (UPNegResp), and what the caller needs to show and record.
 */
public class FidoResult {
    public byte fidoCmd = 0;
    public int fidoRetCode = 0;
    public String appId = null;
    public String keyId = null;
    public boolean isUPRequired = false;
    public byte[] UPPosResp = null;
    public byte[] UPNegResp = null;

    public FidoResult u2f_createDefaultResult(int sw) {
        fidoRetCode = sw;
        isUPRequired = false;
        UPPosResp = new APDU().createResponse(null, sw);
        UPNegResp = new APDU().createResponse(null, sw);
        return this;
    }

    public FidoResult u2f_setPosResponse(byte[] data, int sw) {
        fidoRetCode = sw;
        UPPosResp = new APDU().createResponse(data, sw);
        return this;
    }
}
