/*
 * Reads the atlas.server.center setting, builds a Zookeeper or Redis handle from it, and registers
 * this server's address and resource figures through that handle before starting its monitoring.
 * When an rpc port argument is present, the rpc endpoint gets its own register and monitor pair on
 * the same handle. A blank setting skips everything and leaves the handle null. A string that
 * doesn't match the pattern, or an unknown type, throws AtlasException. Both registrations share
 * getRegisterInfo, which works out the address and machine figures anew on each call.
 */
package com.garralin.atlas.web.api.v2.component.serverCenter;

import com.garralin.atlas.web.api.v2.component.rpc.RpcClientProxy;
import com.garralin.atlas.web.api.v2.component.serverCenter.redis.RedisServerHandle;
import com.garralin.atlas.web.api.v2.component.serverCenter.zk.ZkServerHandle;
import com.garralin.atlas.web.api.v2.exception.AtlasException;
import com.garralin.atlas.web.api.v2.init.SparkRuntimeArgs;
import com.garralin.atlas.web.api.v2.utils.ApplicationArgumentsUtils;
import com.garralin.atlas.web.api.v2.AtlasWebSparkServer;

import java.io.File;
import java.net.InetAddress;
import java.net.UnknownHostException;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.boot.ApplicationArguments;
import org.springframework.core.env.Environment;
import org.springframework.stereotype.Component;

/**
 * Registers this server and its rpc endpoint with the server center named by atlas.server.center,
 * TYPE://[user/pwd@]host:port/path (REDIS or ZOOKEEPER), and keeps the heartbeat going. Without a
 * server center nothing is registered. The handle removes its key itself at shutdown.
 */
@Component
public class ServerCenter {
    private static final Logger log = LoggerFactory.getLogger(ServerCenter.class);
    private static final Pattern CENTER_PATTERN = Pattern.compile("^(\\w+)://(?:([^/@]*)/([^@]*)@)?([^/]+)(/.*)?$");
    /**
     * Bytes in a gibibyte, used to turn the heap byte count into GB.
     */
    private static final double GB = 1024.0 * 1024 * 1024;

    @Value("${atlas.server.center:}")
    private String serverCenter;

    @Autowired
    private ApplicationArguments arguments;

    @Autowired
    private Environment environment;

    private ServerHandle serverHandle;

    public void init(SparkRuntimeArgs sparkRuntimeArgs) {
        if (StringUtils.isBlank(serverCenter)) {
            log.warn("没有配置atlas.server.center，服务不注册!");
            return;
        }
        Matcher matcher = CENTER_PATTERN.matcher(serverCenter.trim());
        if (!matcher.matches()) {
            throw new AtlasException("无法解析服务中心地址:" + serverCenter);
        }
        // Upper-casing makes the type case-insensitive before it is compared with each handle's
        // NAME.
        String type = matcher.group(1).toUpperCase();
        if (ZkServerHandle.NAME.equals(type)) {
            serverHandle = new ZkServerHandle(matcher.group(4), StringUtils.defaultIfBlank(matcher.group(5), "/atlas/server"),
                    matcher.group(2), matcher.group(3));
        } else if (RedisServerHandle.NAME.equals(type)) {
            serverHandle = new RedisServerHandle(matcher.group(4), StringUtils.defaultIfBlank(matcher.group(5), "/atlas/server"),
                    matcher.group(2), matcher.group(3),
                    ApplicationArgumentsUtils.getSingleValue(arguments, "taskid"),
                    ApplicationArgumentsUtils.getSingleValue(arguments, "jobid"));
        } else {
            throw new AtlasException("不支持的服务中心类型:" + type);
        }

        // The port comes from local.server.port, then the SERVER_PORT property, then "8080".
        // Register must come before monitor for the same info.
        RegisterInfo registerInfo = getRegisterInfo(sparkRuntimeArgs, environment.getProperty("local.server.port", environment.getProperty(AtlasWebSparkServer.SERVER_PORT, "8080")));
        serverHandle.register(registerInfo);
        serverHandle.monitor(registerInfo);

        // Rpc registration happens only when the rpc port argument is non-blank.
        String rpcPort = ApplicationArgumentsUtils.getSingleValue(arguments, RpcClientProxy.RPC_PORT);
        if (StringUtils.isNotBlank(rpcPort)) {
            RegisterInfo rpcRegisterInfo = getRegisterInfo(sparkRuntimeArgs, rpcPort);
            serverHandle.registerRpc(rpcRegisterInfo);
            serverHandle.monitorRpc(rpcRegisterInfo);
        }
    }

    private RegisterInfo getRegisterInfo(SparkRuntimeArgs sparkRuntimeArgs, String port) {
        String ip = ApplicationArgumentsUtils.getSingleValue(arguments, AtlasWebSparkServer.SERVER_ADDRESS);
        if (StringUtils.isBlank(ip)) {
            try {
                ip = InetAddress.getLocalHost().getHostAddress();
            } catch (UnknownHostException e) {
                ip = "127.0.0.1";
            }
        }
        Runtime runtime = Runtime.getRuntime();
        File root = new File("/");
        double total = root.getTotalSpace();
        double usable = root.getUsableSpace();
        // Used space is the total minus the free space, while usable counts only what this JVM may
        // write. Both are percentages of the root file system. A total of zero yields 0.0 rather
        // than a division by zero.
        double used = total - root.getFreeSpace();
        // Heap still obtainable is max minus total plus free. With max 4 GB, total 1 GB and free
        // 0.5 GB, that gives 3.5 GB.
        return new RegisterInfo(ip, port,
                (double) runtime.availableProcessors(),
                sparkRuntimeArgs.getNumExecutors(),
                (runtime.maxMemory() - runtime.totalMemory() + runtime.freeMemory()) / GB,
                100.0,
                total > 0 ? used * 100 / total : 0.0,
                total > 0 ? usable * 100 / total : 0.0);
    }

    /**
     * Returns null if no center is configured or init has not run.
     */
    public ServerHandle getServerHandle() {
        return serverHandle;
    }
}
