/*
 * Static helpers for formatting: money strings, hex conversion in both directions, timestamps and
 * a hex dump of byte arrays.
 */
package com.lorvalia.utility;

import java.text.SimpleDateFormat;
import java.util.Calendar;

public class Util
{
    public static String formatCurrency(int value) {
        // Uses the default locale's grouping, so 1234567 gives $1,234,567 under an English locale.
        return String.format("$%,d", value);
    }

    public static String bytesToHex(byte[] bytes) {
        StringBuilder result = new StringBuilder();
        for (int i = 0; i < bytes.length; i++) {
            // Two uppercase hex digits per byte, so {0x0A, 0xFF} gives 0AFF, and an empty array
            // gives an empty string.
            result.append(String.format("%02X", bytes[i]));
        }
        return result.toString();
    }

    public static String getTimeStamp() {
        final String format = "yyyy-MM-dd HH:mm:ss";
        return getTimeStamp(format);
    }

    public static String getTimeStamp(String format) {
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat(format);
        Calendar calendar = Calendar.getInstance();
        return simpleDateFormat.format(calendar.getTime());
    }

    public static byte[] hexToBytes(String str) {
        byte[] bytes;
        String source = str.replace(" ", "").replace("-", "");
        if ((source.length() % 2) != 0) {
            // Spaces and dashes are removed first, so 0A-BC parses the same as 0ABC; an odd count
            // then gets a leading zero, so ABC becomes 0ABC and yields {0x0A, 0xBC}.
            source = "0" + source;
        }
        int i, len = source.length();
        bytes = new byte[len / 2];
        for (i = 0; i < len; i+=2) {
            bytes[i / 2] = (byte)((Character.digit(source.charAt(i), 16) << 4) + Character.digit(source.charAt(i+1), 16));
        }
        return bytes;
    }

    public static String showBytes(String msg, int offset, byte[] b) {
        if( b == null ) {
            return "(null)";
        }
        if( msg == null ) {
            msg = "";
        }
        int count = b.length;
        StringBuilder sb = new StringBuilder(msg);
        for(int i = 0; i < count; i++) {
            // Starts a new line every 16 bytes and puts a dash before the ninth byte of each line;
            // a nonzero offset only adds a four-digit hex index of i at each line start, for
            // example 0010: before byte 16.
            if( i % 16 == 0 ) {
                sb.append("\n");
                if( offset != 0 ) {
                    sb.append(String.format("%04x: ", i));
                }
            }
            else if( i % 8 == 0 ) {
                sb.append("- ");
            }
            sb.append(String.format("%02x ", b[i]));
        }
        sb.append("\n");
        return sb.toString();
    }

    public static String showBytes(byte[] b) {
        return showBytes(null, 0, b);
    }
}
