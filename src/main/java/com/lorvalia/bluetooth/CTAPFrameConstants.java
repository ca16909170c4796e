/*
 * Holds the frame-level constants: the header length in bytes and the frame command and frame
 * error codes, each code kept as a signed byte.
 */
package com.lorvalia.bluetooth;

public class CTAPFrameConstants {
    public static final int CTAP_FRAME_HEADER_LENGTH = 3;

    public enum Command {
        Ping(0x81),
        KeepAlive(0x82),
        Msg(0x83),
        Fido2(0x84),
        Error(0xbf),
        Unknown(0xff);

        private final byte code;
        Command(int code) { this.code = (byte)code; }
        public byte getId(){ return this.code; }
        /**
         * As in the command-layer enum, the comparison is against the sign-extended byte, so
         * fromId((byte)0x83), i.e. -125, yields Msg while fromId(0x83) yields Unknown.
         */
        public static Command fromId(int code) {
            for(Command type : values()) {
                if (code == type.getId()) return type;
            }
            return Unknown;
        }
    }

    public enum ResponseFrameErrorStatus {
        InvalidCommand(0x01),
        InvalidParameters(0x02),
        InvalidLength(0x03),
        InvalidSequence(0x04),
        RequestTimedOut(0x05),
        Busy(0x06),
        UnknownError(0x80),
        InvalidState(0x81),
        /**
         * The cast is redundant, because the constructor narrows to a byte as well.
         */
        NoCommandReceived((byte) 0x82);

        private final byte code;
        ResponseFrameErrorStatus(int code) { this.code = (byte) code; }
        public byte getId(){ return this.code; }
    }
}
