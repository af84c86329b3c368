/*
 * Repository of association-analysis items, with derived queries that read a scheme's items in a
 * given sort or delete all of them by glfxId.
 */
package com.garralin.onemap4.biz.glfx.dao;

import com.garralin.onemap4.biz.glfx.entity.TbGLFXTable;

import java.util.List;

import org.springframework.data.domain.Sort;
import org.springframework.data.jpa.repository.JpaRepository;

public interface TbGLFXTableDao extends JpaRepository<TbGLFXTable, Long> {

    List<TbGLFXTable> findByGlfxId(Long glfxId, Sort sort);

    void deleteByGlfxId(Long glfxId);
}
