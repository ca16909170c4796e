package com.lorvalia.bluetooth;

import java.util.Arrays;

/**
 * Splits a Msg frame's payload into its command byte and the command's data (a CBOR map).
 */
public class CTAPCommandParser {

    public static class CTAPCommand {
        public CTAPCommandConstants.Command command;
        public byte[] data;
    }

    public CTAPCommand parseCommand(byte[] message) throws GTBluetoothException {
        if (message == null || message.length == 0) {
            throw new GTBluetoothException("The command is empty.", GTBluetoothException.GTBR.InvalidRequestLength);
        }
        CTAPCommand command = new CTAPCommand();
        command.command = CTAPCommandConstants.Command.fromId(message[0]);
        command.data = Arrays.copyOfRange(message, 1, message.length);
        return command;
    }
}
