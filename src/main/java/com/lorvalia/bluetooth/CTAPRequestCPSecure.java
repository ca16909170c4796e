/*
 * Decodes a six-field CBOR request (computer id, domain and account names, platform, an
 * authentication flag and a public key) into a Request, and encodes a Response holding one byte
 * array. The Request constructor, reached through parseRequest, checks that the first CBOR map has
 * at least six keys. It then reads each field by integer key with requireItem, which rejects
 * absent or wrongly typed values. The two integer fields are turned into a Platform constant and a
 * boolean after extraction. makeResponse sends only the status byte unless the status is Success,
 * in which case it encodes the status and a one-entry map.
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

public class CTAPRequestCPSecure implements ICTAPCommand<CTAPRequestCPSecure.Request> {
    private enum RequestKey {
        ComputerID(1),
        DomainName(2),
        AccountName(3),
        Platform(4),
        RequireAuthentication(5),
        PublicKey(6);

        private final UnsignedInteger cborKey;
        RequestKey(int id) {
            this.cborKey = new UnsignedInteger(id);
        }

        public UnsignedInteger getId() {
            return this.cborKey;
        }
    };

    public class Request {
        public byte[] computerID;
        public String domainName;
        public String userName;
        public CTAPCommandConstants.Platform platform;
        public boolean requireAuthentication;
        public byte[] publicKey;

        /**
         * No error reaches the caller, and the fields keep their defaults (null, and false for the
         * flag), when the data decodes to nothing or when its first item is not a map.
         */
        public Request(byte[] data) throws GTBluetoothException {
            ByteArrayInputStream baIn = new ByteArrayInputStream(data);
            try {
                CborDecoder decoder = new CborDecoder(baIn);
                List<DataItem> dataItems = decoder.decode();
                if (!dataItems.isEmpty() && dataItems.get(0) instanceof Map) {
                    Map map = (Map)dataItems.get(0);

                    // Extra keys beyond the six are tolerated; only too few keys fail here, and
                    // wrong keys are caught by the lookups below.
                    if (map.getKeys().size() < RequestKey.values().length) {
                        throw new GTBluetoothException("The request missed something.", GTBluetoothException.GTBR.InvalidRequestLength);
                    }
                    this.computerID = requireItem(map, RequestKey.ComputerID.getId(), ByteString.class).getBytes();
                    this.domainName = requireItem(map, RequestKey.DomainName.getId(), UnicodeString.class).getString();
                    // The value under AccountName is stored in the field named userName.
                    this.userName = requireItem(map, RequestKey.AccountName.getId(), UnicodeString.class).getString();
                    // getValue yields a BigInteger, which intValue narrows before fromId maps it
                    // to a Platform constant; a negative CBOR integer is a different DataItem type
                    // and fails requireItem.
                    this.platform = CTAPCommandConstants.Platform.fromId(requireItem(map, RequestKey.Platform.getId(), UnsignedInteger.class).getValue().intValue());
                    // Only the value 1 sets the flag, while 0, 2 or any other unsigned value
                    // leaves it false; a CBOR boolean at this key fails requireItem because it is
                    // not an UnsignedInteger.
                    this.requireAuthentication = requireItem(map, RequestKey.RequireAuthentication.getId(), UnsignedInteger.class).getValue().intValue() == 1;
                    this.publicKey = requireItem(map, RequestKey.PublicKey.getId(), ByteString.class).getBytes();
                }
            } catch (CborException e) {
                e.printStackTrace();
                Logger.log(Logger.LogLevel.Error, "CTAPRequestCPSecure", "Decode cbor format failed... " + e.toString());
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
        private final byte[] payload;

        public Response(CTAPCommandConstants.ResponseStatus responseStatus, byte[] payload) {
            this.status = responseStatus;
            // The payload is copied so the caller cannot change it after construction, and a null
            // payload throws NullPointerException.
            this.payload = payload.clone();
        }
    }

    @Override
    public byte[] makeResponse(ICTAPCommand.Response response) throws GTBluetoothException {
        if (!(response instanceof Response)) {
            throw new GTBluetoothException("The response type is invalid.", GTBluetoothException.GTBR.ParameterError);
        }

        Response reponsePlayload = (Response)response;
        // Non-success statuses reply with the single status byte and drop the payload.
        if (CTAPCommandConstants.ResponseStatus.Success != reponsePlayload.status)
        {
            return new byte[] {reponsePlayload.status.getId()};
        }

        byte[] bytesToSend = new byte[]{};
        CborBuilder cborBuilder = new CborBuilder();
        // For Success the reply is the status id as a CBOR integer, followed by a map whose key 1
        // holds the payload as a byte string.
        cborBuilder.add(reponsePlayload.status.getId());

        cborBuilder.addMap()
                .put(1, reponsePlayload.payload)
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
        // Absent keys give null, which isInstance rejects, so missing and mistyped fields share
        // one ParameterError.
        DataItem item = map.get(key);
        if (!type.isInstance(item)) {
            throw new GTBluetoothException("The request has an invalid field.", GTBluetoothException.GTBR.ParameterError);
        }
        return type.cast(item);
    }
}
