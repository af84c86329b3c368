/*
 * Service for model parameters. All parameters of one model form one ordered sibling set, and
 * saving fills a missing id. queryParamTypes turns PARAM_TYPES into {code, name} maps, and
 * queryGroups returns the DAO's group list for a model.
 */
package com.garralin.onemap4.biz.zxfx.service;

import com.garralin.onemap4.base.service.SortableService;
import com.garralin.onemap4.biz.zxfx.dao.TbZxfxModelParamDao;
import com.garralin.onemap4.biz.zxfx.entity.TbZxfxModelParam;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.data.jpa.repository.JpaRepository;
import org.springframework.stereotype.Service;

@Service
public class TbZxfxModelParamService extends SortableService<TbZxfxModelParam, String> {

    /** The parameter types a model takes: code and name. */
    private static final String[][] PARAM_TYPES = {
            {"string", "文本"}, {"number", "数值"}, {"geometry", "图形(WKT)"}, {"layer", "图层"}, {"boolean", "布尔"}};

    @Autowired
    private TbZxfxModelParamDao tbZxfxModelParamDao;

    @Override
    protected JpaRepository<TbZxfxModelParam, String> repository() {
        return tbZxfxModelParamDao;
    }

    @Override
    protected List<TbZxfxModelParam> siblings(TbZxfxModelParam entity) {
        // Only the parameters of the same model are siblings, so ordering never crosses models.
        return tbZxfxModelParamDao.findByModelId(entity.getModelId(), BY_ORDER);
    }

    public TbZxfxModelParam saveOrUpdateInfo(TbZxfxModelParam param) {
        // A missing or empty id becomes a UUID without dashes; parameters have no create time.
        if (param.getId() == null || param.getId().isEmpty()) {
            param.setId(UUID.randomUUID().toString().replace("-", ""));
        }
        placeLast(param);
        return tbZxfxModelParamDao.save(param);
    }

    public List<String> queryGroups(String modelId) {
        return tbZxfxModelParamDao.findGroups(modelId);
    }

    public List<Map<String, String>> queryParamTypes() {
        // Builds a new list on every call, in the array's order, with each entry keyed code then
        // name.
        List<Map<String, String>> types = new ArrayList<>();
        for (String[] type : PARAM_TYPES) {
            Map<String, String> item = new LinkedHashMap<>();
            item.put("code", type[0]);
            item.put("name", type[1]);
            types.add(item);
        }
        return types;
    }

    /**
     * Reorders within the parameter's own model only; no move to another parent is offered here.
     */
    public boolean sort(String id, int order) {
        return toOrder(id, order);
    }
}
