/*
 * Wraps a payload in a frame whose first byte is the command id and whose next two bytes are the
 * payload length. It also unwraps a received frame after checking that length.
 */
package com.lorvalia.bluetooth;

import java.util.Arrays;

/**
 * Builds and parses the link's frames: [cmd 1][length 2, unsigned big-endian][payload].
 */
public class CTAPFrameParser {

    public static class CTAPFrame {
        public CTAPFrameConstants.Command frameCommand;
        public byte[] data;
    }

    public byte[] buildFrame(CTAPFrameConstants.Command command, byte[] data) {
        int length = data == null ? 0 : data.length;
        byte[] frame = new byte[CTAPFrameConstants.CTAP_FRAME_HEADER_LENGTH + length];
        frame[0] = command.getId();
        // Big-endian: a 300-byte payload gives 0x01 and then 0x2C.
        frame[1] = (byte) (length >> 8);
        frame[2] = (byte) length;
        if (length > 0) {
            System.arraycopy(data, 0, frame, CTAPFrameConstants.CTAP_FRAME_HEADER_LENGTH, length);
        }
        return frame;
    }

    /**
     * Returns the payload length that the two header bytes give.
     */
    public int parseDataLength(byte hi, byte lo) {
        // The masks stop sign extension. Without them, a lo byte of 0x80 would read as -128 and
        // overwrite hi's bits.
        return ((hi & 0xff) << 8) | (lo & 0xff);
    }

    public CTAPFrame parseFrame(byte[] frameBytes) throws GTBluetoothException {
        // The array must hold exactly one whole frame. The length test runs before bytes 1 and 2
        // are read.
        if (frameBytes == null || frameBytes.length < CTAPFrameConstants.CTAP_FRAME_HEADER_LENGTH
                || frameBytes.length - CTAPFrameConstants.CTAP_FRAME_HEADER_LENGTH != parseDataLength(frameBytes[1], frameBytes[2])) {
            throw new GTBluetoothException("The frame length is invalid.", GTBluetoothException.GTBR.InvalidRequestLength);
        }
        CTAPFrame frame = new CTAPFrame();
        frame.frameCommand = CTAPFrameConstants.Command.fromId(frameBytes[0]);
        frame.data = Arrays.copyOfRange(frameBytes, CTAPFrameConstants.CTAP_FRAME_HEADER_LENGTH, frameBytes.length);
        return frame;
    }
}
