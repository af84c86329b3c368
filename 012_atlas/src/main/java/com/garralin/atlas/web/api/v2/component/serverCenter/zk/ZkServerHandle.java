/*
 * Registers this server's rpc endpoint in ZooKeeper through a Curator client that the constructor
 * builds and starts, and keeps the entry there. registerRpc must run before monitorRpc, because it
 * sets the node path and the JSON payload that the monitor's listener reuses to create the node
 * again. stop closes the node cache and then the client, and closing the client ends the session,
 * which removes the ephemeral node. stop is also run by the shutdown hook that registerRpc
 * installs. register and monitor return at once.
 */
package com.garralin.atlas.web.api.v2.component.serverCenter.zk;

import com.fasterxml.jackson.databind.ObjectMapper;
import com.garralin.atlas.web.api.v2.component.serverCenter.RegisterInfo;
import com.garralin.atlas.web.api.v2.component.serverCenter.ServerHandle;
import com.garralin.atlas.web.api.v2.exception.AtlasException;

import java.nio.charset.StandardCharsets;

import org.apache.commons.lang3.StringUtils;
import org.apache.curator.RetryPolicy;
import org.apache.curator.framework.CuratorFramework;
import org.apache.curator.framework.CuratorFrameworkFactory;
import org.apache.curator.framework.recipes.cache.NodeCache;
import org.apache.curator.retry.RetryForever;
import org.apache.spark.util.ShutdownHookManager;
import org.apache.zookeeper.CreateMode;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import scala.runtime.BoxedUnit;

/**
 * zookeeper服务句柄: registers the rpc endpoint as the ephemeral child "ip:port" of the path, the
 * entry the SDK's ZkClientHandle reads. The web service itself is not registered here.
 */
public class ZkServerHandle implements ServerHandle {
    private static final Logger log = LoggerFactory.getLogger(ZkServerHandle.class);
    public static final String NAME = "ZOOKEEPER";
    public static final int RETRY_INTERVAL_MS = 3000;
    public static final int SESSION_TIMEOUT = 10000;
    public static final Integer ZK_SHUTDOWN_PRIORITY = 100;

    private final CuratorFramework curatorFramework;
    private final String zkRawPath;
    private final ObjectMapper objectMapper = new ObjectMapper();
    private NodeCache nodeRpcCache;
    private String rpcNodePath;
    private byte[] rpcNodeData;

    public ZkServerHandle(String zkIp, String zookPath, String userName, String password) {
        // Curator retries a failed operation without limit, waiting 3000 ms between tries.
        RetryPolicy retryPolicy = new RetryForever(RETRY_INTERVAL_MS);
        this.zkRawPath = zookPath;
        CuratorFrameworkFactory.Builder builder = CuratorFrameworkFactory.builder()
                .zookeeperFactory(new NoSaslZookeeperFactory())
                .connectString(zkIp)
                .sessionTimeoutMs(SESSION_TIMEOUT)
                .connectionTimeoutMs(SESSION_TIMEOUT)
                .retryPolicy(retryPolicy);
        //用户名或密码为空时代表不需要认证
        if (StringUtils.isNotBlank(userName) && StringUtils.isNotBlank(password)) {
            // The digest credential is the UTF-8 bytes of user and password joined by a colon,
            // e.g. user a and password b give a:b.
            builder.authorization("digest", (userName + ":" + password).getBytes(StandardCharsets.UTF_8));
        }
        // build only configures the client; start begins connecting, and every later create and
        // cache call relies on that.
        curatorFramework = builder.build();
        curatorFramework.start();
    }

    @Override
    public void register(RegisterInfo registerInfo) {
        return;
    }

    @Override
    public void monitor(RegisterInfo registerInfo) {
        return;
    }

    /**
     * The node is ephemeral: it goes away when this server's session ends.
     */
    @Override
    public void registerRpc(RegisterInfo registerInfo) {
        // The hook goes through Spark's ShutdownHookManager with priority 100; the lambda is a
        // Scala Function0, hence the BoxedUnit.UNIT return.
        ShutdownHookManager.addShutdownHook(ZK_SHUTDOWN_PRIORITY, () -> {
            this.stop();
            return BoxedUnit.UNIT;
        });
        try {
            rpcNodeData = objectMapper.writeValueAsBytes(registerInfo);
            // A trailing slash is dropped before the child name is added, so "/atlas/rpc/" and
            // "/atlas/rpc" with ip h1 and port 9000 both give "/atlas/rpc/h1:9000".
            rpcNodePath = StringUtils.removeEnd(zkRawPath, "/") + "/" + registerInfo.getIp() + ":" + registerInfo.getPort();
            // Missing parents are created as container nodes; if the node already exists,
            // ZooKeeper rejects the create and the failure surfaces as AtlasException.
            curatorFramework.create().creatingParentContainersIfNeeded().withMode(CreateMode.EPHEMERAL).forPath(rpcNodePath, rpcNodeData);
        } catch (Exception e) {
            throw new AtlasException("无法注册zookeeper服务", e);
        }
        log.info("rpc服务注册成功: " + rpcNodePath);
    }

    /**
     * Registers the node again when it is gone, e.g. after the session expired.
     */
    @Override
    public void monitorRpc(RegisterInfo registerInfo) {
        nodeRpcCache = new NodeCache(curatorFramework, rpcNodePath);
        nodeRpcCache.getListenable().addListener(() -> {
            // Creates the node again only when the cache sees no node while the client is
            // connected, using the path and bytes kept from registerRpc.
            if (nodeRpcCache.getCurrentData() == null && curatorFramework.getZookeeperClient().isConnected()) {
                try {
                    curatorFramework.create().creatingParentContainersIfNeeded().withMode(CreateMode.EPHEMERAL).forPath(rpcNodePath, rpcNodeData);
                    log.info("rpc服务重新注册: " + rpcNodePath);
                } catch (Exception e) {
                    // A failed recreate is only logged, so the listener stays registered for later
                    // events.
                    log.warn("无法重新注册rpc服务: " + e.getMessage());
                }
            }
        });
        try {
            nodeRpcCache.start();
        } catch (Exception e) {
            throw new AtlasException("无法监控zookeeper服务", e);
        }
    }

    @Override
    public void stop() {
        try {
            // nodeRpcCache is null when monitorRpc never ran.
            if (nodeRpcCache != null) {
                nodeRpcCache.close();
            }
        } catch (Exception e) {
            log.warn("无法关闭zookeeper监控: " + e.getMessage());
        }
        // Runs even when closing the cache failed.
        curatorFramework.close();
    }
}
