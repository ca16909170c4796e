/*
 * Decodes a CBOR message that reports an operation and its status code into a Request, and answers
 * it with a one-byte Response. parseRequest builds the inner Request, which checks that the first
 * CBOR map has at least two keys. It reads both keys as unsigned integers through requireItem and
 * maps them to Operation and OperationStatus constants with fromId. makeResponse never builds
 * CBOR: whatever the status, the reply is the status id alone.
 */
package com.lorvalia.bluetooth;

import co.nstant.in.cbor.CborDecoder;
import co.nstant.in.cbor.CborException;
import co.nstant.in.cbor.model.DataItem;
import co.nstant.in.cbor.model.Map;
import co.nstant.in.cbor.model.UnsignedInteger;

import com.lorvalia.utility.log.Logger;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.util.List;

public class CTAPResponseStatus implements ICTAPCommand<CTAPResponseStatus.Request> {
    /**
     * Key 1 carries the operation and key 2 its status code, and the two constants also set the
     * minimum map size.
     */
    private enum ResponseKey {
        Operation(1),
        StatusCode(2);

        private final UnsignedInteger cborKey;
        ResponseKey(int id) {
            this.cborKey = new UnsignedInteger(id);
        }

        public UnsignedInteger getId() {
            return this.cborKey;
        }
    };

    public class Request {
        public CTAPCommandConstants.Operation operation;
        public CTAPCommandConstants.OperationStatus operationStatus;

        /**
         * No error reaches the caller, and both fields stay null, when the data decodes to
         * nothing or when its first item is not a map.
         */
        public Request(byte[] data) throws GTBluetoothException {
            ByteArrayInputStream baIn = new ByteArrayInputStream(data);
            try {
                CborDecoder decoder = new CborDecoder(baIn);
                List<DataItem> dataItems = decoder.decode();
                if (!dataItems.isEmpty() && dataItems.get(0) instanceof Map) {
                    Map map = (Map)dataItems.get(0);

                    // The count check allows extra keys, so a map holding keys 1 and 5 passes it
                    // and then fails at the status lookup with ParameterError.
                    if (map.getKeys().size() < ResponseKey.values().length) {
                        throw new GTBluetoothException("The request missed something.", GTBluetoothException.GTBR.InvalidRequestLength);
                    }
                    // getValue returns a BigInteger, which intValue narrows before fromId; a
                    // negative CBOR integer is a different item type and is rejected by
                    // requireItem.
                    this.operation = CTAPCommandConstants.Operation.fromId(requireItem(map, CTAPResponseStatus.ResponseKey.Operation.getId(), UnsignedInteger.class).getValue().intValue());
                    this.operationStatus = CTAPCommandConstants.OperationStatus.fromId(requireItem(map, ResponseKey.StatusCode.getId(), UnsignedInteger.class).getValue().intValue());
                }
            } catch (CborException e) {
                e.printStackTrace();
                Logger.log(Logger.LogLevel.Error, "CTAPResponseStatus", "Decode cbor format failed... " + e.toString());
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
        public Response(CTAPCommandConstants.ResponseStatus responseStatus) {
            this.status = responseStatus;
        }
    }

    @Override
    public byte[] makeResponse(ICTAPCommand.Response response) throws GTBluetoothException {
        if (!(response instanceof Response)) {
            throw new GTBluetoothException("The response type is invalid.", GTBluetoothException.GTBR.ParameterError);
        }

        Response reponsePlayload = (Response)response;
        // Success also produces a single byte here, because this Response carries no payload to
        // encode.
        return new byte[] {reponsePlayload.status.getId()};
    }

    @Override
    public Request parseRequest(byte[] btData) throws GTBluetoothException {
        return new Request(btData);
    }

    private static <T extends DataItem> T requireItem(Map map, DataItem key, Class<T> type) throws GTBluetoothException {
        // A missing key gives null, which fails isInstance, so absence and wrong type raise the
        // same ParameterError.
        DataItem item = map.get(key);
        if (!type.isInstance(item)) {
            throw new GTBluetoothException("The request has an invalid field.", GTBluetoothException.GTBR.ParameterError);
        }
        return type.cast(item);
    }
}
