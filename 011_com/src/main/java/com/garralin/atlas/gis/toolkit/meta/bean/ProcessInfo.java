/*
 * Read-only view over the same-named ProcessInfo type from the runnable package. Each getter
 * forwards to the matching accessor of the wrapped object, so values are read at call time.
 */
package com.garralin.atlas.gis.toolkit.meta.bean;

public class ProcessInfo {

    /**
     * Written with its fully qualified name because this class has the same simple name,
     * ProcessInfo.
     */
    private final com.garralin.atlas.dataset.vector.standalone.runnable.ProcessInfo scalaProcessInfo;

    public ProcessInfo(com.garralin.atlas.dataset.vector.standalone.runnable.ProcessInfo scalaProcessInfo) {
        this.scalaProcessInfo = scalaProcessInfo;
    }

    public int getRunningTask(){
        return scalaProcessInfo.runningTask();
    }

    public int getFinishTask(){
        return scalaProcessInfo.finishTask();
    }

    public int getFaildTask(){
        return scalaProcessInfo.faildTask();
    }

    public int getWaitTask(){
        return scalaProcessInfo.waitTask();
    }

    public int getTotalTask(){
        return scalaProcessInfo.totalTask();
    }

    @Override
    public String toString() {
        // Calls each getter again, so the text shows the wrapped object's counts at the moment
        // toString runs.
        return "ProcessInfo{" +
                "runningTask=" + getRunningTask() +
                ", finishTask=" + getFinishTask() +
                ", faildTask=" + getFaildTask() +
                ", waitTask=" + getWaitTask() +
                ", totalTask=" + getTotalTask() +
                '}';
    }
}
