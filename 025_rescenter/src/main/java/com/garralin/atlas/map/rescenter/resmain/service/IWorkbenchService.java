/*
 * Workbench operations on custom services: paged listing, editing service names, managing resource
 * tags, and vector tile work such as cut tasks, styles, cache configuration and the default style.
 * Several methods share names with ExternalInterface path constants, such as cutService,
 * pauseCutService and getStyleList.
 */
package com.garralin.atlas.map.rescenter.resmain.service;

import com.alibaba.fastjson.JSONArray;
import com.garralin.atlas.map.data.dto.TbDataServiceEntity;
import com.garralin.atlas.map.dto.TbCustomService;
import com.garralin.atlas.map.rescenter.resmain.bean.WorkbenchQueryBean;
import com.garralin.atlas.map.rescenter.resmain.dto.TbresTags;

import java.util.List;

import org.springframework.data.domain.Page;

public interface IWorkbenchService {
    /**
     * Returns a Spring Data Page, so totals and page metadata come with the content.
     */
    public Page<TbCustomService> list(WorkbenchQueryBean queryBean, Long userId);


    public void labelList(String resId,Integer fileType);

    void editServiceMessage(String id,String serviceName,String name,Long userid);

    /**
     * ids and resId are both Strings; which of them is used when both are given is set by
     * implementations.
     */
    public void removeResTagsByIdsOrResId(String ids,String resId);

    public void modifyResTag(String resId,String name);

    public void addResTag(TbresTags tbresTags);

    public List<TbresTags> getTagList(String resId);

    /**矢量切片**/

    //矢量切片相关接口业务（Publishing service--inter-call）
    public String cutService(String serviceId,String cutParam);

    //获取服务切片任务详情
    public String getServiceCutInfo(String serviceId);

    //获取样式过滤信息
    public String getStyleFilter(String styleId);

    //删除样式
    public void removeStyle(String ids);

    //样式列表
    public JSONArray getStyleList(String serviceId,Integer pageIndex,Integer rows,String keyWord);

    //编辑缓存配置
    public void imageCache(String id,String jsonData);

    //获取数据服务
    public List<TbDataServiceEntity> getDataServiceById(String ids);

    //暂停切图任务
    public Integer pauseCutService(String taskId);

    //结束切图任务
    public Integer stopCutService(String taskId);

    //开始切图任务
    public Integer startCutService(String taskId);

    //重试任务
    public Integer retryCutService(String taskId);

    /**
     * Returns nothing, so a failure can only surface as an exception.
     */
    void setDefaultStyle(String serviceId, String styleId);
    public TbCustomService getResById(String resId);
}
