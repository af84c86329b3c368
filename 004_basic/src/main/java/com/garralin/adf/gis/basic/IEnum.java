/*
 * Lets enums carry an int value and a description that defaults to toString; getByValue returns
 * the first constant with a matching value, or empty for null.
 */
package com.garralin.adf.gis.basic;

import java.util.Arrays;
import java.util.Optional;

public interface IEnum {
    int getValue();

    default String getDesc() {
        return this.toString();
    }

    static <E extends Enum<?> & IEnum> Optional<E> getByValue(Class<E> enumClass, final Integer value) {
        return Arrays.stream(enumClass.getEnumConstants())
                .filter(each -> new Integer(each.getValue()).equals(value))
                .findFirst();
    }
}
