/*
 * Builds an HbaseReader for one feature class from the shared store cache: the store is looked up
 * under the GW vector format key, its schema is read as an AtlasVectorSchema, and its HBase
 * storage parameters are taken through GwVectorStorageInfoUtils.
 */
package com.garralin.atlas.gis.toolkit.meta.api;

import com.garralin.atlas.data.common.data.AtlasDataName;
import com.garralin.atlas.data.common.data.AtlasDataStore;
import com.garralin.atlas.data.vector.gw.datastore.GwVectorAtlasDataStore$;
import com.garralin.atlas.data.vector.gwvector.storage.common.GwVectorStorageInfoUtils;
import com.garralin.atlas.dataset.vector.common.AtlasVectorSchema;
import com.garralin.atlas.gis.toolkit.meta.bean.hbase.HbaseReader;
import com.garralin.atlas.gis.toolkit.meta.common.Converters;

import java.util.HashMap;

public class AtlasHbaseDataApi {

    /**
     * 获取要素类Hbase相关要素类型和连接
     * @param rawUrl 原始连接不包含命名空间
     * @param nameSpace 命名空间(要素集名称)
     * @param featureClassName 要素类名称
     * @return
     */
    public static HbaseReader getHbaseReader(String rawUrl,String nameSpace,String featureClassName){
        // The store stays cached and open after this call; the cache's removal listener closes it,
        // so it is not closed here.
        AtlasDataStore atlasDataStore = AtlasGisToolkitApi.getDataStoreCache().get(AtlasGisToolkitApi.getCacheKey(GwVectorAtlasDataStore$.MODULE$.GW_VECTOR_STORAGE_FORMAT(), rawUrl, nameSpace));
        AtlasDataName dataName = AtlasDataName.apply(nameSpace,featureClassName);
        AtlasVectorSchema avs = (AtlasVectorSchema) atlasDataStore.getSchema(dataName,dataName, Converters.getScalaMap(new HashMap<>()));
        return new HbaseReader(avs, GwVectorStorageInfoUtils.getStorageParams(atlasDataStore));
    }

}
