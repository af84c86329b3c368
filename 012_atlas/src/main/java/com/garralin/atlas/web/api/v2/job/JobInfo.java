/*
 * Lombok data holder pairing a current timestamp with lists of running and all job identifiers.
 */
package com.garralin.atlas.web.api.v2.job;

import java.util.List;

import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.NoArgsConstructor;

@Data
@AllArgsConstructor
@NoArgsConstructor
public class JobInfo {
    private Long currentTime; //当前时间
    private List<String> runningJobs; //当前正在执行的任务
    private List<String> allJobs; //所有的任务
}
