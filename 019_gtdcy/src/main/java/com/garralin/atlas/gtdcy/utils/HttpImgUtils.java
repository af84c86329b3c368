package com.garralin.atlas.gtdcy.utils;

import cn.hutool.http.HttpRequest;
import cn.hutool.http.HttpResponse;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * 图片下载工具类
 */
public class HttpImgUtils {

    private static final Logger log = LoggerFactory.getLogger(HttpImgUtils.class);

    /**
     * Downloads the picture at url; returns null when it cannot be fetched or the server does not
     * answer 2xx.
     */
    public static byte[] downloadPicture(String url) {
        try (HttpResponse response = HttpRequest.get(url).execute()) {
            if (response.isOk()) {
                return response.bodyBytes();
            }
            log.error("下载图片失败，url={}，状态码{}", url, response.getStatus());
        } catch (Exception e) {
            log.error("下载图片失败，url={}，失败原因是{}", url, e.toString());
        }
        return null;
    }
}
