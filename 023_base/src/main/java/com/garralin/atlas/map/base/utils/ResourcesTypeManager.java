/*
 * Splits a numeric resource type into category levels. It compares the type with thresholds from
 * ResourcesTypeConstants and removes trailing digits with integer division. A null type returns
 * null, and any other value outside the accepted ranges throws RuntimeException.
 */
package com.garralin.atlas.map.base.utils;

import com.garralin.atlas.map.base.constants.ResourcesTypeConstants;

/**
 * @ClassName ResourcesTypeManager
 * @Description 用于统一管理资源类型工具
 **/
public class ResourcesTypeManager {
    /**
     * 获取主要类型
     *
     * @param type
     * @return
     */
    public static Integer getTopCategory(Integer type) {
        if (type == null) {
            return null;
        }
        if (type > ResourcesTypeConstants.MIN_THIRD_CATEGORY) {
            // A type above the third-level threshold drops six digits: if 12345678 is above it,
            // the top category is 12. A second-level type drops three digits.
            return (int) type / 1000000;
        } else if (type > ResourcesTypeConstants.MIN_SECOND_CATEGORY && type < ResourcesTypeConstants.MIN_THIRD_CATEGORY) {
            return (int) type / 1000;
        }
        throw new RuntimeException("非法类型");
    }

    /**
     * 获取二级类型
     *
     * @param type
     * @return
     */
    public static Integer getSecondCategory(Integer type) {
        if (type == null) {
            return null;
        }
        if (type > ResourcesTypeConstants.MIN_SECOND_CATEGORY && type < ResourcesTypeConstants.MIN_THIRD_CATEGORY) {
            // A second-level type is its own second category, and a third-level type drops three
            // digits, so 12345678 gives 12345.
            return type;
        } else if (type > ResourcesTypeConstants.MIN_THIRD_CATEGORY) {
            return (int) type / 1000;
        }
        throw new RuntimeException("非法类型");
    }

    /**
     * 获取三级类型
     *
     * @param type
     * @return
     */
    public static Integer getThirdCategory(Integer type) {
        if (type == null) {
            return null;
        }
        // This check includes the threshold itself, while the other two methods use strict
        // comparisons.
        if (type >= ResourcesTypeConstants.MIN_THIRD_CATEGORY) {
            return type;
        }
        throw new RuntimeException("非法类型");
    }

}
