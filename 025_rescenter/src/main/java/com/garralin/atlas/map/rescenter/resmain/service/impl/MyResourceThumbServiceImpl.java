/*
 * Returns thumbnail image bytes for a service node id. The bean keeps the most recently decoded id
 * and its Base64 text, so a repeat request for the same id skips the DAO. Stored thumbs hold
 * Base64 data after a comma, and empty thumbs fall back to a classpath default image that is
 * loaded once and kept in a static field.
 */
package com.garralin.atlas.map.rescenter.resmain.service.impl;

import com.garralin.atlas.map.rescenter.custom.dao.VTbCustomServiceNodeDao;
import com.garralin.atlas.map.rescenter.resmain.service.IMyResourceThumbService;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Base64;

import org.apache.commons.lang.StringUtils;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;

@Service
@Transactional
public class MyResourceThumbServiceImpl implements IMyResourceThumbService {

    final
    VTbCustomServiceNodeDao serviceNodeDao;

    /**
     * These fields cache the last decoded thumb in the singleton bean and are shared across all
     * requests, read and written together while holding the bean's lock.
     */
    private String tempId;
    private String tempBase64Str;

    public MyResourceThumbServiceImpl(VTbCustomServiceNodeDao serviceNodeDao) {
        this.serviceNodeDao = serviceNodeDao;
    }

    /**
     * Loaded lazily on the first empty thumb, then returned as the same array to every later
     * caller.
     */
    public static byte[] DEFAULT_THUMB_BYTE = null;

    @Override
    public byte[] thumb(String id) throws IOException {
        if (id != null) {
            synchronized (this) {
                // A cache hit still decodes the cached text, so each caller gets a new array; only
                // one id is held, and decoding any other id replaces it.
                if(tempId != null && id.equals(tempId)) {
                    return Base64.getDecoder().decode(tempBase64Str);
                }
            }

            String thumb = serviceNodeDao.getThumb(id);
            if (StringUtils.isEmpty(thumb)) {
                if (DEFAULT_THUMB_BYTE == null) {
                    DEFAULT_THUMB_BYTE = getDefaultThumb();
                }
                return DEFAULT_THUMB_BYTE;
            }
            // Only the text between the first and second comma is decoded, so
            // "data:image/png;base64,AAAA" yields the bytes of "AAAA"; a thumb with no comma
            // returns null.
            if (!StringUtils.isEmpty(thumb) && thumb.split(",").length >= 2) {
                String base64Str = thumb.split(",")[1];
                synchronized (this) {
                    tempId = id;
                    tempBase64Str = base64Str;
                }
                return Base64.getDecoder().decode(base64Str);
            } else {
                return null;
            }
        } else {
            return null;
        }
    }

    public byte[] getDefaultThumb() throws IOException {
        try (InputStream inputStream = this.getClass().getClassLoader().getResourceAsStream("default.png")) {
            return InputStreamToByte(inputStream);
        }
    }

    /**
     * Copies the stream in 1024-byte chunks until read returns -1; closing the stream is left to
     * the caller's try block.
     */
    private byte[] InputStreamToByte(InputStream is) throws IOException {
        ByteArrayOutputStream bytestream = new ByteArrayOutputStream();
        int ch;
        byte imgdata[] = new byte[1024];
        while ((ch = is.read(imgdata)) != -1) {
            bytestream.write(imgdata, 0, ch);
        }
        byte imgdata2[] = bytestream.toByteArray();
        bytestream.close();
        return imgdata2;
    }
}
