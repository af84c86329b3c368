package com.garralin.atlas.map.rescenter.resmain.service;

import com.garralin.atlas.map.rescenter.resmain.bean.PublishServiceBean;

/**
 * Operations on vector tile services.
 */
public interface IAtlasVtileService {
    void publishServiceByManager(PublishServiceBean bean);
    /**
     * The meaning of cutStatus values is set by implementations.
     */
    void updateServiceCutStatus(String serviceId,Integer cutStatus);
}
