package com.garralin.atlas.map.base.task;

/**
 * @ClassName BaseMapserverTask
 * @Description 基本地图服务任务
 **/
public interface BaseMapserverTask {
     /**
      * @Description 开始
      */
     void start();
     /**
      * @Description 回滚
      */
     void rollback();
}
