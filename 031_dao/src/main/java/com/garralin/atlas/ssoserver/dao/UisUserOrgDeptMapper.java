/*
 * Declares MyBatis operations on UisUserOrgDept records keyed by a Long id: insert, update, fetch
 * and delete by key, plus deletion and listing driven by a sample record, and a user-type change.
 */
package com.garralin.atlas.ssoserver.dao;

import com.garralin.atlas.ssoserver.po.UisUserOrgDept;

import java.util.List;

import org.springframework.stereotype.Repository;

@Repository
public interface UisUserOrgDeptMapper {

    int deleteByPrimaryKey(Long id);

    int deleteBySelective(UisUserOrgDept userOrgDept);

    int insert(UisUserOrgDept record);

    int insertSelective(UisUserOrgDept record);

    UisUserOrgDept selectByPrimaryKey(Long id);

    int updateByPrimaryKeySelective(UisUserOrgDept record);

    int updateByPrimaryKey(UisUserOrgDept record);

    /**
     * Takes the whole record as its argument and returns the affected-row count.
     */
    int changeUserType(UisUserOrgDept record);

    List<UisUserOrgDept> list(UisUserOrgDept record);


}
