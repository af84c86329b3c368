/*
 * Repository of history back-tracking items, with derived queries that read a scheme's items in a
 * given sort or delete all of them by lshsId.
 */
package com.garralin.onemap4.biz.lshs.dao;

import com.garralin.onemap4.biz.lshs.entity.TbLSHSTable;

import java.util.List;

import org.springframework.data.domain.Sort;
import org.springframework.data.jpa.repository.JpaRepository;

public interface TbLSHSTableDao extends JpaRepository<TbLSHSTable, Long> {

    List<TbLSHSTable> findByLshsId(Long lshsId, Sort sort);

    void deleteByLshsId(Long lshsId);
}
