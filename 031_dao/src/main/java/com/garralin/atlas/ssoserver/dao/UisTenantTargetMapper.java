/*
 * Declares MyBatis operations on UisTenantTarget records keyed by a Long id, each pairing a target
 * id and target type with a tenant. Besides single-row insert, update, fetch and delete, it finds
 * records by target or by user, counts, deletes and finds one by sample record, and returns
 * UisRole results from a tenant-target argument.
 */
package com.garralin.atlas.ssoserver.dao;

import com.garralin.atlas.ssoserver.po.UisRole;
import com.garralin.atlas.ssoserver.po.UisTenantTarget;

import java.util.List;

import org.apache.ibatis.annotations.Param;
import org.springframework.stereotype.Repository;

@Repository
public interface UisTenantTargetMapper {

    int deleteByPrimaryKey(Long id);

    int insert(UisTenantTarget record);

    int insertSelective(UisTenantTarget record);

    UisTenantTarget selectByPrimaryKey(Long id);

    List<UisTenantTarget> selectByTarget(@Param("targetType") Short targetType,
                                                  @Param("targetIds")List<String> targetIds);

    List<UisTenantTarget> selectByUserId(@Param("userId") String userId);

    int updateByPrimaryKeySelective(UisTenantTarget record);

    int changeType(UisTenantTarget record);

    int updateByPrimaryKey(UisTenantTarget record);

    List<UisTenantTarget> list(UisTenantTarget record);

    long count(UisTenantTarget record);

    List<UisRole> roleList(UisTenantTarget record);

    /**
     * Here targetType is passed as a String, unlike the Short in selectByTarget and the short in
     * countInTenant.
     */
    int deleteByTarget(@Param("targetId") String targetId, @Param("targetType") String targetType);

    int deleteSelective(UisTenantTarget record);

    /**
     * The primitive short means a target type must always be given; it cannot be null.
     */
    int countInTenant(@Param("targetIds") List<String> targetIds,@Param("tenantId") String tenantId,
                      @Param("targetType") short targetType);

    UisTenantTarget findOne(UisTenantTarget record);
}
