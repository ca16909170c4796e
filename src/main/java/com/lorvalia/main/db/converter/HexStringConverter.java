/*
 * Room converter that turns a byte array into uppercase hex text, two characters per byte with the
 * high nibble first; the bytes 0x0A and 0xFF become 0AFF.
 */
package com.lorvalia.main.db.converter;

import androidx.room.TypeConverter;

/**
 * SQLite数据库中存储字节数组类型，读取时需要反序列化成16进制ascii码字符串类型
 */
public class HexStringConverter {
    @TypeConverter
    public static String toHexString(byte[] bytes) {
        char[] HEX_CHARS = "0123456789ABCDEF".toCharArray();
        char[] result = new char[bytes.length * 2];
        for ( int i = 0; i < bytes.length; ++i ) {
            // The mask stops sign extension, so byte -1 becomes 255 and indexes F twice instead of
            // going negative.
            int intVal = ((int)bytes[i] & 0xFF);
            result[i * 2 + 0] = HEX_CHARS[intVal >>> 4]; // high
            result[i * 2 + 1] = HEX_CHARS[intVal & 0x0F];// low
        }
        return new String(result);
    }
}
