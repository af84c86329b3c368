/*
 * Repository of data registrations, with specification queries for filtered paging and one query
 * for the group names.
 */
package com.garralin.onemap4.biz.sjdj.dao;

import com.garralin.onemap4.biz.sjdj.entity.TbDataRegister;

import java.util.List;

import org.springframework.data.jpa.repository.JpaRepository;
import org.springframework.data.jpa.repository.JpaSpecificationExecutor;
import org.springframework.data.jpa.repository.Query;

public interface TbDataRegisterDao extends JpaRepository<TbDataRegister, Long>, JpaSpecificationExecutor<TbDataRegister> {

    /**
     * Returns each non-null group once, sorted ascending.
     */
    @Query("select distinct r.datagroup from TbDataRegister r where r.datagroup is not null order by r.datagroup")
    List<String> findGroups();
}
