/*
 * Holds either one resource or a batch of resources loaded by id, together with the acting user's
 * id and optionally the servlet request, so service methods can receive them together. Prototype
 * scope gives each container lookup its own instance, so this state is not shared between callers.
 * init or batchInit must run before getRes or getResList return loaded data; otherwise those
 * return null unless a setter has filled them.
 */
package com.garralin.atlas.map.rescenter.resmain.context;

import com.garralin.atlas.map.base.orm.query.QuerySpecification;
import com.garralin.atlas.map.dao.TbresResourcesDao;
import com.garralin.atlas.map.dto.TbresResources;

import java.util.List;

import javax.servlet.http.HttpServletRequest;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.context.annotation.Scope;
import org.springframework.stereotype.Component;

@Scope("prototype")
@Component
public class ResourceContext {
    @Autowired(required = false)
    TbresResourcesDao tbresResourcesDao;

    private TbresResources res;
    private List<TbresResources> resList;
    private Long userid;
    private HttpServletRequest request;


    public void init(String id, Long userid) {
        // Optional.get throws NoSuchElementException when no row has this id, so an unknown id
        // fails here instead of leaving res null.
        this.res = tbresResourcesDao.findById(id).get();
        this.userid = userid;
    }

    public void batchInit(String ids, Long userid) {
        String filterParam="Q_id_S_IN="+ids;
        this.resList=tbresResourcesDao.findAll(new QuerySpecification(filterParam));
        this.userid = userid;
    }

    public boolean exists() {
        return false;
    }

    public TbresResources getRes() {
        return res;
    }

    public void setRes(TbresResources res) {
        this.res = res;
    }

    public List<TbresResources> getResList() {
        return resList;
    }

    public void setResList(List<TbresResources> resList) {
        this.resList = resList;
    }

    public Long getUserid() {
        return userid;
    }

    public void setUserid(Long userid) {
        this.userid = userid;
    }

    public HttpServletRequest getRequest() {
        return request;
    }

    public void setRequest(HttpServletRequest request) {
        this.request = request;
    }
}
