/*
 * Intercepts image requests and takes the part of the URI after the first "images". A path with a
 * ".." segment is rejected with 400. If a file exists at that path, the request continues down the
 * normal chain. Otherwise the image is fetched from the object storage server and written straight
 * back, which ends the chain.
 */
package com.garralin.atlas.gtdcy.handler;

import cn.hutool.core.io.FileUtil;
import cn.hutool.core.util.ObjectUtil;
import cn.hutool.core.util.URLUtil;

import com.garralin.atlas.gtdcy.config.AtlasGtdcyProperties;
import com.garralin.atlas.gtdcy.utils.HttpImgUtils;
import com.garralin.atlas.gtdcy.utils.ResponseUtils;

import javax.annotation.Resource;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import lombok.extern.slf4j.Slf4j;
import org.springframework.boot.autoconfigure.condition.ConditionalOnProperty;
import org.springframework.context.annotation.Configuration;
import org.springframework.web.servlet.HandlerInterceptor;

@Slf4j
@Configuration
@ConditionalOnProperty(prefix = "atlas.gtdcy",name = "need-deal-image",  matchIfMissing = true)
public class CloudQueryImageHandler implements HandlerInterceptor {

    @Resource
    private AtlasGtdcyProperties properties;

    @Override
    public boolean preHandle(HttpServletRequest request, HttpServletResponse response, Object handler) {
        String url = request.getRequestURI();
        // Adding 6 skips the word "images", so "/static/images/a/b.jpg" gives "/a/b.jpg". If
        // "images" is absent, indexOf gives -1 and the path starts at index 5, usually without a
        // leading slash, so the check below rejects it.
        String path = url.substring(url.indexOf("images") + 6);
        if (!isImagePath(path)) {
            response.setStatus(HttpServletResponse.SC_BAD_REQUEST);
            return false;
        }
        boolean exist = FileUtil.exist(path);

        // image not stored locally: fetch it from the object storage server and write it out directly
        if (!exist){
            // The path is appended to the configured server base and any original query string is
            // carried over unchanged.
            String uri = properties.getObsServer().concat(path);
            String query = request.getQueryString();
            if (query != null) {
                uri = uri.concat("?").concat(query);
            }
            byte[] picture = HttpImgUtils.downloadPicture(uri);
            // Both branches have already written the response, so returning false keeps Spring
            // from also invoking the handler.
            if (ObjectUtil.isNull(picture)){
                ResponseUtils.responseException(response,"下载图片失败");
            }else {
                ResponseUtils.responseFile(picture,response,"image/jpeg");
            }
            return false;
        }
        return true;
    }

    /**
     * Percent-escapes are decoded first so an encoded "%2e%2e" is caught. Splitting on both "/"
     * and "\" catches either separator form.
     */
    private static boolean isImagePath(String path) {
        String decoded = URLUtil.decode(path);
        if (decoded == null || !decoded.startsWith("/")) {
            return false;
        }
        for (String segment : decoded.split("[/\\\\]")) {
            if ("..".equals(segment)) {
                return false;
            }
        }
        return true;
    }
}
