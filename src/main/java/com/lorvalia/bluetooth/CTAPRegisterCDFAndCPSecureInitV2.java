/*
 * Handles the first step of the V2 CDF and CP registration: the host sends a CBOR map whose key 1
 * holds a public key, and the reply carries a challenge under key 1 of a CBOR map. makeResponse
 * uses the same scheme as the other commands, a single status byte on failure and the CBOR integer
 * 0 plus the map on success. Unlike the other parsers, this one explicitly rejects an empty decode
 * and a key 1 that is missing or is not a byte string.
 */
package com.lorvalia.bluetooth;

import co.nstant.in.cbor.CborBuilder;
import co.nstant.in.cbor.CborDecoder;
import co.nstant.in.cbor.CborEncoder;
import co.nstant.in.cbor.CborException;
import co.nstant.in.cbor.model.ByteString;
import co.nstant.in.cbor.model.DataItem;
import co.nstant.in.cbor.model.Map;
import co.nstant.in.cbor.model.UnsignedInteger;

import com.lorvalia.utility.log.Logger;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.List;

public class CTAPRegisterCDFAndCPSecureInitV2 implements ICTAPCommand<CTAPRegisterCDFAndCPSecureInitV2.Request> {
    @Override
    public byte[] makeResponse(ICTAPCommand.Response data) throws GTBluetoothException {
        // Only this class's own Response is accepted.
        if(!(data instanceof Response)) { throw new GTBluetoothException("The response type is invalid.", GTBluetoothException.GTBR.ParameterError);}
        byte[] ret = new byte[0];
        Response response = (Response) data;
        if(CTAPCommandConstants.ResponseStatus.Success != response.status) {
            ret = new byte[1];
            ret[0] = response.status.getId();
            return ret;
        }

        CborBuilder builder = new CborBuilder();
        builder.add(response.status.getId());
        // The challenge bytes are written as a CBOR byte string under key 1.
        builder.addMap().put(1, response.challenge).end();

        ByteArrayOutputStream stream = new ByteArrayOutputStream();
        try {
            CborEncoder encoder = new CborEncoder(stream);
            encoder.encode(builder.build());
            ret = stream.toByteArray();
        } catch (CborException e) {
            // On an encoding failure ret stays empty and is returned as it is.
            e.printStackTrace();
        } finally {
            try {stream.close();} catch (IOException e) { e.printStackTrace(); }
        }
        return ret;
    }

    @Override
    public Request parseRequest(byte[] data) throws GTBluetoothException {
        return new Request(data);
    }

    private enum RegisterCDFInitKey {
        PublicKey(1);

        private final UnsignedInteger key;
        RegisterCDFInitKey(int v) { this.key = new UnsignedInteger(v); }
        public UnsignedInteger getId(){ return this.key; }
    }

    public class Request {
        public byte[] publicKey;
        public Request (byte[] requestBytes) throws GTBluetoothException {
            ByteArrayInputStream bis = new ByteArrayInputStream(requestBytes);
            try {
                CborDecoder decoder = new CborDecoder(bis);
                List<DataItem> dataItems = decoder.decode();
                // Input that decodes to no items at all is refused with InvalidRequestLength.
                if(dataItems.isEmpty()) {
                    throw new GTBluetoothException("The request missed something.", GTBluetoothException.GTBR.InvalidRequestLength);
                }
                // A first item that is not a map is not rejected, and publicKey then stays null.
                if(dataItems.get(0) instanceof Map) {
                    Map reqMap = (Map)dataItems.get(0);
                    // A one-entry map passes this count even if its key is not 1, and is then
                    // rejected when the public key is read.
                    if(reqMap.getKeys().size() < RegisterCDFInitKey.values().length){
                        throw new GTBluetoothException("The request missed something.", GTBluetoothException.GTBR.InvalidRequestLength);
                    }
                    DataItem publicKeyItem = reqMap.get(RegisterCDFInitKey.PublicKey.getId());
                    // The instanceof test also covers an absent key, since get then returns null,
                    // so a missing key and a value of another type both end here.
                    if(!(publicKeyItem instanceof ByteString)) {
                        throw new GTBluetoothException("The request missed something.", GTBluetoothException.GTBR.InvalidRequestLength);
                    }
                    publicKey = ((ByteString) publicKeyItem).getBytes();
                }
            } catch (CborException e) {
                e.printStackTrace();
                Logger.log(Logger.LogLevel.Error, "CTAPRegisterCDFAndCPSecureInitV2", "Decode cbor format failed... " + e.toString());
                // Malformed CBOR becomes ParameterError, while the InvalidRequestLength errors
                // thrown inside the try are not caught here and reach the caller unchanged.
                throw new GTBluetoothException("The request is not valid CBOR.", GTBluetoothException.GTBR.ParameterError);
            } finally {
                try {bis.close();} catch (IOException e) { e.printStackTrace(); }
            }
        }
    }

    public class Response extends ICTAPCommand.Response {
        private final byte[] challenge;
        /**
         * data is cloned, so it must not be null, and the caller may reuse its array after
         * construction.
         */
        public Response (CTAPCommandConstants.ResponseStatus status, byte[] data) {
            this.status = status;
            this.challenge = data.clone();
        }
    }

}
