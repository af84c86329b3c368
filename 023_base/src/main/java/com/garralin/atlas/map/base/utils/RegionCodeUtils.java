/*
 * Derives the prefix that identifies a region from a zero-padded region code. It counts the
 * trailing '0' characters and maps that count to a province, city, county, town or village level.
 */
package com.garralin.atlas.map.base.utils;

public class RegionCodeUtils {


    public final static int CODE_LENGTH = 12;
    public final static char PLACE_HOLDER = '0';//占位字符
    public final static int PROVINCE_HOLDER_COUNT = 10;//省地区占位字符数目
    public final static int CITY_HOLDER_COUNT = 8;//市地区占位字符数目
    public final static int COUNTY_HOLDER_COUNT = 6;//县地区占位字符数目
    public final static int TOWN_HOLDER_COUNT = 3;//乡镇地区占位字符数目
    public final static int VILLAGE_HOLDER_COUNT = 0;//村地区占位字符数目

    /**
     * 获取住占位字符数目
     *
     * @param regionCode
     * @return
     */
    private static int getPlaceHolderCount(String regionCode) {
        char[] chars = regionCode.toCharArray();
        int count = 0;
        // Counts only the trailing run of zeros and stops at the first non-zero character from the
        // end.
        for (int i = chars.length - 1; i >= 0; i--) {
            char cha = chars[i];
            if (cha == PLACE_HOLDER)
                count++;
            else
                break;
        }

        return count;
    }

    /**
     * 获取区域标识码 -- [区域单位有省 市 县 乡镇 村]
     *
     * @param regionCode
     * @return
     */
    public static String getIdentifyCode(String regionCode) {
        int count = getPlaceHolderCount(regionCode);
        // The checks run from the largest threshold down. For example, "110100000000" has 8
        // trailing zeros, fails the 10-zero test and returns the city prefix "1101". A code with
        // fewer than 3 trailing zeros is returned whole.
        if (count >= PROVINCE_HOLDER_COUNT) {
            return regionCode.substring(0, 2);
        } else if (count >= CITY_HOLDER_COUNT) {
            return regionCode.substring(0, 4);
        } else if (count >= COUNTY_HOLDER_COUNT) {
            return regionCode.substring(0, 6);
        } else if (count >= TOWN_HOLDER_COUNT) {
            return regionCode.substring(0, 9);
        } else if (count >= VILLAGE_HOLDER_COUNT) {
            return regionCode;
        }
        return null;
    }

}
