package com.garralin.atlas.map.rescenter.custom.service;

import com.garralin.atlas.map.rescenter.custom.dto.VTbresResourcesApply;
import com.garralin.atlas.map.rescenter.custom.query.ApplyAuthQueryBean;

import org.springframework.data.domain.Page;

public interface ICustomApplyService {

    /**
     * 资源申请
     * @param applyInfo json字符串
     */
    void resApply(String applyInfo, Long userid);

    /**
     * 获取申请或授权列表
     * @param queryBean
     * @param userid
     * @return
     */
    Page<VTbresResourcesApply> applyAndAuthList(ApplyAuthQueryBean queryBean, Long userid);

    /**
     * 删除申请
     * @param id 申请id
     */
    void deleteApply(String id, Long userid, Boolean adminDelete);

    /**
     * 批量删除申请记录
     * @param ids
     * @param userid
     */
    void batchDeleteApply(String ids, Long userid);

    /**
     * 申请审核
     * @param queryBean 申请审核信息
     */
    void approveApply(ApplyAuthQueryBean queryBean);

    /**
     * 批量审核
     * @param ids 申请ID
     * @param status 审核状态
     * @param msg 审核回复
     */
    void batchApproveApply(String ids, Integer status, String msg);
}
