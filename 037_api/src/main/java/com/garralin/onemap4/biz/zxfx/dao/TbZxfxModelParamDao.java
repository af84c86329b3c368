/*
 * Repository for model parameters: a model's parameters in a given sort, removal of all of a
 * model's parameters, and the distinct non-null group names its parameters use, sorted by name.
 */
package com.garralin.onemap4.biz.zxfx.dao;

import com.garralin.onemap4.biz.zxfx.entity.TbZxfxModelParam;

import java.util.List;

import org.springframework.data.domain.Sort;
import org.springframework.data.jpa.repository.JpaRepository;
import org.springframework.data.jpa.repository.Query;

public interface TbZxfxModelParamDao extends JpaRepository<TbZxfxModelParam, String> {

    List<TbZxfxModelParam> findByModelId(String modelId, Sort sort);

    /**
     * This derived delete loads each matching entity and removes it, and it must run inside a
     * transaction.
     */
    void deleteByModelId(String modelId);

    @Query("select distinct p.groupName from TbZxfxModelParam p where p.modelId = ?1 and p.groupName is not null order by p.groupName")
    List<String> findGroups(String modelId);
}
