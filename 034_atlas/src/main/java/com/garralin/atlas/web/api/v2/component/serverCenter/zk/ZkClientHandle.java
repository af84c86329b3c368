/*
 * Looks up a ZooKeeper path through a Curator client and turns the first child node name, written
 * as host:port, into connection info. The constructor builds and starts the client from a retained
 * builder, adding digest credentials when both are given. Each lookup lists the path's children
 * and then closes the client, so the next lookup rebuilds and restarts it from the same builder.
 */
package com.garralin.atlas.web.api.v2.component.serverCenter.zk;

import com.fasterxml.jackson.databind.ObjectMapper;
import com.garralin.atlas.web.api.v2.component.serverCenter.ServerClientHandle;
import com.garralin.atlas.web.api.v2.domain.rpc.ConnectInfo;
import com.garralin.atlas.web.api.v2.exception.AtlasException;

import java.nio.charset.StandardCharsets;
import java.util.List;

import org.apache.commons.lang3.StringUtils;
import org.apache.commons.lang3.exception.ExceptionUtils;
import org.apache.curator.RetryPolicy;
import org.apache.curator.framework.CuratorFramework;
import org.apache.curator.framework.CuratorFrameworkFactory;
import org.apache.curator.framework.imps.CuratorFrameworkState;
import org.apache.curator.framework.recipes.cache.NodeCache;
import org.apache.curator.retry.RetryForever;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ZkClientHandle implements ServerClientHandle {
    public static final Logger log = LoggerFactory.getLogger(ZkClientHandle.class);
    /**
     * Pause in milliseconds between reconnect attempts; RetryForever sets no limit on how many
     * attempts are made.
     */
    public static final int RETRY_INTERVAL_MS = 3000;
    /**
     * Used in milliseconds for both the session timeout and the connection timeout.
     */
    public static final int SESSION_TIMEOUT = 10000;
    /**
     * Matched against the upper-cased scheme of the service-center URL.
     */
    public static final String NAME = "ZOOKEEPER";
    private CuratorFramework curatorFramework;

    private final String zkRawPath;
    private final String userName;
    private final String password;
    private ObjectMapper objectMapper = new ObjectMapper();
    private NodeCache nodeCache;
    private NodeCache nodeRpcCache;

    /**
     * Kept so that a closed client can be rebuilt with the same address, timeouts and credentials.
     */
    private final CuratorFrameworkFactory.Builder builder;

    public ZkClientHandle(String zkIp, String zookPath, String userName, String password) {
        //curator 连接zookeeper的策略
        RetryPolicy retryPolicy = new RetryForever(RETRY_INTERVAL_MS);
        this.zkRawPath = zookPath;
        this.userName = userName;
        this.password = password;
        this.builder = CuratorFrameworkFactory.builder()
                //注入ZK工厂
                .zookeeperFactory(new NoSaslZookeeperFactory())
                .connectString(zkIp)
                .sessionTimeoutMs(SESSION_TIMEOUT)
                .connectionTimeoutMs(SESSION_TIMEOUT)
                .retryPolicy(retryPolicy);
        //用户名或密码为空时代表不需要认证
        if (StringUtils.isNotBlank(userName) && StringUtils.isNotBlank(password)) {
            //digest模式认证
            this.builder.authorization("digest", (userName + ":" + password).getBytes(StandardCharsets.UTF_8));
        }
        // The client is built and started in the constructor and closed after each lookup;
        // a later lookup builds and starts a new one.
        curatorFramework = this.builder.build();
        init();
    }

    /**
     * 初始化ZK客户端
     */
    private void init() {
        curatorFramework.start();
    }

    /**
     * Synchronized because calls share and replace the single client field and close it at the
     * end.
     */
    @Override
    public synchronized ConnectInfo getConnectInfo() {
        List<String> zkChildrens = null;
        // A client closed by an earlier call is no longer STARTED, so a new one is built and
        // started before the read.
        if (curatorFramework.getState() != CuratorFrameworkState.STARTED) {
            curatorFramework = this.builder.build();
            init();
        }
        try {
            zkChildrens = curatorFramework.getChildren()
                    .forPath(this.zkRawPath);
        } catch (Exception e) {
            throw new AtlasException(ExceptionUtils.getRootCauseMessage(e), e);
        } finally {
            // Runs on success and on failure alike.
            curatorFramework.close();
        }
        if (zkChildrens != null && zkChildrens.size() > 0) {
            // 取第一个注册的服务地址，格式为 ip:port
            String registPath = zkChildrens.get(0);
            return new ConnectInfo(StringUtils.substringBefore(registPath,":"), Integer.parseInt(StringUtils.substringAfter(registPath,":")));
        }
        throw new AtlasException("无法获取注册中心指定服务列表!");
    }
}
