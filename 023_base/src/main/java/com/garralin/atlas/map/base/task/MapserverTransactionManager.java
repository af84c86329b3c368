/*
 * Keeps one MapserverTaskChain per thread and creates it lazily on first access, so tasks added
 * during one request share a chain. release() drops it; without that call, a pooled thread keeps
 * reusing the old chain with its index and rollback flag.
 */
package com.garralin.atlas.map.base.task;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * @ClassName MapserverTransactionManager
 * @Description 地图服务事务管理器
 **/
public class MapserverTransactionManager {

    private static Logger log= LoggerFactory.getLogger(MapserverTransactionManager.class);

    private static final ThreadLocal<MapserverTaskChain> threadLocal =new ThreadLocal<>();

    public static MapserverTaskChain getTaskChain(){
        MapserverTaskChain taskChain=threadLocal.get();
        if (taskChain == null){
            log.info("新建事务链："+Thread.currentThread().getName());
            taskChain= new MapserverTaskChain();
            threadLocal.set(taskChain);
        }
        return taskChain;
    }

    public static void release(){
        threadLocal.remove();
    }


}
