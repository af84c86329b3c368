/*
 * Builds a JTS Point from POINT well-known text. It takes the text between the first "(" and ")"
 * and splits it on single spaces into x and y. The one-argument overload and a null srid both use
 * 4326.
 */
package com.garralin.atlas.map.base.utils;

import com.garralin.atlas.map.base.exception.BusinessException;

import org.apache.commons.lang.StringUtils;
import org.locationtech.jts.geom.Coordinate;
import org.locationtech.jts.geom.Point;
import org.locationtech.jts.geom.PrecisionModel;

/**
 * @ClassName PointUtils
 * @Description 由POINT的wkt构造点
 **/
public class PointUtils {

    public static Point getPointByWkt(String wkt,Integer srid){
        if(srid==null){
            srid=4326;
        }
        if(StringUtils.isEmpty(wkt)){
            return null;
        }
        // "POINT(116.4 39.9)" yields "116.4 39.9", which gives x=116.4 and y=39.9. Text without
        // parentheses makes substring throw.
        wkt=wkt.substring(wkt.indexOf("(")+1,wkt.indexOf(")"));
        String[] coorArr = wkt.split(" ");
        // Anything other than exactly two tokens is rejected, such as a third Z value or doubled
        // spaces.
        if(coorArr.length!=2){
            throw new BusinessException("wkt格式错误");
        }
        double x=Double.valueOf(coorArr[0]);
        double y=Double.valueOf(coorArr[1]);
        Coordinate coor=new Coordinate(x,y);
        return new Point(coor,new PrecisionModel(),srid);
    }

    public static Point getPointByWkt(String wkt){
        Integer srid=4326;
        if(StringUtils.isEmpty(wkt)){
            return null;
        }
        wkt=wkt.substring(wkt.indexOf("(")+1,wkt.indexOf(")"));
        String[] coorArr = wkt.split(" ");
        if(coorArr.length!=2){
            throw new BusinessException("wkt格式错误");
        }
        double x=Double.valueOf(coorArr[0]);
        double y=Double.valueOf(coorArr[1]);
        Coordinate coor=new Coordinate(x,y);
        return new Point(coor,new PrecisionModel(),srid);
    }

}
