/*
 * Handles the final step of the V2 CDF and CP registration: parseRequest decodes a nine-entry CBOR
 * map of device, host and account details, including a password as raw bytes, and makeResponse
 * encodes the authenticator version, attestation certificate and signature. As in the other
 * commands, a non-success status yields a single status byte, and success yields the CBOR integer
 * 0 followed by a map with keys 1 to 3.
 */
package com.lorvalia.bluetooth;

import co.nstant.in.cbor.CborBuilder;
import co.nstant.in.cbor.CborDecoder;
import co.nstant.in.cbor.CborEncoder;
import co.nstant.in.cbor.CborException;
import co.nstant.in.cbor.model.ByteString;
import co.nstant.in.cbor.model.DataItem;
import co.nstant.in.cbor.model.Map;
import co.nstant.in.cbor.model.UnicodeString;
import co.nstant.in.cbor.model.UnsignedInteger;

import com.lorvalia.utility.log.Logger;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.List;

public class CTAPRegisterCDFAndCPSecureFinalV2 implements ICTAPCommand<CTAPRegisterCDFAndCPSecureFinalV2.Request> {
    @Override
    public byte[] makeResponse(ICTAPCommand.Response data) throws GTBluetoothException {
        // Any Response type other than this class's own is rejected with ParameterError.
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
        // The version string becomes a CBOR text string under key 1, and the certificate and
        // signature become byte strings under keys 2 and 3.
        builder.addMap()
                .put(1, response.authenticatorVersion)
                .put(2, response.attestationCertificate)
                .put(3, response.signatureData)
                .end();

        ByteArrayOutputStream stream = new ByteArrayOutputStream();
        try {
            CborEncoder encoder = new CborEncoder(stream);
            encoder.encode(builder.build());
            ret = stream.toByteArray();
        } catch (CborException e) {
            // An encoding failure is only printed, which leaves ret as the empty array that is
            // returned.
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

    /**
     * These are keys 1 to 9 of the request map, and the number of constants is also the minimum
     * map size accepted.
     */
    private enum RegisterCDFFinalKey {
        Manufacturer(1),
        ModelName(2),
        HardwareID(3),
        Platform(4),
        ComputerID(5),
        DomainName(6),
        AccountName(7),
        UserName(8),
        Password(9);

        private final UnsignedInteger key;
        RegisterCDFFinalKey(int v) { this.key = new UnsignedInteger(v); }
        public UnsignedInteger getId(){ return this.key; }
    }

    public class Request {
        public String manufacturer;
        public String modelName;
        public byte[] hardwareID;
        public CTAPCommandConstants.Platform platform;
        public byte[] computerID;
        public String domainName;
        public String accountName;
        public String userName;
        public byte[] password;
        public Request (byte[] requestBytes) throws GTBluetoothException {
            ByteArrayInputStream bis = new ByteArrayInputStream(requestBytes);
            try {
                CborDecoder decoder = new CborDecoder(bis);
                List<DataItem> dataItems = decoder.decode();
                // A first item that is not a map leaves every field null without raising an error.
                if(!dataItems.isEmpty() && dataItems.get(0) instanceof Map) {
                    Map reqMap = (Map)dataItems.get(0);
                    // Only entries are counted, so the host must send every key from 1 to 9 with
                    // the expected CBOR type; the reads below take each value and dereference it
                    // directly.
                    if(reqMap.getKeys().size() < RegisterCDFFinalKey.values().length){
                        throw new GTBluetoothException("The request missed something.", GTBluetoothException.GTBR.InvalidRequestLength);
                    }
                    manufacturer = ((UnicodeString) reqMap.get(RegisterCDFFinalKey.Manufacturer.getId())).getString();
                    modelName = ((UnicodeString) reqMap.get(RegisterCDFFinalKey.ModelName.getId())).getString();
                    hardwareID = ((ByteString) reqMap.get(RegisterCDFFinalKey.HardwareID.getId())).getBytes();
                    // The platform number goes through fromId, so an unlisted value becomes
                    // Platform.Unknown.
                    platform = CTAPCommandConstants.Platform.fromId(((UnsignedInteger) reqMap.get(RegisterCDFFinalKey.Platform.getId())).getValue().intValue());
                    computerID = ((ByteString) reqMap.get(RegisterCDFFinalKey.ComputerID.getId())).getBytes();
                    domainName = ((UnicodeString) reqMap.get(RegisterCDFFinalKey.DomainName.getId())).getString();
                    accountName = ((UnicodeString) reqMap.get(RegisterCDFFinalKey.AccountName.getId())).getString();
                    userName = ((UnicodeString) reqMap.get(RegisterCDFFinalKey.UserName.getId())).getString();
                    // The password arrives as a CBOR byte string and is kept as raw bytes without
                    // further decoding.
                    password = ((ByteString) reqMap.get(RegisterCDFFinalKey.Password.getId())).getBytes();
                }
            } catch (CborException e) {
                e.printStackTrace();
                Logger.log(Logger.LogLevel.Error, "CTAPRegisterCDFAndCPSecureFinalV2", "Decode cbor format failed... " + e.toString());
                // Malformed CBOR is logged and reported as ParameterError; the
                // InvalidRequestLength thrown above for a short map passes through these catch
                // blocks unchanged.
                throw new GTBluetoothException("The request is not valid CBOR.", GTBluetoothException.GTBR.ParameterError);
            } finally {
                try {bis.close();} catch (IOException e) { e.printStackTrace(); }
            }
        }
    }

    public class Response extends ICTAPCommand.Response {
        private final String authenticatorVersion;
        private final byte[] attestationCertificate;
        private final byte[] signatureData;
        public Response (CTAPCommandConstants.ResponseStatus status, String authenticatorVer, byte[] certificate, byte[] signData) {
            this.status = status;
            // The prefix is added here, so passing "1.2" stores "Authenticator v1.2", which is the
            // text sent under key 1.
            this.authenticatorVersion = "Authenticator v" + authenticatorVer;
            // The certificate array is kept as passed while signData is cloned, so changes the
            // caller makes to the certificate array before makeResponse show up in the reply.
            this.attestationCertificate = certificate;
            this.signatureData = signData.clone();
        }
    }
}
