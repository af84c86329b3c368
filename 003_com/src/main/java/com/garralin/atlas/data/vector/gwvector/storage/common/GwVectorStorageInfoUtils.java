/*
 * Reads the HBase storage parameters out of a data store by casting it to the GW vector store and
 * then its storage info. Any other store type fails with ClassCastException.
 */
package com.garralin.atlas.data.vector.gwvector.storage.common;

import com.garralin.atlas.data.common.data.AtlasDataStore;
import com.garralin.atlas.data.vector.gw.datastore.GwVectorAtlasDataStore;
import com.garralin.atlas.data.vector.gwvector.GwVectorHbaseStorageInfo;

import scala.collection.immutable.Map;

public class GwVectorStorageInfoUtils {

    public static Map<String, String> getStorageParams(AtlasDataStore atlasDataStore){
        GwVectorHbaseStorageInfo storageInfo = (GwVectorHbaseStorageInfo) ((GwVectorAtlasDataStore) atlasDataStore).atlasStorageInfo();
        return storageInfo.storageParams();
    }
}
