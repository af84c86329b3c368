/*
 * Contract for a user's custom resources: paged listing, sharing, moving services into catalog
 * nodes, publishing, turning one data resource into services, and deleting data or map services.
 */
package com.garralin.atlas.map.rescenter.custom.service;

import com.garralin.atlas.map.base.bean.query.CustomServiceQueryBean;
import com.garralin.atlas.map.dto.TbCustomService;
import com.garralin.atlas.map.rescenter.custom.bean.PublishServiceBean;
import com.garralin.atlas.map.rescenter.custom.dto.VTbCustomServiceNode;
import com.northpool.service.manager.abstractclass.ZKException;

import java.util.List;

import org.springframework.data.domain.Page;

public interface ICustomResourcesNodeService {

    Page<VTbCustomServiceNode> list(CustomServiceQueryBean queryBean, Long userid);

    void setResourcesShared(CustomServiceQueryBean queryBean);

    void deleteDataService(String ids, Long userid) throws ZKException;

    void moveRes2Node(String serviceIds, String nodeId, String catalogId, Long userid);

    /**
     * publishService declares plain Exception, so callers must handle any checked failure.
     */
    void publishService(PublishServiceBean publishBean, Long userid) throws Exception;

    List<TbCustomService> dataPublish2Service(String resId, Long userid);

    void deleteMapService(String ids, Long userid);

}
