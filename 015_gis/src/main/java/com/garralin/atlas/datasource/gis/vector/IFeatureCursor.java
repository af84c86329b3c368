/*
 * The feature-typed form of ICursor: iterate, insert, update, delete the current feature, flush
 * and release.
 */
package com.garralin.atlas.datasource.gis.vector;

public interface IFeatureCursor {

    IFields getFields();

    IFeature nextFeature();

    boolean insertFeature(IFeature feature);

    boolean updateFeature(IFeature feature);

    boolean deleteFeature();

    boolean flush();

    void release();

}
