/*
 * Returns a tracker's RunningTaskInfo by reading its protected field through same-package access.
 */
package com.garralin.atlas.gis.toolkit.meta.bean;

import com.garralin.atlas.dataset.vector.standalone.runnable.RunningTaskInfo;

public class ProgressTrackerUtils {
    public static RunningTaskInfo getRunningTaskInfo(ProgressTracker progressTracker){
        return progressTracker.runningTaskInfo;
    }
}
