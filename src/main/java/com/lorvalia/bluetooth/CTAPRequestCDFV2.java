/*
 * Decodes a ten-field CBOR request (manufacturer and model names, two identifiers, domain and user
 * names, three nonces and an HMAC) into a Request, and encodes a Response carrying two byte
 * arrays. parseRequest constructs the inner Request, whose constructor checks that the first CBOR
 * map has at least ten keys and then reads each field by integer key through requireItem, which
 * enforces both presence and CBOR type. String fields must be CBOR text strings and the rest byte
 * strings, and any mismatch stops decoding with an exception. makeResponse returns just the status
 * byte for non-success statuses and, on success, a CBOR status item followed by a two-entry map.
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

public class CTAPRequestCDFV2 implements ICTAPCommand<CTAPRequestCDFV2.Request> {
    /**
     * Keys run from 1 to 10 in declaration order, and the constant count, ten, is the minimum key
     * count the decoder demands.
     */
    private enum RequestKey {
        Manufacturer(1),
        ModelName(2),
        HardwareID(3),
        ComputerID(4),
        DomainName(5),
        UserName(6),
        ServiceNonce(7),
        DeviceNonce(8),
        SessionNonce(9),
        ServiceHMAC(10);

        private final UnsignedInteger cborKey;
        RequestKey(int id) {
            this.cborKey = new UnsignedInteger(id);
        }

        public UnsignedInteger getId() {
            return this.cborKey;
        }
    };

    public class Request {
        public String manufacturer;
        public String modelName;
        public byte[] hardwareID;
        public byte[] computerID;
        public String domainName;
        public String userName;
        public byte[] serviceNonce;
        public byte[] deviceNonce;
        public byte[] sessionNonce;
        public byte[] serviceHMAC;

        /**
         * No error reaches the caller, and all fields stay null, when the data decodes to nothing,
         * or when its first item is not a map. Only the first
         * top-level item is read.
         */
        public Request(byte[] data) throws GTBluetoothException {
            ByteArrayInputStream baIn = new ByteArrayInputStream(data);
            try {
                CborDecoder decoder = new CborDecoder(baIn);
                List<DataItem> dataItems = decoder.decode();
                if (!dataItems.isEmpty() && dataItems.get(0) instanceof Map) {
                    Map map = (Map)dataItems.get(0);

                    // Only the count is checked here, so a map with ten keys where one is 11
                    // instead of 10 passes and then fails on the HMAC lookup with ParameterError.
                    if (map.getKeys().size() < RequestKey.values().length) {
                        throw new GTBluetoothException("The request missed something.", GTBluetoothException.GTBR.InvalidRequestLength);
                    }
                    // Text fields are read through UnicodeString.getString and binary ones through
                    // ByteString.getBytes; a text string at a byte-string key, or the reverse,
                    // fails in requireItem.
                    this.manufacturer = requireItem(map, RequestKey.Manufacturer.getId(), UnicodeString.class).getString();
                    this.modelName = requireItem(map, RequestKey.ModelName.getId(), UnicodeString.class).getString();
                    this.hardwareID = requireItem(map, RequestKey.HardwareID.getId(), ByteString.class).getBytes();
                    this.computerID = requireItem(map, RequestKey.ComputerID.getId(), ByteString.class).getBytes();
                    this.domainName = requireItem(map, RequestKey.DomainName.getId(), UnicodeString.class).getString();
                    this.userName = requireItem(map, RequestKey.UserName.getId(), UnicodeString.class).getString();
                    this.serviceNonce = requireItem(map, RequestKey.ServiceNonce.getId(), ByteString.class).getBytes();
                    this.deviceNonce = requireItem(map, RequestKey.DeviceNonce.getId(), ByteString.class).getBytes();
                    this.sessionNonce = requireItem(map, RequestKey.SessionNonce.getId(), ByteString.class).getBytes();
                    this.serviceHMAC = requireItem(map, RequestKey.ServiceHMAC.getId(), ByteString.class).getBytes();
                }
            } catch (CborException e) {
                e.printStackTrace();
                Logger.log(Logger.LogLevel.Error, "CTAPRequestCDFV2", "Decode cbor format failed... " + e.toString());
                throw new GTBluetoothException("The request is not valid CBOR.", GTBluetoothException.GTBR.ParameterError);
            } finally {
                try {
                    baIn.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    public class Response extends ICTAPCommand.Response {
        private final byte[] firstValue;
        private final byte[] secondValue;

        public Response(CTAPCommandConstants.ResponseStatus responseStatus, byte[] firstValue, byte[] secondValue) {
            this.status = responseStatus;
            // These fields keep the arrays passed in without copying, so the encoded reply
            // reflects their contents at the time makeResponse runs; this constructor does not
            // reject null.
            this.firstValue = firstValue;
            this.secondValue = secondValue;
        }
    }

    @Override
    public byte[] makeResponse(ICTAPCommand.Response response) throws GTBluetoothException {
        if (!(response instanceof Response)) {
            throw new GTBluetoothException("The response type is invalid.", GTBluetoothException.GTBR.ParameterError);
        }

        Response reponsePlayload = (Response)response;
        // Any status other than Success produces a one-byte reply holding the status id, and both
        // values are ignored.
        if (CTAPCommandConstants.ResponseStatus.Success != reponsePlayload.status)
        {
            return new byte[] {reponsePlayload.status.getId()};
        }

        byte[] bytesToSend = new byte[]{};
        CborBuilder cborBuilder = new CborBuilder();
        // The success reply is two CBOR items back to back: the status id as an integer, then a
        // map of key 1 to firstValue and key 2 to secondValue as byte strings.
        cborBuilder.add(reponsePlayload.status.getId());
        cborBuilder.addMap()
                .put(1, reponsePlayload.firstValue)
                .put(2, reponsePlayload.secondValue)
                .end();

        ByteArrayOutputStream baOut;
        baOut = new ByteArrayOutputStream();
        try {
            CborEncoder cborEncoder = new CborEncoder(baOut);
            cborEncoder.encode(cborBuilder.build());
            bytesToSend = baOut.toByteArray();
        } catch (CborException e) {
            e.printStackTrace();
        } finally {
            try {
                baOut.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return bytesToSend;
    }

    @Override
    public Request parseRequest(byte[] btData) throws GTBluetoothException {
        return new Request(btData);
    }

    private static <T extends DataItem> T requireItem(Map map, DataItem key, Class<T> type) throws GTBluetoothException {
        // map.get returns null for an absent key, and isInstance(null) is false, so missing and
        // wrongly typed fields both throw ParameterError; past this check the cast cannot fail.
        DataItem item = map.get(key);
        if (!type.isInstance(item)) {
            throw new GTBluetoothException("The request has an invalid field.", GTBluetoothException.GTBR.ParameterError);
        }
        return type.cast(item);
    }
}
