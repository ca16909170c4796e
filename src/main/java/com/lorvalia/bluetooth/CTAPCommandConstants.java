/*
 * Defines the numeric codes of the command layer: command identifiers, the status codes that start
 * each reply, and code sets for operations, operation results, host platforms and device state,
 * plus the protocol version that device info reports. Each enum keeps its code, and all but
 * ResponseStatus offer fromId, which scans values() in declaration order and falls back to Unknown
 * when nothing matches. Command and ResponseStatus hold their codes as signed bytes and the others
 * as ints, and this decides which arguments fromId can match.
 */
package com.lorvalia.bluetooth;

public class CTAPCommandConstants {
    /**
     * Sent as the value of key 9 in the device info reply built by CTAPGetDeviceInfo.
     */
    public static final int SUPPORTED_PROTOCOL_VER = 0x19;
    public enum Command {
        GetDeviceInfo(0x85),
        RequestCPSecure(0x8B),
        RegisterCredentialSecureInit(0x8C),
        RegisterCredentialSecureFinal(0x8D),
        RequestCredentialSecure(0x8E),
        ResponseStatus(0x8F),
        /**
         * The explicit byte cast changes nothing, because the int constructor narrows to a byte
         * anyway, so 0x90 and (byte)0x90 store the same code.
         */
        RegisterCDFAndCPSecureInitV2((byte) 0x90),
        RegisterCDFAndCPSecureFinalV2((byte)0x91),
        RequestCDFV2((byte)0x92),
        Unknown(0xff);

        /**
         * Codes are held as signed bytes, so every code from 0x80 up is negative here; 0x85 is
         * stored as -123 and 0xff as -1.
         */
        private final byte code;
        Command(int code) { this.code = (byte)code; }
        public byte getId(){ return this.code; }
        /**
         * The int argument is compared with the sign-extended byte, so callers must pass the
         * signed byte value: fromId((byte)0x85), which is -123, returns GetDeviceInfo, while
         * fromId(0x85), which is 133, falls through to Unknown.
         */
        public static Command fromId(int code) {
            for(Command type : values()) {
                if (code == type.getId()) return type;
            }
            return Unknown;
        }
    }

    public enum ResponseStatus {
        Success(0x00),
        UnknownError(0x80),
        CanceledByUsers(0x81),
        UserAuthenticationFailure(0x82),
        UserNotRegistered(0x83),
        UserAuthenticationTimeout(0x84),
        ParameterError(0x85),
        UnsupportedCommand(0x86),
        UnableToAcceptRegistration(0x88),
        AuthenticatorUnprotected(0x89),
        OperationNotInitialized((byte) 0x8a);

        /**
         * Kept as a byte so makeResponse can write it directly as the single byte of an error
         * reply.
         */
        private final byte code;
        ResponseStatus(int code) { this.code = (byte)code; }
        public byte getId(){ return this.code; }
    }

    public enum Operation {
        Register(0x00),
        Request(0x01),
        Unknown(0xff);

        private final int code;
        Operation(int code) { this.code = code; }
        public int getId(){ return this.code; }
        /**
         * Codes here are plain ints, so the unsigned value matches directly: fromId(1) gives
         * Request, and 0xff or any unlisted value gives Unknown.
         */
        public static Operation fromId(int code) {
            for(Operation type : values()) {
                if (code == type.getId()) return type;
            }
            return Unknown;
        }
    }

    public enum OperationStatus {
        Success(0x00),
        Failed(0x01),
        OtherError(0x02),
        Unknown(0xff);

        private final int code;
        OperationStatus(int code) { this.code = code; }
        public int getId(){ return this.code; }
        public static OperationStatus fromId(int code) {
            for(OperationStatus type : values()) {
                if (code == type.getId()) return type;
            }
            return Unknown;
        }
    }

    public enum Platform {
        Windows(0x00),
        Mac(0x01),
        WindowsCompanionDevice(0x02),
        Fido2(0x03),
        Unknown(0xff);

        private final int code;
        Platform(int code) { this.code = code; }
        public int getId(){ return this.code; }
        /**
         * The request parsers pass the CBOR platform number through this method, so an unlisted
         * number such as 7 becomes Unknown rather than an error.
         */
        public static Platform fromId(int code) {
            for(Platform type : values()) {
                if (code == type.getId()) return type;
            }
            return Unknown;
        }
    }

    public enum DeviceStats {
        AcceptAllCommands(0x01),
        UnableToAcceptRegistration(0x02),
        Unknown(0xff);

        /**
         * This int code is written under key 0xa of the device info reply.
         */
        private final int code;
        DeviceStats(int code) { this.code = code; }
        public int getId(){ return this.code; }
        public static DeviceStats fromId(int code) {
            for(DeviceStats type : values()) {
                if (code == type.getId()) return type;
            }
            return Unknown;
        }
    }
}
