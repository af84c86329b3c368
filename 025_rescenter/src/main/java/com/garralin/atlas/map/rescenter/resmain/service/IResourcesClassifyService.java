/*
 * Classification management: saving, deleting, paged listing and a tree view of classifications,
 * plus saving, listing and uploading their extra metadata and fetching a sample metadata XML.
 * Every method declares throws Exception, so callers must catch or rethrow.
 */
package com.garralin.atlas.map.rescenter.resmain.service;

import com.garralin.atlas.map.dto.TbresResourcesClassify;
import com.garralin.atlas.map.rescenter.resmain.bean.ClassifyItemBean;
import com.garralin.atlas.map.rescenter.resmain.bean.ResExtraMetaBean;

import java.util.List;

import javax.servlet.http.HttpServletRequest;

public interface IResourcesClassifyService {

    TbresResourcesClassify save(HttpServletRequest request, TbresResourcesClassify obj, Long userid) throws Exception;

    /**
     * Deletes the classifications listed in ids and returns a String result.
     */
    public String delete(HttpServletRequest request,List<String> ids, Long userid) throws Exception;

    /**
     * Returns Object, so callers need the concrete type an implementation produces in order to use
     * the result.
     */
    Object list(Integer pageIndex, Integer rows, Integer restype) throws Exception;

    List<ClassifyItemBean> tree() throws Exception;

    void saveMeta(HttpServletRequest request, String meta, String classifyId, Long userid) throws Exception;

    /**
     * The meaning of the type argument is set by implementations.
     */
    List<ResExtraMetaBean> metaList(String classifyId, Integer type) throws Exception;

    void uploadMeta(HttpServletRequest request, String xml, String classifyId, Long userid) throws Exception;

    String getMetaXMLEg() throws Exception;

    public TbresResourcesClassify getClassifyById(String classifyId) throws Exception;
}
