/*
 * Service for models. A model is registered or refreshed from a source reached through
 * Onemap4EngineClient: fromSource fetches the model's description, saves the model, then replaces
 * its parameter rows. Models rank among the models of the same group, and deleting one removes its
 * parameters first.
 */
package com.garralin.onemap4.biz.zxfx.service;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.garralin.onemap4.base.config.Onemap4EngineClient;
import com.garralin.onemap4.base.service.SortableService;
import com.garralin.onemap4.biz.zxfx.dao.TbZxfxModelDao;
import com.garralin.onemap4.biz.zxfx.dao.TbZxfxModelParamDao;
import com.garralin.onemap4.biz.zxfx.entity.TbZxfxModel;
import com.garralin.onemap4.biz.zxfx.entity.TbZxfxModelParam;

import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.UUID;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.data.jpa.repository.JpaRepository;
import org.springframework.stereotype.Service;

@Service
public class TbZxfxModelService extends SortableService<TbZxfxModel, String> {

    @Autowired
    private TbZxfxModelDao tbZxfxModelDao;

    @Autowired
    private TbZxfxModelParamDao tbZxfxModelParamDao;

    @Autowired
    private Onemap4EngineClient engineClient;

    @Override
    protected JpaRepository<TbZxfxModel, String> repository() {
        return tbZxfxModelDao;
    }

    @Override
    protected List<TbZxfxModel> siblings(TbZxfxModel entity) {
        return tbZxfxModelDao.findByGroupId(entity.getGroupId(), BY_ORDER);
    }

    public List<TbZxfxModel> queryList(String groupId) {
        return tbZxfxModelDao.findByGroupId(groupId, BY_ORDER);
    }

    /** The model with its parameters in their order. */
    public TbZxfxModel queryDetail(String id) {
        // An unknown id throws IllegalArgumentException; the parameters are attached in their
        // order.
        TbZxfxModel model = tbZxfxModelDao.findById(id).orElseThrow(() -> new IllegalArgumentException("模型不存在: " + id));
        model.setParams(tbZxfxModelParamDao.findByModelId(id, BY_ORDER));
        return model;
    }

    /** Registers the model serviceId of the model source type into the group, with the parameters the source gives. */
    public TbZxfxModel registerModel(Integer type, String groupId, String serviceId) {
        // The model has no id yet; fromSource gives it one when it saves it.
        TbZxfxModel model = new TbZxfxModel();
        model.setType(type);
        model.setGroupId(groupId);
        model.setServiceId(serviceId);
        return fromSource(model);
    }

    /** Takes the model's name and parameters again from its source. */
    public TbZxfxModel syncModel(String id) {
        return fromSource(tbZxfxModelDao.findById(id).orElseThrow(() -> new IllegalArgumentException("模型不存在: " + id)));
    }

    private TbZxfxModel fromSource(TbZxfxModel model) {
        // Sends a GET to modelSourceUrl(type) + "/models/" + serviceId; an answer that is not a
        // JSON object fails the cast.
        JSONObject source = (JSONObject) Onemap4EngineClient.results(
                engineClient.get(engineClient.modelSourceUrl(model.getType()) + "/models/" + model.getServiceId(), null));
        model.setName(source.getString("name"));
        // Saved before the parameters so that a new model has the id they point to.
        model = saveOrUpdateInfo(model);
        // Old parameter rows are deleted and recreated, so every sync gives the parameters new ids
        // and drops any local edits to them.
        tbZxfxModelParamDao.deleteByModelId(model.getId());
        JSONArray params = source.getJSONArray("params");
        // With no params array, the model keeps no parameters.
        for (int i = 0; params != null && i < params.size(); i++) {
            JSONObject sourceParam = params.getJSONObject(i);
            TbZxfxModelParam param = new TbZxfxModelParam();
            param.setId(UUID.randomUUID().toString().replace("-", ""));
            param.setModelId(model.getId());
            param.setName(sourceParam.getString("name"));
            param.setLabel(sourceParam.getString("label"));
            param.setType(sourceParam.getString("type"));
            param.setGroupName(sourceParam.getString("group"));
            param.setDefaultValue(sourceParam.getString("defaultValue"));
            param.setRequired(sourceParam.getBoolean("required"));
            // order is the position in the source list plus one, so the third parameter gets 3.
            param.setOrder(i + 1);
            tbZxfxModelParamDao.save(param);
        }
        return model;
    }

    public TbZxfxModel saveOrUpdateInfo(TbZxfxModel model) {
        if (model.getId() == null || model.getId().isEmpty()) {
            // A new model gets a dashless UUID and a create time; an existing one keeps both.
            model.setId(UUID.randomUUID().toString().replace("-", ""));
            model.setCreateTime(new Date());
        }
        placeLast(model);
        return tbZxfxModelDao.save(model);
    }

    /** Deletes the model with its parameters. */
    public void deleteById(String id) {
        // Parameters go first, then the model; for an unknown id only the parameter delete runs.
        tbZxfxModelParamDao.deleteByModelId(id);
        tbZxfxModelDao.findById(id).ifPresent(tbZxfxModelDao::delete);
    }

    public void deleteMulti(String ids) {
        // Each id from the split list is deleted the way deleteById does it.
        split(ids).forEach(this::deleteById);
    }

    public boolean sort(String id, int order) {
        return toOrder(id, order);
    }

    /** The models a source offers (1 atlas, 2 the analysis engine), those whose name holds name when it is given. */
    public Object sourceList(Integer type, String name) {
        // Sends the name filter as a query parameter to modelSourceUrl(type) + "/models" and
        // returns the engine's results as they come.
        return Onemap4EngineClient.results(engineClient.get(engineClient.modelSourceUrl(type) + "/models", Collections.singletonMap("name", name)));
    }
}
