/*
 * Plain Spring Data repository for online-analysis schemes keyed by string id.
 */
package com.garralin.onemap4.biz.zxfx.dao;

import com.garralin.onemap4.biz.zxfx.entity.TbZxfxScheme;

import org.springframework.data.jpa.repository.JpaRepository;

public interface TbZxfxSchemeDao extends JpaRepository<TbZxfxScheme, String> {
}
