package com.garralin.onemap4.biz.zbgl.service;

import java.util.List;

import javax.servlet.http.HttpServletResponse;

/**
 * An indicator's content by project (项目, xm), as its view configuration names it.
 */
public interface IContentViewXMFactory {

    /** The ways project content is viewed. */
    List headerTypes();

    /** The projects of the indicator's content. */
    List listXM(String indexId);

    /** Writes the content rows of one project as an Excel file into the response. */
    void contentByExcel(HttpServletResponse response, String indexId, String xmmc) throws Exception;
}
