/*
 * Parses a service-center URL, picks a registry handle by its scheme and returns the first
 * registered server's host and port. ZooKeeper is the only scheme handled; a blank address, an
 * unparsable one or another scheme each raise an exception.
 */
package com.garralin.atlas.web.api.v2.component.serverCenter;

import com.garralin.atlas.common.error.NotSupportException;
import com.garralin.atlas.web.api.v2.component.serverCenter.zk.ZkClientHandle;
import com.garralin.atlas.web.api.v2.domain.rpc.ConnectInfo;
import com.garralin.atlas.web.api.v2.exception.AtlasException;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.commons.lang3.StringUtils;
import org.springframework.stereotype.Component;

@Component
public class ServerClient {
    // 组装正则，匹配字符串 zk : // 用户名/密码@ip:port /路径/?其他参数
    public static final Pattern ZK_PATTERN = Pattern.compile("^(.*?)://((.*?)/(.*)@)?(.*?)((/(.*?))(\\?.*|$))");

    public ConnectInfo getConnectInfo(String centerServer) {
        if (StringUtils.isNotBlank(centerServer)) {
            Matcher matcher = ZK_PATTERN.matcher(centerServer);
            if (matcher.matches()) {
                if (matcher.groupCount() == 9) {
                    ServerClientHandle serverClientHandle;
                    switch (matcher.group(1).toUpperCase()) {
                        case ZkClientHandle.NAME:
                            // Without credentials, groups 3 and 4 are null, which the handle
                            // treats as no authentication.
                            serverClientHandle = new ZkClientHandle(matcher.group(5), matcher.group(7), matcher.group(3), matcher.group(4));
                            break;
                        default:
                            throw new NotSupportException("不支持指定的服务中心类型:" + matcher.group(1), Thread.currentThread(), 3);
                    }
                    return serverClientHandle.getConnectInfo();
                }
                throw new AtlasException("输入的服务中心路径格式不匹配，请检查格式 : " + centerServer);
            }
            throw new AtlasException("输入的服务中心路径格式不匹配，请检查格式 : " + centerServer);
        }
        throw new AtlasException("输入的服务中心地址不能为空!");
    }
}
