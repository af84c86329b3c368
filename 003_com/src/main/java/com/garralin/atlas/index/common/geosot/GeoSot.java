/*
 * Encodes a non-negative x/y position in degrees into a GeoSOT grid code, and decodes a code back
 * into its cell bounds. getCode splits each coordinate into whole degrees, minutes, seconds and
 * 1/2048-second steps. getSubCode interleaves the bits of each x/y pair into base-4 digits, with x
 * as the low bit and y as the high bit. A code is "G0" followed by up to four dash-separated
 * segments of at most 8, 6, 6 and 11 digits, one digit per level above 1. fromCode walks the same
 * segments, and fromSubCode de-interleaves the digits back into the x and y offsets of the cell's
 * lower corner.
 */
package com.garralin.atlas.index.common.geosot;

import com.garralin.atlas.common.error.NotSupportException;

import java.util.HashMap;
import java.util.Map;

public class GeoSot {

    /**
     * Base-4 digit for each x-bit/y-bit pair: index = xBit + 2 * yBit.
     */
    static final char[] digits = {
        '0','1','2','3'
    };

    /**
     * Reverse lookup from a code character back to its 0–3 value, used by fromSubCode.
     */
    static final Map<Character, Integer> decodeDigits = new HashMap<Character, Integer>() {
        {
            put(digits[0],0);
            put(digits[1],1);
            put(digits[2],2);
            put(digits[3],3);
        }
    };

    /**
     * 获得GeoSOT编码
     * @param x x
     * @param y y
     * @param level 几级格网
     * @return 编码
     */
    public static String getCode(double x,double y, int level){
        // Accepted levels run from 2 to 32. Level L produces L - 1 digits, so level 1 would have
        // none. Levels above 32 are rejected only after the first three segments have been built.
        if(level < 2){
            throw new NotSupportException("不支持层小于2的GEOSOT网格!",
                    Thread.currentThread(),
                    3);
        }
        if(x < 0 || y < 0){
            throw new NotSupportException("不支持负经纬度的GEOSOT编码!",
                    Thread.currentThread(),
                    3);
        }
        StringBuilder sb = new StringBuilder("G0");
        int xDegree = (int) x;
        int yDegree = (int) y;
        // Levels 2–9 use only the degree segment, keeping the top level - 1 of its 8 bits.
        // Example: x = 116, y = 39, level 3 gives nLength 2 and a shift of 6. That leaves x 1 and
        // y 0, which yields the digits "01" and the code "G001".
        if(level <= 9){
            int nLength = level - 1;
            String degreeCode = getSubCode(xDegree,
                    yDegree,
                    8 - nLength,
                    nLength);
            sb.append(degreeCode);
            return sb.toString();
        }else{
            // 第一段编码，不满的话后方补0，8位
            sb.append(getSubCode(xDegree,
                    yDegree,
                    0,
                    8));
        }

        // 第二段编码
        double xMinuteDouble = (x - xDegree)* 60;
        double yMinuteDouble = (y - yDegree)* 60;
        int xMinute = (int) xMinuteDouble;
        int yMinute = (int) yMinuteDouble;
        sb.append("-");
        if(level <= 15){
            int nLength = level - 9;
            String minuteCode = getSubCode(xMinute,
                    yMinute,
                    6 - nLength,
                    nLength);
            sb.append(minuteCode);
            return sb.toString();
        }else{
            // 第二段编码，不满的话后方补0，6位
            sb.append(getSubCode(xMinute,
                    yMinute,
                    0,
                    6));
        }

        // 第三段编码
        double xSecondDouble = (xMinuteDouble - xMinute)* 60;
        double ySecondDouble = (yMinuteDouble - yMinute)* 60;
        int xSecond = (int) xSecondDouble;
        int ySecond = (int) ySecondDouble;
        sb.append("-");
        if(level <= 21){
            int nLength = level - 15;
            String secondCode = getSubCode(xSecond,
                    ySecond,
                    6 - nLength,
                    nLength);
            sb.append(secondCode);
            return sb.toString();
        }else{
            // 第三段编码，不满的话后方补0，6位
            sb.append(getSubCode(xSecond,
                    ySecond,
                    0,
                    6));
        }

        // 第四段编码
        double xSmallDouble = (xSecondDouble - xSecond)* Math.pow(2, 11);
        double ySmallDouble = (ySecondDouble - ySecond)* Math.pow(2, 11);
        int xSmall = (int) xSmallDouble;
        int ySmall = (int) ySmallDouble;
        sb.append("-");
        if(level <= 32){
            int nLength = level - 21;
            String smallCode = getSubCode(xSmall,
                    ySmall,
                    11 - nLength,
                    nLength);
            sb.append(smallCode);
            return sb.toString();
        }else{
            throw new NotSupportException("不支持大于32级网格!",
                    Thread.currentThread(),
                    3);
        }
    }


    /**
     * 获得GeoSOT空间范围 返回 {xMin, xMax, yMin, yMax}
     * @param geoSotCode 格网编码
     * @return xMin, xMax, yMin, yMax
     */
    public static double[] fromCode(String geoSotCode) {
        // Any code not starting with "G0" is rejected. Each segment is decoded only if earlier
        // segments are full. A segment shorter than its full width ends the decode and gives the
        // cell size at that depth.
        if(geoSotCode.startsWith("G0")){
            double x = 0;
            double y = 0;
            String subGeoSotCode = geoSotCode.substring(2);
            int subGeoSotLenght = subGeoSotCode.length();

            // 第一段编码，不满的话后方补0，8位
            if(subGeoSotLenght <= 8){
                int[] xyDegree = fromSubCode(subGeoSotCode,
                        8 - subGeoSotCode.length());
                x = x + xyDegree[0];
                y = y + xyDegree[1];
                // A degree segment of n digits spans 256 / 2^n degrees. Example: "G001" decodes
                // "01" with shift 6 to x = 64, y = 0, with a size of 64. That gives {64, 128, 0,
                // 64}, which contains the point (116, 39) encoded earlier.
                double gridSize = 256 / Math.pow(2, subGeoSotCode.length());
                return new double[]{x, x + gridSize, y , y + gridSize};
            }else{
                int[] xyDegree = fromSubCode(subGeoSotCode.substring(0,8),
                        0);
                x = x + xyDegree[0];
                y = y + xyDegree[1];
                // Index 8 is the dash separator, so the minute segment starts at index 9.
                subGeoSotCode = subGeoSotCode.substring(9);
            }

            // 第二段编码，不满的话后方补0，6位
            subGeoSotLenght = subGeoSotCode.length();
            if(subGeoSotLenght <= 6){
                int[] xyMinute = fromSubCode(subGeoSotCode,
                        6 - subGeoSotCode.length());
                x = x + xyMinute[0]/60d;
                y = y + xyMinute[1]/60d;
                // The minute segment spans 64 minutes at zero digits and halves with each digit.
                // Dividing by 60 converts the size to degrees.
                double gridSize = 64 / Math.pow(2, subGeoSotCode.length()) / 60d;
                return new double[]{x, x + gridSize, y , y + gridSize};
            }else{
                int[] xyMinute = fromSubCode(subGeoSotCode.substring(0,6),
                        0);
                x = x + xyMinute[0]/60d;
                y = y + xyMinute[1]/60d;
                subGeoSotCode = subGeoSotCode.substring(7);
            }

            // 第三段编码，不满的话后方补0，6位
            subGeoSotLenght = subGeoSotCode.length();
            if(subGeoSotLenght <= 6){
                int[] xySecond = fromSubCode(subGeoSotCode,
                        6 - subGeoSotCode.length());
                x = x + xySecond[0] / (3600d);
                y = y + xySecond[1]/ (3600d);
                double gridSize = 64 / Math.pow(2, subGeoSotCode.length()) / 3600d;
                return new double[]{x, x + gridSize, y , y + gridSize};
            }else{
                int[] xySecond = fromSubCode(subGeoSotCode.substring(0,6),
                        0);
                x = x + xySecond[0] / (3600d);
                y = y + xySecond[1]/ (3600d);
                subGeoSotCode = subGeoSotCode.substring(7);
            }

            // 第四段编码，不满的话后方补0，11位
            subGeoSotLenght = subGeoSotCode.length();
            if(subGeoSotLenght <= 11){
                int[] xySmall = fromSubCode(subGeoSotCode,
                        11 - subGeoSotCode.length());
                x = x + xySmall[0] / (Math.pow(2, 11)* 3600d);
                y = y + xySmall[1]/ (Math.pow(2, 11)* 3600d);
                // With 11 digits the cell is 1/2048 of a second, matching the 2^11 scaling used in
                // getCode.
                double gridSize = 1 / Math.pow(2, subGeoSotLenght) / 3600d;
                return new double[]{x, x + gridSize, y , y + gridSize};
            }else{
                throw new NotSupportException("不支持大于32级网格!",
                        Thread.currentThread(),
                        3);
            }
        }else{
            throw new NotSupportException("仅支持GeoSot大于1级的解码！未知编码："+geoSotCode,
                    Thread.currentThread(),
                    3);
        }
    }


    /**
     * Reverses getSubCode. Each digit adds its low bit to x and its high bit to y, most
     * significant first. The result is then shifted left by leftOffset, so a shortened segment is
     * restored to its full bit width.
     */
    private static int[] fromSubCode(String code, int leftOffset){
        int xValue = 0, yValue = 0;
        for (int i = 0; i < code.length(); i++) {
            int mergeCode = decodeDigits.get(code.charAt(i));
            xValue = xValue << 1;
            yValue = yValue << 1;
            xValue = xValue + (mergeCode & 1);
            yValue = yValue + (mergeCode >> 1 & 1);
        }
        xValue = xValue << leftOffset;
        yValue = yValue << leftOffset;

        return new int[]{xValue, yValue};
    }


    /**
     * 将x、y右移后逐位交叉组合成四进制编码（x为低位，y为高位）
     * @param x x整数
     * @param y y整数
     * @param rightOffset 去掉右侧偏移
     * @param preLength 取多少位
     * @return 编码
     */
    private static String getSubCode(int x, int y, int rightOffset, int preLength){
        // Drops the low rightOffset bits so that only the top preLength bits remain. Digits are
        // filled from the right, so the last character holds the least significant bit pair.
        int xOffset = x >> rightOffset;
        int yOffset = y >> rightOffset;

        char[] chars = new char[preLength];
        int chatPos = preLength;
        do {
            chatPos--;
            chars[chatPos] = digits[(xOffset & 1) + ((yOffset & 1) << 1)];
            xOffset >>= 1;
            yOffset >>= 1;
        } while (chatPos > 0);
        return new String(chars);
    }
}
