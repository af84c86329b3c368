/*
 * Repository of history back-tracking schemes, on the shared analysis-scheme DAO.
 */
package com.garralin.onemap4.biz.lshs.dao;

import com.garralin.onemap4.base.dao.AnalysisSchemeDao;
import com.garralin.onemap4.biz.lshs.entity.TbLSHS;

public interface TbLSHSDao extends AnalysisSchemeDao<TbLSHS> {
}
