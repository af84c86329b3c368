/*
 * Stand-in for the map engine client library (com.northpool.*), which no registry serves. Written from the
 * calls the map program makes; the engine is kept in this process (see Client).
 */
package com.northpool.service.client;

import com.northpool.service.config.style.StyleBean;
import com.northpool.service.manager.abstractclass.ZKException;
import com.northpool.service.manager.style.IStyleManager;
import com.northpool.service.utils.GzipUtils;

import java.io.IOException;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

class MemoryStyleManager implements IStyleManager {

    private final Client client;
    private final Map<String, StyleBean> styles = new ConcurrentHashMap<>();
    private final Map<String, byte[]> contents = new ConcurrentHashMap<>();

    MemoryStyleManager(Client client) {
        this.client = client;
    }

    /**
     * The style belongs to a registered vector service; its content is gzip-compressed JSON.
     */
    @Override
    public void save(StyleBean styleBean, byte[] gzipContent) {
        if (styleBean.getUuid() == null) {
            throw new ZKException("样式uuid为空");
        }
        if (styleBean.getOwnServer() != null && client.getVectorServiceManager().get(styleBean.getOwnServer()) == null) {
            throw new ZKException("服务" + styleBean.getOwnServer() + "不存在");
        }
        try {
            GzipUtils.uncompress(gzipContent);
        } catch (IOException e) {
            throw new ZKException("样式内容不是gzip格式: " + e.getMessage());
        }
        styles.put(styleBean.getUuid(), styleBean);
        contents.put(styleBean.getUuid(), gzipContent);
    }

    @Override
    public StyleBean get(String uuid) {
        return styles.get(uuid);
    }

    @Override
    public byte[] getContent(String uuid) {
        return contents.get(uuid);
    }

    @Override
    public void remove(String[] uuids) {
        for (String uuid : uuids) {
            styles.remove(uuid);
            contents.remove(uuid);
        }
    }
}
