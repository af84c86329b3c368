/*
 * Converts a value to a requested boxed or primitive type by parsing its toString form. Target
 * types not listed here get the value back unchanged behind an unchecked cast.
 */
package com.garralin.atlas.map.base.utils;

import java.util.Date;

public class ValueCaseUtil {


    public static <T> T valueCase(Object value,Class<T> caseType) {
        if(value==null){
            return null;
        }
        if (Long.class.equals(caseType) || long.class.equals(caseType)) {
            // Parsing goes through text, so "42" becomes 42, but a Double 3.0 aimed at an int
            // becomes "3.0" and throws NumberFormatException.
            value = Long.parseLong(value.toString());
        } else if (Integer.class.equals(caseType) || int.class.equals(caseType)) {
            value = Integer.parseInt(value.toString());
        } else if (Float.class.equals(caseType) || float.class.equals(caseType)) {
            value = Float.parseFloat(value.toString());
        } else if (Double.class.equals(caseType) || double.class.equals(caseType)) {
            value = Double.parseDouble(value.toString());
        } else if (String.class.equals(caseType)) {
            value = value.toString();
        } else if (Date.class.equals(caseType)) {
            value = DateUtil.str2Date(value.toString());
        } else if (Boolean.class.equals(caseType) || boolean.class.equals(caseType)) {
            // Any text other than "true", in any letter case, gives false.
            value = Boolean.parseBoolean(value.toString());
        }
        return (T) value;
    }


}
