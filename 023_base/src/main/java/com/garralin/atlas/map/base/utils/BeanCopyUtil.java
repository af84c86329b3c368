/*
 * Copies property values by reflection in three directions: bean to bean, map into a new bean, and
 * bean into a map. Each variant walks the fields declared directly on one class and builds "get"
 * or "set" plus the capitalized field name. It calls only the public accessors found by
 * findGetMethod and findSetMethod, so superclass fields and fields without matching accessors are
 * skipped. Most failures are caught and printed rather than thrown. The map-to-bean variant first
 * converts each value to the field's type through ValueCaseUtil.
 */
package com.garralin.atlas.map.base.utils;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * @ClassName BeanCopyUtil
 * @Description 通过getter/setter反射复制bean属性
 **/
public class BeanCopyUtil {

    private static Logger log= LoggerFactory.getLogger(BeanCopyUtil.class);

    /**
     * Shared empty argument and parameter-type arrays used for looking up and calling no-argument
     * getters.
     */
    private static Object[] NO_PARAMS = new Object[0];
    private static Class[] NO_PARAMS_CLASS = new Class[0];


    /**
     * Fields come from the source's class, but the setter is looked up on the target, so the two
     * beans only need matching property names and types, not a common class. An exception stops
     * the copy partway and leaves the fields already set in place.
     */
    public static <T, R> void copyBean(T fromBean, R copyBean) {
        try {
            if(fromBean == null) {
                return;
            }
            Method getMethod;
            Method setMethod;
            Field[] fromFields = fromBean.getClass().getDeclaredFields();
            for(Field ff : fromFields) {
                // The setter is checked first, so no getter is invoked for a property the target
                // cannot accept.
                setMethod = findSetMethod(copyBean, ff);
                if(setMethod != null) {
                    getMethod = findGetMethod(fromBean, ff);
                    if(getMethod != null) {
                        Object value = getMethod.invoke(fromBean, NO_PARAMS);
                        setMethod.invoke(copyBean, value);
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    /**
     * Works like the two-argument copy but skips the names listed in ignoreFields. Any run of
     * characters other than letters, digits, underscore or $ separates the names, so "id,
     * createTime" skips both id and createTime.
     */
    public static <T, R> void copyBean(T fromBean, R copyBean,String ignoreFields) {
        try {
            if(fromBean == null) {
                return;
            }
            Method getMethod;
            Method setMethod;
            Field[] fromFields = fromBean.getClass().getDeclaredFields();
            // Field names must match whole entries, so "nameList" does not skip the field "name".
            // A null ignoreFields throws NPE, which is caught and printed.
            List<String> ignored = Arrays.asList(ignoreFields.split("[^\\w$]+"));
            for(Field ff : fromFields) {
                if(!ignored.contains(ff.getName())){
                    setMethod = findSetMethod(copyBean, ff);
                    if(setMethod != null) {
                        getMethod = findGetMethod(fromBean, ff);
                        if(getMethod != null) {
                            Object value = getMethod.invoke(fromBean, NO_PARAMS);
                            setMethod.invoke(copyBean, value);
                        }
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }




    public static <T, R> R copyBean(T fromBean, Class<R> copyBean) {
        try {
            // newInstance needs an accessible no-argument constructor, and null is returned if it
            // fails. A null fromBean still yields the new, unfilled instance.
            R r = copyBean.newInstance();
            copyBean(fromBean, r);
            return r;
        } catch (InstantiationException e) {
            e.printStackTrace();
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        }
        return null;
    }


    public static <R> R copyBean(Map<String,Object> map, Class<R> copyBean) {

        // A null or empty map yields a default instance rather than null.
        if(map == null || map.isEmpty()) {
            try {
                return copyBean.newInstance();
            } catch (Exception e) {
                e.printStackTrace();
                return null;
            }

        }
        Method setMethod;
        Field[] fromFields = copyBean.getDeclaredFields();
        String fieldName=null;
        try {
            R r = copyBean.newInstance();
            for(Field field : fromFields) {
                fieldName = field.getName();
                setMethod = findSetMethod(r, field);
                if(setMethod != null) {
                    // A key missing from the map gives null, which is skipped, so the field keeps
                    // its constructed default. For example, {"age":"30"} copied into an int age
                    // field becomes 30 through ValueCaseUtil.
                    Object value=ValueCaseUtil.valueCase(map.get(fieldName),field.getType());
                    if(value !=null){
                        setMethod.invoke(r, value);
                    }
                }
            }
            return r;
        } catch (Exception e) {
            log.info("字段{}反射错误！",fieldName);
            e.printStackTrace();
        }
        return null;
    }


    /**
     * A null bean throws inside the try block, so null is returned. Null getter results are still
     * stored as map entries.
     */
    public static <T> Map<String,Object> copyBean(T bean) {
        Map<String,Object> map = new HashMap<>();
        Method getMethod;
        try {
            Field[] fromFields = bean.getClass().getDeclaredFields();
            for(Field field : fromFields) {
                getMethod = findGetMethod(bean, field);
                if(getMethod != null) {
                    Object value = getMethod.invoke(bean, NO_PARAMS);
                    map.put(field.getName(),value);
                }
            }
            return map;
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }


    private static Method findGetMethod(Object obj, Field field) {
        String fieldName = field.getName();
        // For the field "name" this builds "getName". Only the "get" prefix is tried, so an
        // "is"-prefixed boolean getter is not found.
        String getMethodName = "get" + fieldName.substring(0, 1).toUpperCase() + fieldName.substring(1);
        try {
            return obj.getClass().getMethod(getMethodName, NO_PARAMS_CLASS);
        } catch (NoSuchMethodException e) {
            return null;
        } catch (SecurityException e) {
            e.printStackTrace();
            return null;
        }
    }

    private static Method findSetMethod(Object obj, Field field) {
        String fieldName = field.getName();
        String setMethodName = "set" + fieldName.substring(0, 1).toUpperCase() + fieldName.substring(1);
        try {
            // getMethod searches public methods, including inherited ones, and needs the exact
            // parameter type, so setName(Object) does not match a String field.
            return obj.getClass().getMethod(setMethodName, field.getType());
        } catch (NoSuchMethodException e) {
            return null;
        } catch (SecurityException e) {
            e.printStackTrace();
            return null;
        }
    }


}
