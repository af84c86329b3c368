/*
 * Deletes HBase-backed vector tables. The stored namespace is paired with each given table name
 * into an AtlasDataName, and deleteTable returns whatever the storage info's _delete reports.
 */
package com.garralin.atlas.gis.toolkit.meta.bean.hbase;

import com.garralin.atlas.data.common.data.AtlasDataName;
import com.garralin.atlas.data.vector.gwvector.GwVectorHbaseStorageInfo;

public class HbaseAdminer {
    private final GwVectorHbaseStorageInfo hbaseStorageInfo;
    private final String nameSpace;

    public HbaseAdminer(GwVectorHbaseStorageInfo hbaseStorageInfo,
                        String nameSpace
    ){
        this.hbaseStorageInfo = hbaseStorageInfo;
        this.nameSpace = nameSpace;
    }

    public boolean deleteTable(String tableName){
        return hbaseStorageInfo._delete(new AtlasDataName(nameSpace, tableName));
    }
}
