package com.garralin.atlas.map.datasource.bean.response;

import java.util.List;

/**
 * The data sets of a registration or an import.
 */
public class ResponseDataBean {

    private List<DataSetBean> datasets;

    public List<DataSetBean> getDatasets() {
        return datasets;
    }

    public void setDatasets(List<DataSetBean> datasets) {
        this.datasets = datasets;
    }
}
