/*
 * Handles the final step of credential registration: parseRequest decodes a five-entry CBOR map
 * holding a computer ID, domain, account, platform and password, and makeResponse answers with the
 * status alone. Unlike the other commands, the reply carries no CBOR even on success, so it is
 * always exactly one byte.
 */
package com.lorvalia.bluetooth;

import co.nstant.in.cbor.CborDecoder;
import co.nstant.in.cbor.CborException;
import co.nstant.in.cbor.model.ByteString;
import co.nstant.in.cbor.model.DataItem;
import co.nstant.in.cbor.model.Map;
import co.nstant.in.cbor.model.UnicodeString;
import co.nstant.in.cbor.model.UnsignedInteger;

import com.lorvalia.utility.log.Logger;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.util.List;

public class CTAPRegisterCredentialSecureFinal implements ICTAPCommand<CTAPRegisterCredentialSecureFinal.Request> {
    @Override
    public byte[] makeResponse(ICTAPCommand.Response data) throws GTBluetoothException {
        // Responses of other command classes are refused with ParameterError.
        if(!(data instanceof Response)) { throw new GTBluetoothException("The response type is invalid.", GTBluetoothException.GTBR.ParameterError);}
        // Success gives the single byte 0x00, and an error such as UserAuthenticationFailure gives
        // 0x82.
        byte[] ret = new byte[1];
        Response response = (Response) data;
        ret[0] = response.status.getId();
        return ret;
    }

    @Override
    public Request parseRequest(byte[] data) throws GTBluetoothException {
        return new Request(data);
    }

    /**
     * These are keys 1 to 5 of the request map, and their count is the minimum number of entries
     * accepted.
     */
    private enum RegisterCredentialFinalKey {
        ComputerID(1),
        DomainName(2),
        AccountName(3),
        Platform(4),
        Password(5);

        private final UnsignedInteger key;
        RegisterCredentialFinalKey(int v) { this.key = new UnsignedInteger(v); }
        public UnsignedInteger getId(){ return this.key; }
    }

    public class Request {
        public byte[] computerID;
        public String domainName;
        public String accountName;
        public CTAPCommandConstants.Platform platform;
        public byte[] password;
        public Request (byte[] requestBytes) throws GTBluetoothException {
            ByteArrayInputStream bis = new ByteArrayInputStream(requestBytes);
            try {
                CborDecoder decoder = new CborDecoder(bis);
                List<DataItem> dataItems = decoder.decode();
                // An empty decode or a first item that is not a map is not an error here, and all
                // fields stay null.
                if(!dataItems.isEmpty() && dataItems.get(0) instanceof Map) {
                    Map reqMap = (Map)dataItems.get(0);
                    // Only the entry count is checked at this point; a missing key or a value of
                    // an unexpected type is handled by the catch below instead.
                    if(reqMap.getKeys().size() < RegisterCredentialFinalKey.values().length){
                        throw new GTBluetoothException("The request missed something.", GTBluetoothException.GTBR.InvalidRequestLength);
                    }
                    // Each read casts and dereferences directly: an absent key yields null and
                    // then a NullPointerException, and a value of the wrong CBOR type yields a
                    // ClassCastException.
                    computerID = ((ByteString) reqMap.get(RegisterCredentialFinalKey.ComputerID.getId())).getBytes();
                    domainName = ((UnicodeString) reqMap.get(RegisterCredentialFinalKey.DomainName.getId())).getString();
                    accountName = ((UnicodeString) reqMap.get(RegisterCredentialFinalKey.AccountName.getId())).getString();
                    // The platform number maps to Platform.Unknown when it is not listed.
                    platform = CTAPCommandConstants.Platform.fromId(((UnsignedInteger) reqMap.get(RegisterCredentialFinalKey.Platform.getId())).getValue().intValue());
                    password = ((ByteString) reqMap.get(RegisterCredentialFinalKey.Password.getId())).getBytes();
                }
            } catch (NullPointerException | ClassCastException e) {
                throw new GTBluetoothException("The request has an invalid parameter.", GTBluetoothException.GTBR.ParameterError);
            } catch (CborException e) {
                e.printStackTrace();
                Logger.log(Logger.LogLevel.Error, "CTAPRegisterCredentialSecureFinal", "Decode cbor format failed... " + e.toString());
                // Undecodable bytes are logged and also reported as ParameterError, so only the
                // short-map case uses InvalidRequestLength.
                throw new GTBluetoothException("The request is not valid CBOR.", GTBluetoothException.GTBR.ParameterError);
            } finally {
                try {bis.close();} catch (IOException e) { e.printStackTrace(); }
            }
        }
    }

    public class Response extends ICTAPCommand.Response {
        /**
         * Only the status is kept, because makeResponse writes nothing else.
         */
        public Response (CTAPCommandConstants.ResponseStatus status) {
            this.status = status;
        }
    }
}
