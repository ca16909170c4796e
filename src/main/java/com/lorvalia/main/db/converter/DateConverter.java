/*
 * Room type converters between Date and epoch-millisecond Long; null maps to null both ways, so
 * nullable date columns survive a round trip.
 */
package com.lorvalia.main.db.converter;

import androidx.room.TypeConverter;

import java.util.Date;

/**
 * SQLite数据库中存储long类型数据，读取时需要反序列化成Date类型
 *
 */
public class DateConverter {
    @TypeConverter
    public static Date toDate(Long timestamp) {
        return timestamp == null ? null : new Date(timestamp);
    }

    @TypeConverter
    public static Long toTimestamp(Date date) {
        return date == null ? null : date.getTime();
    }
}
