/*
 * Data holder for the Spark startup settings parsed from application arguments, with
 * Lombok-generated accessors and constructors.
 */
package com.garralin.atlas.web.api.v2.init;

import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.NoArgsConstructor;

@Data
@AllArgsConstructor
@NoArgsConstructor
public class SparkRuntimeArgs {
    private String startMode;
    private String appName;
    private Double memoryFunc;
    private Integer numExecutors;
    private Integer executorCores;
    private Double executorMemory;
}
