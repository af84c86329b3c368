package com.garralin.atlas.common.utils;

import java.util.Collection;
import java.util.function.Function;
import java.util.stream.Collectors;

public class CollectionUtilsForJ {

    /**
     * 使用mapFunc把集合元素T转换成String, 再使用分隔符delimiter拼接成字符串返回
     * @param collection 集合
     * @param mapFunc    转换方法
     * @param delimiter  分隔符
     * @param <T>        元素类型
     * @return           字符串
     */
    public static <T> String join(Collection<T> collection, Function<T, String> mapFunc, String delimiter) {
        // Elements are kept in the collection's iteration order, and an empty collection yields an
        // empty string.
        return collection.stream().map(mapFunc).collect(Collectors.joining(delimiter));
    }

}
