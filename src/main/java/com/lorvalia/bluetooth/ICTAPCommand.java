/*
 * Contract for a CTAP command handler: parse request bytes into T and encode a Response, failing
 * with GTBluetoothException.
 */
package com.lorvalia.bluetooth;

/**
 * CTAPCommand generic interface
 */

public interface ICTAPCommand<T> {
    T parseRequest(byte[] cmdData) throws GTBluetoothException;
    byte[] makeResponse(Response response) throws GTBluetoothException;

    abstract class Response {
        CTAPCommandConstants.ResponseStatus status;
    }
}
