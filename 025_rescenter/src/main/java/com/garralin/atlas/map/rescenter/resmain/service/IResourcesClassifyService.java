package com.garralin.atlas.map.rescenter.resmain.service;

import com.garralin.atlas.map.dto.TbresResourcesClassify;
import com.garralin.atlas.map.rescenter.resmain.bean.ClassifyItemBean;
import com.garralin.atlas.map.rescenter.resmain.bean.ResExtraMetaBean;

import java.util.List;

import javax.servlet.http.HttpServletRequest;

/**
 * Resource classification management, including per-classification extra metadata.
 */
public interface IResourcesClassifyService {

    TbresResourcesClassify save(HttpServletRequest request, TbresResourcesClassify obj, Long userid) throws Exception;

    /**
     * Deletes the classifications listed in dataString and returns a String result.
     */
    public String delete(HttpServletRequest request,List<String> dataString, Long userid) throws Exception;

    Object list(Integer pageIndex, Integer rows, Integer restype) throws Exception;

    List<ClassifyItemBean> tree() throws Exception;

    void saveMeta(HttpServletRequest request, String id, String metaxml, Long userid) throws Exception;

    /**
     * The meaning of the order argument is set by implementations.
     */
    List<ResExtraMetaBean> metaList(String id, Integer order) throws Exception;

    void uploadMeta(HttpServletRequest request, String id, String type, Long userid) throws Exception;

    String getMetaXMLEg() throws Exception;

    public TbresResourcesClassify getClassifyById(String classifyId) throws Exception;
}
