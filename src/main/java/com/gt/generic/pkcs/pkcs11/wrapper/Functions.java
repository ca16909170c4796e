/*
 * Static helpers that render numbers and byte arrays as hex or binary text.
 */
package com.gt.generic.pkcs.pkcs11.wrapper;

/**
 * Formatting helpers used by the CK_* toString() methods.
 */
public class Functions {

    public static String toHexString(byte[] value) {
        if (value == null) {
            return null;
        }
        StringBuilder buffer = new StringBuilder(2 * value.length);
        for (byte b : value) {
            // Lowercase, two digits per byte, e.g. {0x0A, (byte) 0xFF} gives "0aff".
            buffer.append(String.format("%02x", b & 0xFF));
        }
        return buffer.toString();
    }

    public static String toFullHexString(long value) {
        // Always 16 uppercase digits; a negative value shows its two's complement, e.g. -1 gives
        // sixteen F's.
        return String.format("%016X", value);
    }

    public static String toBinaryString(long value) {
        // No padding, and a negative value keeps a minus sign, e.g. -5 gives "-101".
        return Long.toString(value, 2);
    }

    public static String toBinaryString(byte[] value) {
        if (value == null) {
            return null;
        }
        StringBuilder buffer = new StringBuilder(8 * value.length);
        for (byte b : value) {
            String bits = Integer.toBinaryString(b & 0xFF);
            // Pads each byte to eight bits, e.g. 0x05 becomes "00000101".
            for (int i = bits.length(); i < 8; i++) {
                buffer.append('0');
            }
            buffer.append(bits);
        }
        return buffer.toString();
    }
}
