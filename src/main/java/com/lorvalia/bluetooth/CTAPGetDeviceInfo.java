/*
 * Handles the device info command: parseRequest decodes the host's CBOR map of protocol version,
 * platform, OS and app versions and optional identity fields into a Request, and makeResponse
 * turns a filled Response into the bytes sent back. A non-success status is answered with that
 * status as a single raw byte; on success the reply is the CBOR integer 0 followed by a map with
 * integer keys 1 to 0xb that describe the device. Request and Response are inner classes, so they
 * are created through an instance of this command.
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

public class CTAPGetDeviceInfo implements ICTAPCommand<CTAPGetDeviceInfo.Request> {
    @Override
    public byte[] makeResponse(ICTAPCommand.Response data) throws GTBluetoothException {
        // Only this class's own Response carries the fields read below, so a response object of
        // any other command is refused.
        if(!(data instanceof Response)) { throw new GTBluetoothException("The response type is invalid.", GTBluetoothException.GTBR.ParameterError);}
        byte[] ret = new byte[0];
        Response response = (Response) data;
        // On the error path the reply is just the status code, e.g. UserNotRegistered gives the
        // single byte 0x83 with no CBOR around it.
        if(CTAPCommandConstants.ResponseStatus.Success != response.status) {
            ret = new byte[1];
            ret[0] = response.status.getId();
            return ret;
        }
        CborBuilder builder = new CborBuilder();
        // Success has code 0, which CBOR encodes as the single byte 0x00, so the first byte of the
        // reply is the status on both paths.
        builder.add(response.status.getId());
        // The host reads these fixed integer keys by number; key 4 carries the pin flag as 1 or 0,
        // key 9 the supported protocol version and key 0xa the DeviceStats code.
        builder.addMap()
                .put(1, 1)
                .put(2, response.serialNumber)
                .put(3, response.deviceName)
                .put(4, response.pinSet?1:0)
                .put(5, response.firmwareVersion)
                .put(6, response.manufacturer)
                .put(7, response.modelName)
                .put(8, response.softwareVersion)
                .put(9, CTAPCommandConstants.SUPPORTED_PROTOCOL_VER)
                .put(0xa, response.deviceStatus.getId())
                .put(0xb, response.firmwareVersion)
                .end();

        ByteArrayOutputStream stream = new ByteArrayOutputStream();
        try {
            CborEncoder encoder = new CborEncoder(stream);
            // The encoder writes the built items one after another, so the output is the status
            // item directly followed by the map, not wrapped in an array.
            encoder.encode(builder.build());
            ret = stream.toByteArray();
        } catch (CborException e) {
            // When encoding fails the error is only printed and ret keeps its empty initial value,
            // so the caller gets a zero-length array rather than an exception.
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
     * getId returns a CBOR UnsignedInteger rather than an int because the decoded map is keyed by
     * CBOR data items, so the value can be passed straight to Map.get.
     */
    private enum GetDeviceInfoKey {
        ProtocolVersion(1),
        Platform(2),
        OSVersion(3),
        AppVersion(4),
        ComputerID(5),
        DomainName(6),
        UserName(7);

        private final UnsignedInteger key;
        GetDeviceInfoKey(int v) { this.key = new UnsignedInteger(v); }
        public UnsignedInteger getId(){ return this.key; }
    }

    public class Request {
        public int protocolVersion;
        public CTAPCommandConstants.Platform platform;
        public byte[] hostOSVersion;
        public byte[] hostAppVersion;
        public byte[] computerID;
        public String domainName;
        public String userName;
        public Request (byte[] requestBytes) throws GTBluetoothException {
            // A null or empty payload is rejected with InvalidRequestLength before any decoding
            // starts.
            if(null == requestBytes || requestBytes.length == 0) {
                throw new GTBluetoothException("The request missed something.", GTBluetoothException.GTBR.InvalidRequestLength);
            }

            ByteArrayInputStream bis = new ByteArrayInputStream(requestBytes);
            try {
                CborDecoder decoder = new CborDecoder(bis);
                // All top-level items are decoded, but only the first is used and anything after
                // it is ignored.
                List<DataItem> dataItems = decoder.decode();
                // When the first item is not a map the constructor returns without error and every
                // field keeps its default of 0 or null.
                if(!dataItems.isEmpty() && dataItems.get(0) instanceof Map) {
                    Map reqMap = (Map)dataItems.get(0);

                    // The number of keys is checked, and keys 1 to 4 must all be present before
                    // they are read below.
                    if(reqMap.getKeys().size() < 4
                            || null == reqMap.get(GetDeviceInfoKey.ProtocolVersion.getId())
                            || null == reqMap.get(GetDeviceInfoKey.Platform.getId())
                            || null == reqMap.get(GetDeviceInfoKey.OSVersion.getId())
                            || null == reqMap.get(GetDeviceInfoKey.AppVersion.getId())){
                        throw new GTBluetoothException("The request missed something.", GTBluetoothException.GTBR.InvalidRequestLength);
                    }

                    // The casts expect keys 1 and 2 to hold unsigned integers and keys 3 and 4
                    // byte strings; intValue keeps only the low 32 bits of a larger number.
                    protocolVersion = ((UnsignedInteger) reqMap.get(GetDeviceInfoKey.ProtocolVersion.getId())).getValue().intValue();
                    // An unlisted platform number becomes Platform.Unknown instead of failing.
                    platform = CTAPCommandConstants.Platform.fromId(((UnsignedInteger) reqMap.get(GetDeviceInfoKey.Platform.getId())).getValue().intValue());
                    hostOSVersion = ((ByteString) reqMap.get(GetDeviceInfoKey.OSVersion.getId())).getBytes();
                    hostAppVersion = ((ByteString) reqMap.get(GetDeviceInfoKey.AppVersion.getId())).getBytes();
                    // Keys 5 to 7 are optional, and each field stays null when its key is absent.
                    if(null != reqMap.get(GetDeviceInfoKey.ComputerID.getId())) {
                        computerID = ((ByteString) reqMap.get(GetDeviceInfoKey.ComputerID.getId())).getBytes();
                    }
                    if(null != reqMap.get(GetDeviceInfoKey.DomainName.getId())) {
                        domainName = ((UnicodeString) reqMap.get(GetDeviceInfoKey.DomainName.getId())).getString();
                    }
                    if(null != reqMap.get(GetDeviceInfoKey.UserName.getId())) {
                        userName = ((UnicodeString) reqMap.get(GetDeviceInfoKey.UserName.getId())).getString();
                    }
                }
            } catch (CborException e) {
                e.printStackTrace();
                Logger.log(Logger.LogLevel.Error, "CTAPGetDeviceInfo", "Decode cbor format failed... " + e.toString());
                // A CBOR decoding failure is logged and rethrown as ParameterError, unlike the
                // InvalidRequestLength used for missing keys.
                throw new GTBluetoothException("The request format is invalid.", GTBluetoothException.GTBR.ParameterError);
            } finally {
                try {bis.close();} catch (IOException e) { e.printStackTrace(); }
            }
        }
    }

    public class Response extends ICTAPCommand.Response{
        private final int responseVersion = 1;
        private final byte[] serialNumber;
        private final String deviceName;
        private final boolean pinSet;
        private final byte[] firmwareVersion;
        private final String manufacturer;
        private final String modelName;
        private final String softwareVersion;
        private final CTAPCommandConstants.DeviceStats deviceStatus;

        /**
         * serialNumber and firmwareVersion are cloned, so neither may be null, and later changes
         * to the caller's arrays do not alter the reply; the strings are kept as given.
         */
        public Response (CTAPCommandConstants.ResponseStatus status,
                         byte[] serialNumber,
                         String deviceName,
                         boolean pinSet,
                         byte[] firmwareVersion,
                         String manufacturer,
                         String modelName,
                         String softwareVersion,
                         CTAPCommandConstants.DeviceStats deviceStatus) {
            // The inherited status decides in makeResponse whether the other fields are encoded at
            // all.
            this.status = status;
            this.serialNumber = serialNumber.clone();
            this.deviceName = deviceName;
            this.pinSet = pinSet;
            this.firmwareVersion = firmwareVersion.clone();
            this.manufacturer = manufacturer;
            this.modelName = modelName;
            this.softwareVersion = softwareVersion;
            this.deviceStatus = deviceStatus;
        }
    }
}
