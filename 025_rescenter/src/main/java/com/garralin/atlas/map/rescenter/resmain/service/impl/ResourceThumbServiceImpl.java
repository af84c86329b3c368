/*
 * Returns thumbnail bytes for a resource id read through TbresResourcesDao, decoding the Base64
 * text after the first comma. When the stored thumb is empty, it falls back to a classpath default
 * image. It keeps no per-id cache; only the default image is held.
 */
package com.garralin.atlas.map.rescenter.resmain.service.impl;

import com.garralin.atlas.map.dao.TbresResourcesDao;
import com.garralin.atlas.map.rescenter.resmain.service.IResourceThumbService;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Base64;

import org.apache.commons.lang.StringUtils;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;

@Service
@Transactional
public class ResourceThumbServiceImpl implements IResourceThumbService {

    @Autowired
    TbresResourcesDao tbresResourcesDao;

    /**
     * Static and public, so it is shared across instances; it is filled on the first empty thumb
     * and then returned as the same array each time.
     */
    public static byte[] DEFAULT_THUMB_BYTE = null;

    @Override
    public byte[] thumb(String id) throws IOException {
        if (id != null) {
        	String thumb = tbresResourcesDao.getThumb(id);
            if (StringUtils.isEmpty(thumb)) {
                if (DEFAULT_THUMB_BYTE == null)
                    DEFAULT_THUMB_BYTE = getDefaultThumb();
                return DEFAULT_THUMB_BYTE;
            }
            // A non-empty thumb without a comma, such as bare Base64 text, gives null rather than
            // decoded bytes.
            if (!StringUtils.isEmpty(thumb) && thumb.split(",").length >= 2) {
            	String base64Str = thumb.split(",")[1];
                return Base64.getDecoder().decode(base64Str);
            } else {
                return null;
            }
            
        } else {
            return null;
        }
    }

    @Override
    public byte[] getDefaultThumb() throws IOException {
        try (InputStream inputStream = this.getClass().getClassLoader().getResourceAsStream("default.png")) {
            return this.InputStreamToByte(inputStream);
        }
    }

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
