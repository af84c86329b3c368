/*
 * Pulls the HBase storage parameters out of a data store by casting it to GwVectorAtlasDataStore
 * and its storage info to GwVectorHbaseStorageInfo; any other store or storage-info type fails
 * with ClassCastException.
 */
package com.garralin.atlas.data.vector.gwvector.storage.common;

import com.garralin.atlas.data.common.data.AtlasDataStore;
import com.garralin.atlas.data.vector.gw.datastore.GwVectorAtlasDataStore;
import com.garralin.atlas.data.vector.gwvector.GwVectorHbaseStorageInfo;

import scala.collection.immutable.Map;

public class GwVectorStorageInfoUtils {

    /**
     * 获取Hbase连接信息
     * @param atlasDataStore
     * @return
     */
    public static Map<String, String> getStorageParams(AtlasDataStore atlasDataStore){
        GwVectorAtlasDataStore gwVectorDataStore = (GwVectorAtlasDataStore) atlasDataStore;
        // Going through Object lets the compiler accept the cast whatever static type
        // atlasStorageInfo() declares; the type check happens only at run time.
        GwVectorHbaseStorageInfo gwVectorHbaseStorageInfo = (GwVectorHbaseStorageInfo) (Object) gwVectorDataStore.atlasStorageInfo();
        return gwVectorHbaseStorageInfo.storageParams();
    }
}
