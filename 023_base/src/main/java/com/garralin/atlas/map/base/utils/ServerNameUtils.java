/*
 * Extracts a service name from the path of a service URL, using different rules for vector tile
 * and WMTS addresses; getServerName picks the rule from the resource type. A blank URL is returned
 * as given. A non-blank string that is not a valid URL throws MalformedURLException.
 */
package com.garralin.atlas.map.base.utils;

import com.garralin.atlas.map.base.constants.ResourcesTypeConstants;

import java.net.MalformedURLException;
import java.net.URL;

import org.apache.commons.lang.ObjectUtils;
import org.apache.commons.lang.StringUtils;

/**
 * @ClassName ServerNameUtils
 * @Description 从服务地址中解析服务名
 **/
public class ServerNameUtils {

    /**
     * 解析矢量服务名
     * @param url
     * @return
     * @throws MalformedURLException
     */
    public static String getVTSServerName(String url) throws MalformedURLException {
        if(StringUtils.isNotBlank(url)){
            url = new URL(url).getPath();
            // The search for "/" starts at index 11 of the path, and the name is the segment that
            // follows. For "/abc/defghij/svc/x", the slashes at 12 and 16 give "svc". If either
            // slash is missing, the whole path is returned.
            Integer start = url.indexOf("/", 11);
            Integer end=url.indexOf("/",start+1);
            if(start!=-1&&end!=-1){
                return url.substring(start+1,end);
            }
        }
        return url;
    }

    /**
     * 解析切片服务名
     * @param url
     * @return
     * @throws MalformedURLException
     */
    public static String getWMTSServerName(String url) throws MalformedURLException {
        if(StringUtils.isNotBlank(url)){
            url = new URL(url).getPath();
            Integer index = url.indexOf("/",1);
            if(index!=-1){
                // Returns the first path segment, for example "svc" from "/svc/wmts". A path with
                // no second slash is returned whole, with its leading slash.
                return url.substring(1,index);
            }
        }
        return url;
    }


    public static String getServerName(String url,Integer type) throws MalformedURLException {
        // ObjectUtils.equals handles a null type. WMS, mapserver, spatial and unmatched types all
        // fall through to null.
        if(ObjectUtils.equals(type, ResourcesTypeConstants.WMTS_SERVICE)){
            return ServerNameUtils.getWMTSServerName(url);
        }else if(ObjectUtils.equals(type, ResourcesTypeConstants.WMS_SERVICE)||ObjectUtils.equals(type, ResourcesTypeConstants.MAPSERVER_SERVICE)){
        }else if(ObjectUtils.equals(type, ResourcesTypeConstants.VECTOR_TILE_SERVICE)){
            return ServerNameUtils.getVTSServerName(url);
        }else if(ObjectUtils.equals(type, ResourcesTypeConstants.SPATIAL_SERVICE)){
        }
        return null;
    }

}
