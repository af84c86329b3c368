/*
 * Builds HBase access objects for GW vector data sets by taking a connected store from
 * AtlasGisToolkitApi's shared cache. The cache key uses the GW vector format, with the namespace
 * as the data-set name. The reader combines the feature class schema with the store's HBase
 * storage parameters, and the adminer wraps the store's HBase storage info. The stores stay owned
 * by the cache, which closes them on removal, so neither method closes them.
 */
package com.garralin.atlas.gis.toolkit.meta.api;

import com.garralin.atlas.data.common.data.AtlasDataName;
import com.garralin.atlas.data.common.data.AtlasDataStore;
import com.garralin.atlas.data.vector.gw.datastore.GwVectorAtlasDataStore$;
import com.garralin.atlas.data.vector.gwvector.GwVectorHbaseStorageInfo;
import com.garralin.atlas.data.vector.gwvector.storage.common.GwVectorStorageInfoUtils;
import com.garralin.atlas.dataset.vector.common.AtlasVectorSchema;
import com.garralin.atlas.gis.toolkit.meta.bean.hbase.HbaseAdminer;
import com.garralin.atlas.gis.toolkit.meta.bean.hbase.HbaseReader;
import com.garralin.atlas.gis.toolkit.meta.common.Converters;

import java.util.HashMap;

public class AtlasHbaseDataApi {

    public static HbaseReader getHbaseReader(String rawUrl, String nameSpace, String featureClassName){

        AtlasDataStore atlasDataStore = AtlasGisToolkitApi.getDataStoreCache().get(
                AtlasGisToolkitApi.getCacheKey(GwVectorAtlasDataStore$.MODULE$.GW_VECTOR_STORAGE_FORMAT(), rawUrl, nameSpace)
        );

        AtlasDataName dataName = AtlasDataName.apply(nameSpace, featureClassName);
        // Passes an empty parameter map. The schema must be an AtlasVectorSchema or the cast
        // throws.
        AtlasVectorSchema avs = (AtlasVectorSchema) atlasDataStore.getSchema(dataName, dataName, Converters.getScalaMap(new HashMap<>()));
        return new HbaseReader(avs, GwVectorStorageInfoUtils.getStorageParams(atlasDataStore));

    }

    public static HbaseAdminer getHbaseAdminer(String rawUrl, String nameSpace){

        AtlasDataStore atlasDataStore = AtlasGisToolkitApi.getDataStoreCache().get(
                AtlasGisToolkitApi.getCacheKey(GwVectorAtlasDataStore$.MODULE$.GW_VECTOR_STORAGE_FORMAT(), rawUrl, nameSpace)
        );
        // The cast fails with ClassCastException if the cached store's storage info is not
        // GwVectorHbaseStorageInfo.
        return new HbaseAdminer((GwVectorHbaseStorageInfo) atlasDataStore.getStorageInfo(), nameSpace);
    }
}
