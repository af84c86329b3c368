package com.garralin.atlas.map.rescenter.resmain.bean.meta;

/**
 * Metadata of a spatial resource: the common fields plus its spatial reference.
 */
public class BaseSpatialMetaBean extends BaseMetaBean {

    private Integer srid;

    public Integer getSrid() {
        return srid;
    }

    public void setSrid(Integer srid) {
        this.srid = srid;
    }

}
