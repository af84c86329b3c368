/*
 * Plain Spring Data repository for thematic-analysis schemes keyed by string id.
 */
package com.garralin.onemap4.biz.ztfx.dao;

import com.garralin.onemap4.biz.ztfx.entity.TbZTFXScheme;

import org.springframework.data.jpa.repository.JpaRepository;

public interface TbZTFXSchemeDao extends JpaRepository<TbZTFXScheme, String> {
}
