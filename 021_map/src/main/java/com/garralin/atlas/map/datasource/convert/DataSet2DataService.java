/*
 * Converts datasets returned by the datasource server into data-service entities or custom-service
 * records. Each single-item method copies table name, SRID, geometry field and data source key.
 * Each list method loops over its input in order, so an empty list yields an empty list.
 */
package com.garralin.atlas.map.datasource.convert;

import com.garralin.atlas.map.data.dto.TbDataServiceEntity;
import com.garralin.atlas.map.datasource.bean.response.DataSetBean;
import com.garralin.atlas.map.dto.TbCustomService;

import java.util.ArrayList;
import java.util.List;

public class DataSet2DataService {
    /**
     * The name of each data-service entity is this prefix plus the dataset id: id 42 gives
     * "ATLAS_MAP42".
     */
    private static  String DATA_SERVICE_NAME_PREFIX="ATLAS_MAP";
    public static List<TbDataServiceEntity> convert(List<DataSetBean> datasets){
        List<TbDataServiceEntity> list=new ArrayList<>();
        for(DataSetBean dataset:datasets){
            TbDataServiceEntity customData=convert(dataset);
            list.add(customData);
        }
        return list;
    }
    /**
     * Only name, table name, SRID, geometry field and data source id are filled, and the dataset's
     * dsKey becomes the data source id.
     */
    public static TbDataServiceEntity convert(DataSetBean datasets){
        TbDataServiceEntity dataServiceEntity=new TbDataServiceEntity();
        dataServiceEntity.setName(DATA_SERVICE_NAME_PREFIX+datasets.getId());
        dataServiceEntity.setTableName(datasets.getName());
        dataServiceEntity.setSrid(datasets.getSrid());
        dataServiceEntity.setGeometryField(datasets.getShapeField());
        dataServiceEntity.setDataSourceId(datasets.getDsKey());
        return dataServiceEntity;
    }
    /**
     * Every record built here carries the given user id, which marks who owns it.
     */
    public static List<TbCustomService> convert2CustomServiceList(List<DataSetBean> datasets, Long userId){
        List<TbCustomService> list=new ArrayList<>();
        for(DataSetBean dataset:datasets){
            TbCustomService customData=convert2CustomService(dataset);
            customData.setUserid(userId);
            list.add(customData);
        }
        return list;
    }
    /**
     * Unlike convert, the service name is taken from the dataset's alias name, with no prefix.
     */
    public static TbCustomService convert2CustomService(DataSetBean dataSetBean){
        TbCustomService service=new TbCustomService();
        service.setName(dataSetBean.getAliasName());
        service.setTableName(dataSetBean.getName());
        service.setSrid(dataSetBean.getSrid());
        service.setGeometryField(dataSetBean.getShapeField());
        service.setSourceId(dataSetBean.getDsKey());
        return service;
    }


}
