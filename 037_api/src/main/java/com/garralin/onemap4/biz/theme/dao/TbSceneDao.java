/*
 * Repository of scenes, with derived queries for a theme's scenes, one parent's children, a
 * theme's top-level scenes (null parent) and any scene's direct children.
 */
package com.garralin.onemap4.biz.theme.dao;

import com.garralin.onemap4.biz.theme.entity.TbScene;

import java.util.List;

import org.springframework.data.domain.Sort;
import org.springframework.data.jpa.repository.JpaRepository;

public interface TbSceneDao extends JpaRepository<TbScene, Long> {

    List<TbScene> findByThemeId(Long themeId, Sort sort);

    List<TbScene> findByThemeIdAndParentId(Long themeId, Long parentId, Sort sort);

    List<TbScene> findByThemeIdAndParentIdIsNull(Long themeId, Sort sort);

    List<TbScene> findByParentId(Long parentId);
}
