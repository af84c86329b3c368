/*
 * Writes servlet responses: either an error body built from BaseResponse.error as UTF-8 JSON, or
 * raw bytes with a given media type.
 */
package com.garralin.atlas.gtdcy.utils;

import cn.hutool.core.io.IoUtil;

import com.fasterxml.jackson.databind.ObjectMapper;
import com.garralin.atlas.ocr.api.response.BaseResponse;

import java.io.ByteArrayInputStream;
import java.nio.charset.StandardCharsets;

import javax.servlet.http.HttpServletResponse;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * 应答工具类
 *
 */
public class ResponseUtils {

    private static final Logger log = LoggerFactory.getLogger(ResponseUtils.class);

    public static void responseException(HttpServletResponse response, String errorMsg) {
        try {
            // The error object is serialised with Jackson before any header is set; a failure here
            // skips the whole response.
            String json = new ObjectMapper().writeValueAsString(BaseResponse.error(errorMsg));
            response.setCharacterEncoding(StandardCharsets.UTF_8.name());
            response.setContentType("application/json");
            response.getWriter().append(json);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void responseFile(byte[] content, HttpServletResponse response, String mediaType) {
        try {
            response.setContentType(mediaType);
            // Bytes are streamed from memory to the servlet output; copy failures are only logged.
            IoUtil.copy(new ByteArrayInputStream(content), response.getOutputStream());

        } catch (Exception e) {
            log.error("返回文件失败，失败原因是{}", e.toString());
        }
    }
}
