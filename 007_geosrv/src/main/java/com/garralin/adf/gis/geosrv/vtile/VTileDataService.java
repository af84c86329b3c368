package com.garralin.adf.gis.geosrv.vtile;

import lombok.Data;

/**
 * 矢量服务
 */
@Data
public class VTileDataService {

    /**
     * 服务ID
     */
    private String id;
    /**
     * 服务名称
     */
    private String name;
    /**
     * 数据源
     */
    private String dataSourceId;
    /**
     * 切图配置
     */
    private String cutConfig;
    /**
     * 切图任务ID
     */
    private String taskId;
    /**
     * 切图状态
     */
    private String taskStatus;
}
