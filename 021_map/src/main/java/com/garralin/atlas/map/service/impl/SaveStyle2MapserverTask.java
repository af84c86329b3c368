/*
 * Wraps one style write to the map engine in the start and rollback pair of BaseMapserverTask, so
 * a chain of engine steps can undo it. The client, the style bytes and the style bean are fixed
 * when the task is built and are shared by both calls.
 */
package com.garralin.atlas.map.service.impl;

import com.garralin.atlas.map.base.exception.BusinessException;
import com.garralin.atlas.map.base.task.BaseMapserverTask;
import com.garralin.atlas.map.config.MapServerClient;
import com.northpool.service.config.style.StyleBean;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * A mapserver transaction step that saves one style (gzip content) to the engine; rollback removes it.
 */
public class SaveStyle2MapserverTask implements BaseMapserverTask {
    private Logger logger = LoggerFactory.getLogger(getClass());

    private MapServerClient msClient;

    private byte[] styleContent;

    private StyleBean styleBean;

    public SaveStyle2MapserverTask(MapServerClient msClient, byte[] styleContent, StyleBean styleBean) {
        this.msClient = msClient;
        this.styleContent = styleContent;
        this.styleBean = styleBean;
    }

    @Override
    public void start() {
        try {
            // Sends the bean and its bytes together; the engine stores the style under the bean's
            // uuid, which rollback relies on.
            msClient.getClient().getStyleManager().save(styleBean, styleContent);
        } catch (Exception e) {
            logger.error("保存样式失败：", e);
            throw new BusinessException("引擎错误：" + e.getMessage());
        }
    }

    @Override
    public void rollback() {
        try {
            // Removes by the bean's uuid alone, so this undoes start only if the bean still holds
            // the uuid it was saved with. A failed removal is logged and never thrown, so rollback
            // itself does not fail.
            msClient.getClient().getStyleManager().remove(new String[]{styleBean.getUuid()});
        } catch (Exception e) {
            logger.error("回滚失败", e);
        }
    }
}
