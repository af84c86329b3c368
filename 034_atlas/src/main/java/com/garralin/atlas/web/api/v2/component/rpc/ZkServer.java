/*
 * Resolves an RPC service address from a ZooKeeper registry URL. The one-argument getRpcInfo
 * parses the URL with ZK_PATTERN and requires the scheme ZOOKEEPER, ignoring case. It passes the
 * address, path and optional credentials to the four-argument overload. That overload opens a
 * short-lived Curator client, lists the children of the path and turns the first child into an
 * RpcInfo. Every failure surfaces as AtlasException.
 */
package com.garralin.atlas.web.api.v2.component.rpc;

import com.garralin.atlas.web.api.v2.component.serverCenter.zk.NoSaslZookeeperFactory;
import com.garralin.atlas.web.api.v2.exception.AtlasException;

import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.commons.collections4.CollectionUtils;
import org.apache.commons.lang3.StringUtils;
import org.apache.curator.RetryPolicy;
import org.apache.curator.framework.CuratorFramework;
import org.apache.curator.framework.CuratorFrameworkFactory;
import org.apache.curator.retry.RetryOneTime;

public class ZkServer {

    public static final String ZK = "ZOOKEEPER";
    // 格式: 类型://[用户/密码@]地址/路径[?参数]
    public static final Pattern ZK_PATTERN = Pattern.compile("^(.*?)://((.*?)/(.*)@)?(.*?)((/(.*?))(\\?.*|$))");
    public static final int RETRY_INTERVAL_MS = 3000;  // retry间隔时间
    public static final int SESSION_TIMEOUT = 1000;


    /**
     * Blank input, a non-matching string and an unsupported scheme each raise AtlasException with
     * their own message; group 7 is passed rather than 8 so the ZooKeeper path keeps its leading
     * slash.
     */
    public static RpcInfo getRpcInfo(String connectionUrl) {
        if (StringUtils.isNotBlank(connectionUrl)) {
            Matcher matcher = ZK_PATTERN.matcher(connectionUrl);
            if (matcher.matches()) {
                if (matcher .groupCount() == 9) {
                    if (matcher.group(1).equalsIgnoreCase(ZK)) {
                        return getRpcInfo(matcher.group(5),matcher.group(7),matcher.group(3),matcher.group(4));
                    } else {
                        throw new AtlasException("不支持指定的服务中心类型 : " + matcher.group(1));
                    }
                } else {
                    throw new AtlasException("输入的服务中心路径格式不匹配，请检查格式 : " + connectionUrl);
                }
            }
            throw new AtlasException("输入的服务中心路径格式不匹配，请检查格式 : " + connectionUrl);
        }
        throw new AtlasException("请输入Rpc注册中心地址");
    }

    public static RpcInfo getRpcInfo(String ipAndPort, String path,String user,String password) {
        RetryPolicy retryPolicy = new RetryOneTime(RETRY_INTERVAL_MS);
        CuratorFrameworkFactory.Builder builder = CuratorFrameworkFactory.builder()
                .zookeeperFactory(new NoSaslZookeeperFactory())
                .connectString(ipAndPort)
                .sessionTimeoutMs(SESSION_TIMEOUT)
                .connectionTimeoutMs(SESSION_TIMEOUT)
                .retryPolicy(retryPolicy);
        // Digest authorization is added only when both user and password are non-blank, so a URL
        // without credentials connects with no auth info.
        if(StringUtils.isNotBlank(user) && StringUtils.isNotBlank(password)) {
            builder.authorization("digest",
                    (user + ":" + password).getBytes(StandardCharsets.UTF_8));
        }
        CuratorFramework curatorFramework  = builder.build();
        // The client is started before the read and closed in finally, so each call opens and
        // tears down its own connection.
        curatorFramework.start();
        try {
            List<String> serverList = curatorFramework.getChildren().forPath(path);
            if (CollectionUtils.isNotEmpty(serverList)) {
                String[] hostAndPort = serverList.get(0).split(":");
                if (hostAndPort.length == 2) {
                    return new RpcInfo(hostAndPort[0], Integer.parseInt(hostAndPort[1]));
                } else {
                    throw new AtlasException("无法从字符串" + serverList.get(0) + "中获取rpc服务ip和地址!");
                }
            } else {
                throw new AtlasException("无法找到rpc服务地址");
            }
        } catch (Exception e) {
            throw new AtlasException(e);
        } finally {
            curatorFramework.close();
        }
    }



}
