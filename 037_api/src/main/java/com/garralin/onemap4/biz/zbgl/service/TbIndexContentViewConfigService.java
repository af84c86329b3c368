/*
 * Reads, saves and deletes the view configuration an indicator has, within transactions from the
 * class-level annotation. config keeps one row per indicator by reusing the id of the row already
 * saved.
 */
package com.garralin.onemap4.biz.zbgl.service;

import com.garralin.onemap4.biz.zbgl.dao.TbIndexContentViewConfigDao;
import com.garralin.onemap4.biz.zbgl.entity.TbIndexContentViewConfig;

import java.util.Date;
import java.util.List;
import java.util.UUID;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;

@Service
@Transactional
public class TbIndexContentViewConfigService {

    @Autowired
    private TbIndexContentViewConfigDao configDao;

    public TbIndexContentViewConfig findConfig(String indexId) {
        return configDao.findByIndexId(indexId);
    }

    /** Saves the indicator's view configuration, replacing the one it had. */
    public TbIndexContentViewConfig config(TbIndexContentViewConfig config) {
        TbIndexContentViewConfig saved = configDao.findByIndexId(config.getIndexId());
        // Reusing the stored id makes save update that row instead of inserting a second one. A
        // new id is a UUID with its hyphens removed, 32 hex characters.
        config.setId(saved != null ? saved.getId() : UUID.randomUUID().toString().replace("-", ""));
        config.setUpdateTime(new Date());
        return configDao.save(config);
    }

    public void deleteConfig(String indexId) {
        configDao.deleteByIndexId(indexId);
    }

    public List viewTypes() {
        return ContentViewType.list(false);
    }
}
