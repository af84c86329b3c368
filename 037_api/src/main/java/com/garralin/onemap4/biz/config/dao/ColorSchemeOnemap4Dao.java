/*
 * Plain CRUD storage for colour schemes keyed by a String id, with no custom queries.
 */
package com.garralin.onemap4.biz.config.dao;

import com.garralin.onemap4.biz.config.entity.ColorSchemeOnemap4;

import org.springframework.data.jpa.repository.JpaRepository;

public interface ColorSchemeOnemap4Dao extends JpaRepository<ColorSchemeOnemap4, String> {
}
