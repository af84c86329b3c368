/*
 * Stores colour items and fetches or removes them per colour scheme.
 */
package com.garralin.onemap4.biz.config.dao;

import com.garralin.onemap4.biz.config.entity.ColorItemOnemap4;

import java.util.List;

import org.springframework.data.domain.Sort;
import org.springframework.data.jpa.repository.JpaRepository;

public interface ColorItemOnemap4Dao extends JpaRepository<ColorItemOnemap4, String> {

    /**
     * A derived query; shown callers pass BY_ORDER, so colours come back by place with ties broken
     * by id.
     */
    List<ColorItemOnemap4> findBySchemeId(String schemeId, Sort sort);

    void deleteBySchemeId(String schemeId);
}
