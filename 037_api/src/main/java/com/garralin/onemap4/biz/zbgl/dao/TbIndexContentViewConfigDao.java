/*
 * Spring Data repository for indicator view configurations, keyed by a string id, with lookup and
 * deletion by indicator id.
 */
package com.garralin.onemap4.biz.zbgl.dao;

import com.garralin.onemap4.biz.zbgl.entity.TbIndexContentViewConfig;

import org.springframework.data.jpa.repository.JpaRepository;

public interface TbIndexContentViewConfigDao extends JpaRepository<TbIndexContentViewConfig, String> {

    TbIndexContentViewConfig findByIndexId(String indexId);

    void deleteByIndexId(String indexId);
}
