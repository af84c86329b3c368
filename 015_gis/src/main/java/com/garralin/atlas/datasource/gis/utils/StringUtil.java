package com.garralin.atlas.datasource.gis.utils;

import org.apache.commons.lang3.StringUtils;

/**
 * 字符串工具
 */
public class StringUtil {

    public static boolean isEmpty(String s) {
        return StringUtils.isEmpty(s);
    }

    public static boolean isEmptyOrWhiteSpace(String s) {
        return StringUtils.isBlank(s);
    }

    /**
     * Strips any of the given characters from both ends, e.g. trim("\"WGS 84\"", "\"") gives WGS 84.
     */
    public static String trim(String s, String chars) {
        return StringUtils.strip(s, chars);
    }
}
