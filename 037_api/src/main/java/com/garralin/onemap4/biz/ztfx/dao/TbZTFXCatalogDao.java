/*
 * Repository for thematic-analysis catalogue nodes; every query is inherited.
 */
package com.garralin.onemap4.biz.ztfx.dao;

import com.garralin.onemap4.base.dao.CatalogNodeDao;
import com.garralin.onemap4.biz.ztfx.entity.TbZTFXCatalog;

public interface TbZTFXCatalogDao extends CatalogNodeDao<TbZTFXCatalog> {
}
