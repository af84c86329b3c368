/*
 * Serializes results into a JSON envelope with a "status" key and writes it to a servlet response.
 * The success path puts the payload under "data", formats dates with a pattern, and sends the
 * bytes gzip-compressed with a Content-Encoding header. The failure paths write an uncompressed
 * object with a "message" through the response writer. The no-login helper reuses the string
 * failure path with a fixed message.
 */
package com.garralin.atlas.map.base.response;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;

import java.io.IOException;
import java.io.OutputStream;
import java.util.HashMap;
import java.util.Map;
import java.util.zip.GZIPOutputStream;

import javax.servlet.http.HttpServletResponse;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * @ClassName GzipResponse
 * @Description gzip压缩响应类
 **/
public class GzipResponse {
    public static Logger logger = LoggerFactory.getLogger(GzipResponse.class);
    /**
     * 生成成功的GzipResponse
     */
    public static void buildSuccessGzipResponse(HttpServletResponse httpResponse, Object data, String dataFormatStr) throws Exception {
        Map<String, Object> map = new HashMap<String, Object>();
        map.put("status", "OK");
        map.put("data", data);
        OutputStream outputStream = httpResponse.getOutputStream();
        // The gzip stream wraps the servlet output stream, so closing it in the finally block also
        // closes the response body, and nothing can be written after a success response.
        GZIPOutputStream gzipOut = new GZIPOutputStream(outputStream);
        try {
        byte[] jsonBytes = JSON.toJSONStringWithDateFormat(map, dataFormatStr).getBytes("UTF-8");
        httpResponse.addHeader("Content-Encoding", "gzip");
        httpResponse.setHeader("Content-type", "text/json;charset=UTF-8");
        gzipOut.write(jsonBytes, 0, jsonBytes.length);
        // finish writes the gzip trailer so the client can decompress the body to its end; close
        // in the finally block also finishes the stream if an exception skipped this step.
        gzipOut.finish();
        gzipOut.flush();
        } finally {
            gzipOut.close();
        }
    }

    public static void buildSuccessGzipResponse(HttpServletResponse httpResponse, Object data) throws Exception {
        // Defaults to a date-only pattern, so Date values inside data lose their time of day.
        buildSuccessGzipResponse(httpResponse, data, "yyyy-MM-dd");
    }

    /**
     * 生成失败的GzipResponse
     */
    public static void buildFailuaGzipResponse(HttpServletResponse httpResponse, String error) {
        JSONObject jsonObject = new JSONObject();
        jsonObject.put("status", "FAILURE");
        jsonObject.put("message", error);
        try {
            // Unlike the success path, this body is neither compressed nor given a content type
            // here.
            httpResponse.getWriter().write(jsonObject.toJSONString());
        } catch (IOException e) {
            logger.error(e.getMessage(), e);
        }
    }

    /**
     * 生成失败的GzipResponse
     */
    public static void buildFailuaGzipResponse(HttpServletResponse httpResponse, Exception e) {
        JSONObject jsonObject = new JSONObject();
        jsonObject.put("status", "FAILURE");
        jsonObject.put("message", e.getMessage());
        try {
            httpResponse.getWriter().write(jsonObject.toJSONString());
        } catch (IOException e1) {
            logger.error(e.getMessage(), e1);
        }
    }

    /**
     * 生成失败的GzipResponse
     */
    public static void buildNoLoginGzipResponse(HttpServletResponse httpResponse) {
        buildFailuaGzipResponse(httpResponse, "用户未登录或已登录超时，请重新登录!");
    }
}
