/*
 * Repository for online-analysis catalogue nodes; every query is inherited.
 */
package com.garralin.onemap4.biz.zxfx.dao;

import com.garralin.onemap4.base.dao.CatalogNodeDao;
import com.garralin.onemap4.biz.zxfx.entity.TbZxfxCatalog;

public interface TbZxfxCatalogDao extends CatalogNodeDao<TbZxfxCatalog> {
}
