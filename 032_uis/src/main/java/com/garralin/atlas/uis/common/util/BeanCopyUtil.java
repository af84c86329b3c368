package com.garralin.atlas.uis.common.util;

import org.springframework.beans.BeanUtils;

/**
 * Copies the readable properties of one bean into a new bean of another class, by name and type.
 */
public class BeanCopyUtil {

    public static <T, R> R copyBean(T fromBean, Class<R> copyBean) {
        R r = BeanUtils.instantiateClass(copyBean);
        BeanUtils.copyProperties(fromBean, r);
        return r;
    }
}
