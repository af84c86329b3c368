/*
 * Declares MyBatis data-access operations on UisTenant records keyed by a String id: single-row
 * insert, update, delete and fetch, plus lists filtered by a sample record or by an application
 * code.
 */
package com.garralin.atlas.ssoserver.dao;

import com.garralin.atlas.ssoserver.po.UisTenant;

import java.util.List;

import org.springframework.stereotype.Repository;

@Repository
public interface UisTenantMapper {

    int deleteByPrimaryKey(String id);

    int insert(UisTenant record);

    int insertSelective(UisTenant record);

    UisTenant selectByPrimaryKey(String id);

    int updateByPrimaryKeySelective(UisTenant record);

    int updateByPrimaryKey(UisTenant record);

    List<UisTenant> list(UisTenant record);

    List<UisTenant> listByAppCode(String appCode);
}
