/*
 * Feature counterpart of the row cursor: iterate features, insert, update or delete them, then
 * release.
 */
package com.garralin.adf.gis.geodb.cursor;

import com.garralin.adf.gis.geodb.field.IFields;

public interface IFeatureCursor {
    IFields getFields();

    IFeature nextFeature();

    boolean insertFeature(IFeature feature);

    boolean updateFeature(IFeature feature);

    boolean deleteFeature();

    void release();
}
