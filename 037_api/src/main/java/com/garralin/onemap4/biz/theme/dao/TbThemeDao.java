/*
 * Repository of themes, with a derived query that lists a group's themes in a given sort.
 */
package com.garralin.onemap4.biz.theme.dao;

import com.garralin.onemap4.biz.theme.entity.TbTheme;

import java.util.List;

import org.springframework.data.domain.Sort;
import org.springframework.data.jpa.repository.JpaRepository;

public interface TbThemeDao extends JpaRepository<TbTheme, Long> {

    List<TbTheme> findByGroupId(Long groupId, Sort sort);
}
