/*
 * Declares catalog operations: saving from JSON, listing all or only in-use catalogs, setting
 * status, deleting by ids and reordering.
 */
package com.garralin.atlas.map.rescenter.rescatalog.service;

import com.garralin.atlas.map.rescenter.rescatalog.dto.TbresCatalog;

import java.util.List;

import javax.servlet.http.HttpServletRequest;

public interface ICatalogService {
    void save(HttpServletRequest request,String json, Long userid) throws Exception;

    List<TbresCatalog> getCatalog(Boolean usedstatus) throws Exception;

    void setStatus(HttpServletRequest request,String ids, Integer status, Long userid) throws Exception;

    void deleteCatalog(HttpServletRequest request,String ids, Long userid) throws Exception;

    /**
     * CatalogServiceImpl reads flag 1 as move to top, 2 as up, 3 as down and 4 as bottom.
     */
    void catalogSort(String id, Integer flag);
}
