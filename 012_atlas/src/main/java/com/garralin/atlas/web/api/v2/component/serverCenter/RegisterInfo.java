/*
 * Carries one node's address and resource figures for reporting through ServerHandle. Lombok
 * generates accessors, equals, hashCode and toString, and the two constructors allow either
 * setter-based or one-shot filling.
 */
package com.garralin.atlas.web.api.v2.component.serverCenter;

import lombok.Data;
import lombok.NoArgsConstructor;

/**
 * 服务上报服务监控的参数类
 */

@Data
@NoArgsConstructor
public class RegisterInfo {
    /**
     * Port is kept as a string here, although the RPC proxies parse theirs to an int.
     */
    private String ip;
    //服务端口号
    private String port;
    //cpu剩余核数
    private Double cpu;
    //节点规模
    private Integer scale;
    //剩余内存（G）
    private Double memorySize;
    //总空间百分比
    private Double totalPercentage;
    //已用空间百分比
    private Double usedPercentage;
    //可用空间百分比
    private Double usablePercentage;

    /**
     * Argument order matters because adjacent Double parameters swap silently; boxed types let any
     * figure be null.
     */
    public RegisterInfo(String ip, String port, Double cpu, Integer scale, Double memorySize,Double totalPercentage,
                        Double usedPercentage, Double usablePercentage) {
        this.ip = ip;
        this.port = port;
        this.cpu = cpu;
        this.scale = scale;
        this.memorySize = memorySize;
        this.totalPercentage = totalPercentage;
        this.usedPercentage = usedPercentage;
        this.usablePercentage = usablePercentage;
    }

}
