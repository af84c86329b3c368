/*
 * Repository of theme groups, with only the standard JPA operations.
 */
package com.garralin.onemap4.biz.theme.dao;

import com.garralin.onemap4.biz.theme.entity.TbThemeGroup;

import org.springframework.data.jpa.repository.JpaRepository;

public interface TbThemeGroupDao extends JpaRepository<TbThemeGroup, Long> {
}
