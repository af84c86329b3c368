/*
 * Resource operations: listing and detail lookups, registering and unregistering, putting
 * resources on and off catalog nodes while keeping node resource counts, and file-based recovery.
 * detail and unregister take a ResourceContext, which holds a resource only after init, batchInit
 * or setRes has filled it, so callers must load the context first.
 */
package com.garralin.atlas.map.rescenter.resmain.service;

import com.garralin.atlas.map.base.bean.ResourcesMetaBean;
import com.garralin.atlas.map.base.bean.query.BaseResourcesQueryBean;
import com.garralin.atlas.map.dto.TbresResources;
import com.garralin.atlas.map.rescenter.rescatalog.dto.TbresCatalogNode;
import com.garralin.atlas.map.rescenter.resmain.bean.meta.BaseFieldBean;
import com.garralin.atlas.map.rescenter.resmain.context.ResourceContext;

import java.io.File;
import java.net.URISyntaxException;
import java.util.List;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;

import org.springframework.web.multipart.MultipartFile;

public interface IBaseResourceService {

    //列出该用户的资源列表
    public Map<String, Object> list(BaseResourcesQueryBean filter, String ctxPath, Long userid) throws Exception;

    /**
     * Overloaded with the next method: this one returns the stored entity by id, while the other
     * builds a ResourcesMetaBean from a loaded context and the given flags.
     */
    public TbresResources detail(String id);

    public ResourcesMetaBean detail(ResourceContext ctx,
                                       Boolean withApply, Boolean useTransmit, Boolean ignoreAuth, String ctxPath,
                                       Long userid) throws URISyntaxException;

    //下架
    public void putoffByNodeIds(List<String> nodeIds, Long userid);

    //获取导入导出LOG日志
    public Map<String, Object> getResExportLog(int page, int rows);

    /**
     * Registers from a JSON string and returns the resulting entity; multRegister takes the same
     * inputs but returns a String.
     */
    public TbresResources register(String json, Integer isPublish,
                                     String nodeId, Long userid) throws Exception;

    public void unregister(ResourceContext context);

    public String multRegister(String json, Integer published,
                                  String nodeId, Long userid) throws Exception;

    public int puton(String nodeId, String resIds, Long userid);

    public void putoff(HttpServletRequest request, String nodeId, String resIds, Long userid);

    /**
     * Adds num to (PUTAWAY) or takes it from (SOLD_OUT) the resource count of the node and of each of its ancestors.
     */
    public void computNode2ResNum(TbresCatalogNode catalogNode, Integer num, String method);

    public void updateTime();

    public String getResourcesFileName();

    public void rsRecover(File file);

    public String decompressionRsFile(MultipartFile file);

    public void otherRecover(File file);

    Map<String, Object> getResList(BaseResourcesQueryBean queryBean, Long userId);

    TbresResources resDetail(String resId);

    List<BaseFieldBean> getFieldInformation(String resId,Integer fileType);

    /**
     * Returns an Integer whose meaning is set by implementations.
     */
    Integer previewService(String id,Integer resType);
}
