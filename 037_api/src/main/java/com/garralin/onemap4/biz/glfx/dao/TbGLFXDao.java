/*
 * Repository of association-analysis schemes, on the shared analysis-scheme DAO.
 */
package com.garralin.onemap4.biz.glfx.dao;

import com.garralin.onemap4.base.dao.AnalysisSchemeDao;
import com.garralin.onemap4.biz.glfx.entity.TbGLFX;

public interface TbGLFXDao extends AnalysisSchemeDao<TbGLFX> {
}
