/*
 * A row contract extended with a geometry that can be read and replaced.
 */
package com.garralin.atlas.datasource.gis.vector;

import com.garralin.atlas.datasource.gis.basic.IGeometry;

public interface IFeature extends IRow{

    IGeometry getGeometry();

    void setGeometry(IGeometry geometry);

}
