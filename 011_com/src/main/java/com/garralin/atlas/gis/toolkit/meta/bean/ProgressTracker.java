/*
 * Controls one task and reports its progress by passing each call to a RunningTaskInfo created per
 * tracker. getProcessInfo wraps that object's result in this package's ProcessInfo view.
 */
package com.garralin.atlas.gis.toolkit.meta.bean;

import com.garralin.atlas.dataset.vector.standalone.runnable.RunningTaskInfo;

public class ProgressTracker {
    /**
     * Protected, which also gives package access, so ProgressTrackerUtils can hand this instance
     * to other code.
     */
    protected RunningTaskInfo runningTaskInfo = new RunningTaskInfo();

    public boolean stopTask(){
        return runningTaskInfo.stopTask();
    }

    public void isStart(){
        runningTaskInfo.isStart();
    }

    public void isFinish(){
        runningTaskInfo.isFinish();
    }


    public ProcessInfo getProcessInfo(){
        com.garralin.atlas.dataset.vector.standalone.runnable.ProcessInfo scalaProcessInfo = runningTaskInfo.getProcessInfo();
        return new ProcessInfo(scalaProcessInfo);
    }

}
