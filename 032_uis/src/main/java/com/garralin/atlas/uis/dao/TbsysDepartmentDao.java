/*
 * Repository for departments, which form a tree through a text-typed f_parentid. It offers a bulk
 * delete, a recursive subtree lookup, and a flag update. updateHasChildren has no @Transactional
 * of its own, so it runs inside a caller's transaction.
 */
package com.garralin.atlas.uis.dao;

import com.garralin.atlas.uis.dto.TbsysDepartment;

import java.math.BigDecimal;
import java.util.List;

import javax.transaction.Transactional;

import org.springframework.data.jpa.repository.Modifying;
import org.springframework.data.jpa.repository.Query;

public interface TbsysDepartmentDao extends TbsysBaseDao<TbsysDepartment> {

    // 根据部门ID集合批量删除
    @Transactional
    @Modifying
    @Query("delete from TbsysDepartment where  id in (?1)")
    void deletePermissions(List<Integer> ids);

    /**
     * The recursive step compares the text parent column with the numeric id cast to text. The
     * seed ids are included in the result, and UNION drops duplicates. Ids come back as
     * BigDecimal, so they must be converted before use where List<Integer> is expected.
     */
    @Transactional
    @Query(value = "with recursive tmp0 as(" +
            "  SELECT f_id FROM tbsys_department where f_id in (?1) union " +
            "SELECT t1.f_id FROM tbsys_department t1, " +
            " tmp0 t0 " +
            " where t1.f_parentid=CAST (t0.f_id AS text) " +
            " ) " +
            " SELECT f_id  FROM tmp0; ", nativeQuery=true)
    List<BigDecimal> recursiveGetDepartment(List<Integer> ids);

    /**
    * @Description 更新是否有子部门的标记
    * @param: id, hasChildren
    */
    @Modifying
    @Query("update TbsysDepartment set hasChildren = ?2 where id = ?1")
    void updateHasChildren(Integer id, Boolean hasChildren);
}
