/*
 * Repository for online-analysis models. findByGroupId returns one group's models in the caller's
 * sort order.
 */
package com.garralin.onemap4.biz.zxfx.dao;

import com.garralin.onemap4.biz.zxfx.entity.TbZxfxModel;

import java.util.List;

import org.springframework.data.domain.Sort;
import org.springframework.data.jpa.repository.JpaRepository;

public interface TbZxfxModelDao extends JpaRepository<TbZxfxModel, String> {

    List<TbZxfxModel> findByGroupId(String groupId, Sort sort);
}
