package com.garralin.atlas.function.parser.common;

public class FunctionParserUtils {

    /**
     * A numeric argument as a double; anything else fails with the given message.
     */
    public static double getDouble(Object arg, String errMsg) {
        if (arg instanceof Number) {
            return ((Number) arg).doubleValue();
        }
        throw new IllegalArgumentException(errMsg);
    }

    /**
     * A string argument, or null for the null literal; another type throws ClassCastException.
     */
    public static String getStrExprWithNull(Object arg) {
        return (String) arg;
    }
}
