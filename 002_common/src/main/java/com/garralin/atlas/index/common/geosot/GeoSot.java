/*
 * Converts a non-negative coordinate pair into a GeoSOT-style grid code and decodes such a code
 * back into its cell bounds. getCode splits each coordinate into whole degrees, minutes, seconds
 * and a 2^11 fraction of a second. getSubCode interleaves the bits of each x and y pair into
 * base-4 digits, one digit per level, and getCode joins the parts with "-" after the "G0" prefix.
 * fromCode walks the same segments in the same order, using fromSubCode to split each digit back
 * into an x bit and a y bit, and returns [xmin, xmax, ymin, ymax].
 */
package com.garralin.atlas.index.common.geosot;

import com.garralin.atlas.common.error.NotSupportException;

import java.util.HashMap;
import java.util.Map;

public class GeoSot {
    /**
     * Digit value k carries an x bit in its low bit and a y bit in its high bit, so '1' is x only,
     * '2' is y only and '3' is both.
     */
    static final char[] digits = {'0','1','2','3'};
    /**
     * Reverse lookup used by fromSubCode; a character outside 0–3 gives null, which throws
     * NullPointerException when unboxed.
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
     * 将一个点，转为GEOSOT编码
     * @param x        x坐标
     * @param y        y坐标
     * @param level    级别，支持2-32级
     * @return GEOSOT编码
     */
    public static String getCode(double x,double y, int level){
        if(level<2){
            throw new NotSupportException("不支持层小于2的GEOSOT网格!", Thread.currentThread(),3);
        }
        if(x<0 || y<0){
            throw new NotSupportException("不支持负经纬度的GEOSOT编码!", Thread.currentThread(),3);
        }
        // 1. 划分编码前缀
        StringBuilder sb= new StringBuilder("G0");
        // 2. 划分经纬度编码
        int xDegree = (int)x;
        int yDegree = (int)y;
        // Levels 2 to 9 keep the top level-1 bits of the 8-bit degree value; e.g. x=116 (01110100)
        // and y=39 (00100111) at level 3 keep 01 and 00, giving "G001".
        if(level<=9){
            int nLength = level - 1;
            String degreeCode = getSubCode(xDegree, yDegree, 8- nLength, nLength);
            sb.append(degreeCode);
            return sb.toString();
        }
        else{
            sb.append(getSubCode(xDegree, yDegree, 0 ,8));
        }

        // 3. 划分度
        // 3.1 划分度部分
        double xMinuteDouble = (x-xDegree)*60 ;
        double yMinuteDouble = (y-yDegree)*60 ;
        // Truncation equals flooring here because negative input was rejected; minutes and seconds
        // stay below 60, so 6 bits hold them.
        int xMinute = (int)xMinuteDouble;
        int yMinute = (int)yMinuteDouble;
        // fromCode expects exactly one separator character here and skips it with substring(9) and
        // later substring(7).
        sb.append("-");
        // Levels 10 to 15 add level-9 minute digits.
        if(level<=15){
            int nLength = level - 9;
            String minuteCode = getSubCode(xMinute, yMinute, 6 - nLength, nLength);
            sb.append(minuteCode);
            return sb.toString();
        }
        else{
            sb.append(getSubCode(xMinute, yMinute, 0 ,6));
        }

        // 4. 划分分
        // 4.1 划分分部分
        double xSecondDouble = (xMinuteDouble-xMinute)*60;
        double ySecondDouble = (yMinuteDouble-yMinute)*60;
        int xSecond = (int)xSecondDouble;
        int ySecond = (int)ySecondDouble;

        sb.append("-");
        // Levels 16 to 21 add level-15 second digits.
        if(level<=21){
            int nLength = level - 15;
            String secondCode = getSubCode(xSecond, ySecond, 6- nLength, nLength);
            sb.append(secondCode);

            return sb.toString();
        }
        else{
            sb.append(getSubCode(xSecond, ySecond, 0 ,6));
        }
        // 5. 划分秒
        // 5.1 划分秒部分
        double xSmallDouble = (xSecondDouble-xSecond)*Math.pow(2,11);
        double ySmallDouble = (ySecondDouble-ySecond)*Math.pow(2,11);
        // The leftover fraction of a second is counted in 1/2048 steps, so 11 bits serve levels 22
        // to 32.
        int xSmall = (int)xSmallDouble;
        int ySmall = (int)ySmallDouble;

        sb.append("-");
        if(level<=32){
            int nLength = level - 21;
            String smallCode = getSubCode(xSmall, ySmall, 11- nLength, nLength);
            sb.append(smallCode);
            return sb.toString();
        }
        // Reached only for levels above 32, after the lower parts were already built and are
        // discarded.
        throw new NotSupportException("不支持大于32级网格!", Thread.currentThread(),3);
    }

    /**
     * 将输入的GEOSOT编码，解码为范围
     * @param geoSotCode GEOSOT编码
     * @return            [xmin, xmax, ymin, ymax]
     */
    public static double[] fromCode(String geoSotCode) {
        // Any code without the "G0" prefix is rejected.
        if(geoSotCode.startsWith("G0")) {
            double x = 0;
            double y = 0;
            String subGeoSotCode = geoSotCode.substring(2);
            int subGeoSotLenght = subGeoSotCode.length();
            // 1. 解码经纬度信息
            if(subGeoSotLenght<=8){
                // The left offset puts a short code back at the top of the 8-bit degree field;
                // "01" gives x=64, y=0 and cell size 256/4=64, so the result is [64,128,0,64].
                int[] xyDegree = fromSubCode(subGeoSotCode, 8 - subGeoSotCode.length());
                x += xyDegree[0];
                y += xyDegree[1];
                double gridSize = 256.0 / Math.pow(2, subGeoSotCode.length());

                return new double[]{x, x + gridSize, y, y + gridSize};
            }
            else{
                int[] xyDegree = fromSubCode(subGeoSotCode.substring(0, 8), 0);
                x += xyDegree[0];
                y += xyDegree[1];
                // Skips the 8 degree digits and the "-" that follows them.
                subGeoSotCode = subGeoSotCode.substring(9);
                subGeoSotLenght = subGeoSotCode.length();
            }

            // 2. 解码度部分
            if(subGeoSotLenght<=6){
                int[] xyMinute = fromSubCode(subGeoSotCode, 6 - subGeoSotCode.length());
                x += xyMinute[0]/60.0 ;
                y += xyMinute[1] /60.0;
                // A full 6-digit minute segment spans 64 minutes, so each digit halves that span,
                // and dividing by 60 converts it to degrees.
                double gridSize = 64.0 / Math.pow(2, subGeoSotCode.length())/60.0;

                return new double[]{x, x + gridSize, y, y + gridSize};
            }
            else{
                int[] xyMinute = fromSubCode(subGeoSotCode.substring(0, 6), 0);
                x += xyMinute[0]/60.0 ;
                y += xyMinute[1] /60.0;
                subGeoSotCode = subGeoSotCode.substring(7);
                subGeoSotLenght = subGeoSotCode.length();
            }

            // 3.解码分部分
            if(subGeoSotLenght<=6){
                int[] xySecond = fromSubCode(subGeoSotCode, 6 - subGeoSotCode.length());
                x += xySecond[0]/3600.0 ;
                y += xySecond[1] /3600.0;
                double gridSize = 64 / Math.pow(2, subGeoSotCode.length())/3600.0;

                return new double[]{x, x + gridSize, y, y + gridSize};
            }
            else{
                int[] xySecond = fromSubCode(subGeoSotCode.substring(0, 6), 0);
                x += xySecond[0]/3600.0 ;
                y += xySecond[1] /3600.0;
                // Skips the 6 second digits and their separator, leaving the sub-second segment.
                subGeoSotCode = subGeoSotCode.substring(7);
                subGeoSotLenght = subGeoSotCode.length();
            }
            // 4. 解码秒部分
            if(subGeoSotLenght<=11){
                // The last segment holds up to 11 digits, and its cell is 1/2^len of a second;
                // longer input falls to the exception.
                int[] xySmall = fromSubCode(subGeoSotCode, 11 - subGeoSotCode.length());
                x += xySmall[0]/(Math.pow(2, 11)*3600.0) ;
                y += xySmall[1] /(Math.pow(2, 11)*3600.0);
                double gridSize = 1 / Math.pow(2, subGeoSotLenght)/3600.0;

                return new double[]{x, x + gridSize, y, y + gridSize};
            }
            else{
                throw new NotSupportException("不支持大于32级网格!", Thread.currentThread(),3);
            }
        }
        else{
            throw new NotSupportException("仅支持GeoSot大于1级的解码！未知编码："+geoSotCode, Thread.currentThread(), 3);
        }
    }

    /**
     * Reads each digit's low bit into x and its high bit into y, most significant digit first. It
     * then shifts both values left by leftOffset so a truncated code fills the top of a
     * fixed-width field. An empty code gives 0,0.
     */
    private static int[] fromSubCode(String code, int leftOffset){
        int xValue = 0;
        int yValue = 0;
        for(int i=0;i<code.length();i++){
            int mergeCode = decodeDigits.get(code.charAt(i));
            xValue <<= 1;
            yValue <<= 1;
            xValue += ((mergeCode & 0x01));
            yValue += ((mergeCode>>1 & 0x01));
        }

        // 按左侧补全
        xValue <<= leftOffset;
        yValue <<= leftOffset;

        return new int[]{xValue, yValue};
    }

    /**
     * Drops the rightOffset low bits, then fills preLength digits from the last slot backward,
     * taking the lowest remaining x and y bits each time, so the first digit holds the highest
     * kept bit. The do-while always writes at least one slot, so preLength must be at least 1,
     * which getCode's level ranges guarantee.
     */
    private static String getSubCode(int x ,int y, int rightOffset, int preLength){
        int xOffset = x>>rightOffset;
        int yOffset = y>>rightOffset;
        char[] chars = new char[preLength];
        int chatPos = preLength;
        do{
            chatPos--;
            chars[chatPos] = digits[(xOffset&1)+((yOffset&1)<<1) ];
            xOffset >>= 1;
            yOffset >>= 1;
        }while(chatPos>0);
        return new String(chars);
    }
}
