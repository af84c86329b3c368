package com.garralin.atlas.map.rescenter.service.service;

import com.garralin.atlas.map.dto.TbCustomService;

/**
 * The resource centre's services (025): the default map service of the map page.
 */
public interface IBaseServiceService {

    TbCustomService getDefaultService();
}
