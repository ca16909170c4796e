/*
 * Checked exception that carries a GTBR error code alongside its message.
 */
package com.lorvalia.bluetooth;

/**
 * Bluetooth exception
 */

public class GTBluetoothException extends Exception {

    private GTBR errorCode;

    public enum GTBR {
        UnknownError(0xe0900000),
        ParameterError(0xe0900001),
        UserIsNotExist(0xe0900002),
        InvalidRequestLength(0xe0900003),
        OperationNotInitialized(0xe0900004);

        private final byte id;

        GTBR(int id) {
            // The cast keeps only the lowest 8 bits, so getId returns 0 through 4 for these
            // constants; for example, 0xe0900003 gives 3.
            this.id = (byte) id;
        }

        public byte getId() {
            return this.id;
        }
    }

    public GTBluetoothException(String message, GTBR errorCode) {
        super(message);
        this.errorCode = errorCode;
    }

    public GTBR getErrorCode() {
        return this.errorCode;
    }
}
