/*
 * Catalog service for TbZxfxCatalog. The base CatalogService does the common work through the DAO
 * that catalogDao returns, and sort adds moving a node to another parent and position.
 */
package com.garralin.onemap4.biz.zxfx.service;

import com.garralin.onemap4.base.dao.CatalogNodeDao;
import com.garralin.onemap4.base.service.CatalogService;
import com.garralin.onemap4.biz.zxfx.dao.TbZxfxCatalogDao;
import com.garralin.onemap4.biz.zxfx.entity.TbZxfxCatalog;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@Service
public class TbZxfxCatalogService extends CatalogService<TbZxfxCatalog> {

    @Autowired
    private TbZxfxCatalogDao tbZxfxCatalogDao;

    @Override
    protected CatalogNodeDao<TbZxfxCatalog> catalogDao() {
        return tbZxfxCatalogDao;
    }

    /** Moves the node under the folder pid (the top when empty), to the place of order among its new siblings. */
    public boolean sort(String id, int order, String pid) {
        TbZxfxCatalog catalog = tbZxfxCatalogDao.findById(id).orElse(null);
        if (catalog == null) {
            return false;
        }
        // An empty pid means the top level, the same as null.
        String parent = pid == null || pid.isEmpty() ? null : pid;
        if (isSelfOrUnder(parent, id)) {
            return false;
        }
        // A node is saved before reordering only when its parent really changes. It gets order
        // Integer.MAX_VALUE so it ranks after its new siblings, and is flushed so toOrder sees it
        // there.
        if (parent == null ? catalog.getpId() != null : !parent.equals(catalog.getpId())) {
            catalog.setpId(parent);
            catalog.setOrder(Integer.MAX_VALUE);
            tbZxfxCatalogDao.saveAndFlush(catalog);
        }
        return toOrder(id, order);
    }

    private boolean isSelfOrUnder(String nodeId, String ancestorId) {
        // Walks up the pId chain from nodeId. With A above B above C, moving A under C visits C,
        // B, A and returns true.
        while (nodeId != null) {
            if (nodeId.equals(ancestorId)) {
                return true;
            }
            nodeId = tbZxfxCatalogDao.findById(nodeId).map(TbZxfxCatalog::getpId).orElse(null);
        }
        return false;
    }
}
