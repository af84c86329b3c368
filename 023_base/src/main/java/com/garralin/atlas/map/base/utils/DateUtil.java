/*
 * Turns request text into a Date and fails with a BusinessException when the text cannot be read.
 */
package com.garralin.atlas.map.base.utils;

import com.garralin.atlas.map.base.exception.BusinessException;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

public class DateUtil {

    /**
     * Reads epoch milliseconds, "yyyy-MM-dd HH:mm:ss" or "yyyy-MM-dd".
     */
    public static Date str2Date(String text) {
        if (text == null || text.trim().isEmpty()) {
            return null;
        }
        String value = text.trim();
        // Nine or more digits, with an optional minus sign, count as epoch milliseconds, so
        // 123456789 becomes a Date, while eight digits fall through to the patterns.
        if (value.matches("-?\\d{9,}")) {
            return new Date(Long.parseLong(value));
        }
        // More than ten characters selects the date-time pattern, and a ten-character yyyy-MM-dd
        // value uses the date-only pattern. Parsing uses the default time zone.
        String pattern = value.length() > 10 ? "yyyy-MM-dd HH:mm:ss" : "yyyy-MM-dd";
        try {
            return new SimpleDateFormat(pattern).parse(value);
        } catch (ParseException e) {
            throw new BusinessException("日期格式错误: " + text);
        }
    }
}
