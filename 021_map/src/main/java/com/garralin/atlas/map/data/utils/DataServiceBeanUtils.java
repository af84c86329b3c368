/*
 * Turns a stored data-service row into a DataServiceBean: the constructor takes id, geometry
 * field, data source id, table name and field list, then the name is set.
 */
package com.garralin.atlas.map.data.utils;

import com.alibaba.fastjson.JSON;
import com.garralin.atlas.map.data.dto.TbDataServiceEntity;
import com.northpool.service.config.data_service.DataServiceAdvancedOptions;
import com.northpool.service.config.data_service.DataServiceBean;

public class DataServiceBeanUtils {

    public static TbDataServiceEntity convert(DataServiceBean dbSource) {
        return null;

    }

    public static DataServiceBean convert(TbDataServiceEntity entity){
        DataServiceBean bean = new DataServiceBean(entity.getId(),entity.getGeometryField(),entity.getDataSourceId(),entity.getTableName(),false,entity.getFields(),null);
        bean.setName(entity.getName());
        bean.setId(entity.getId());
        // The entity's info column holds JSON text, which fastjson parses into the advanced
        // options object.
        bean.setAdvancedOptions(JSON.parseObject(entity.getInfo(),DataServiceAdvancedOptions.class));
        return bean;
    }
}
