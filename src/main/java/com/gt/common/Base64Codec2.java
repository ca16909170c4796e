package com.gt.common;

import android.util.Base64;

import com.lorvalia.utility.Util;

/** Standard Base64 and hex helpers for logs and ASN.1 dumps. */
public class Base64Codec2 {

    /** Standard Base64 on one line. */
    public static String encode(byte[] data) {
        return Base64.encodeToString(data, Base64.NO_WRAP);
    }

    /** Standard Base64 in lines of 76 characters. */
    public static String encodeBytes(byte[] data) {
        return Base64.encodeToString(data, Base64.DEFAULT);
    }

    /** A hex dump, 16 bytes a line; mode 1 adds offsets. */
    public static String dumpBytes(String title, int mode, byte[] data) {
        return Util.showBytes(title, mode, data);
    }

    /** The bytes of a hex string; spaces are skipped. */
    public static byte[] hexToBytes(String hex) {
        return Util.hexToBytes(hex);
    }

    /** Breaks every line longer than 76 characters into lines of 76. */
    public static String format(String text) {
        StringBuilder out = new StringBuilder();
        for (String line : text.split("\n", -1)) {
            if (out.length() > 0) {
                out.append('\n');
            }
            for (int i = 0; i < line.length(); i += 76) {
                if (i > 0) {
                    out.append('\n');
                }
                out.append(line, i, Math.min(line.length(), i + 76));
            }
        }
        return out.toString();
    }
}
