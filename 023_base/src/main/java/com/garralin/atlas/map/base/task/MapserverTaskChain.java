package com.garralin.atlas.map.base.task;

import java.util.ArrayList;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * @ClassName MapserverTaskChain
 * @Description 地图服务任务链
 **/
public class MapserverTaskChain {
    private Logger logger= LoggerFactory.getLogger(getClass());
    private List<BaseMapserverTask> tasks= new ArrayList<>();
    private int workingIndex=-1;//当前正在执行任务的索引
    private boolean rollbacked=false;//标识是否已经回滚，防止重复回滚
    /**
     *@Description  添加任务
     *@param task
     */
    public void addTask(BaseMapserverTask task){
        this.tasks.add(task);
    }
    /**
     *@Description  开始执行初始化任务
     */
    public void start(){
        // Nothing runs when every added task has already started. A later call runs only the tasks
        // added since then.
        if(tasks.isEmpty() || workingIndex >=tasks.size() -1){
            logger.warn("任务为空，无需执行！");
            return;
        }
        logger.info("开始执行任务，共{}个",tasks.size());
        for(int i = workingIndex +1;i<tasks.size();i++){
            // workingIndex+2 is the 1-based number of the task about to start. For example,
            // workingIndex -1 logs task 1.
            logger.info("开始执行第{}个任务",workingIndex+2);
            // The index is advanced before start(), so a task that throws still counts as working.
            workingIndex +=1;
            tasks.get(i).start();
        }
    }
    /**
     *@Description  逆向异常回滚
     */
    public void rollback(){
        // A chain whose workingIndex is -1, meaning no task has started, is not rolled back.
        if(workingIndex<0 || rollbacked){
            logger.warn("任务为空，无需回滚！");
            return;
        }
        logger.warn("逆向回滚任务，共{}个",workingIndex+1);
        // Rollback runs in reverse from the task at workingIndex, which may be the one that threw,
        // down to the first task.
        for(int i = workingIndex;i>=0;i--){
            tasks.get(i).rollback();
            logger.warn("回滚完第{}个任务",i+1);
        }
        // Set only after every rollback returns. If one throws, a later call rolls back again.
        rollbacked=true;
        return;
    }
}
