/*
 * Registers a log4j plugin named "elasticsearch" that the NoSQL appender asks for connections. Its
 * builder takes host, user, password and index from configuration attributes, falling back to
 * system properties, then creates and starts a single EsClient. Each later getConnection call
 * wraps that same started client. The static fields hold process-wide details (application name,
 * PID, hostname, IP) and a shared Jackson ObjectMapper, which EsClient reads when it stamps and
 * serialises each record.
 */
package com.garralin.atlas.gis.toolkit.log;

import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.garralin.atlas.gis.toolkit.log.es.EsClientApi;
import com.garralin.atlas.gis.toolkit.log.es.impl.EsClient;

import java.lang.management.ManagementFactory;
import java.net.InetAddress;
import java.net.UnknownHostException;

import org.apache.commons.lang3.StringUtils;
import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.apache.logging.log4j.core.appender.nosql.NoSqlProvider;
import org.apache.logging.log4j.core.config.plugins.Plugin;
import org.apache.logging.log4j.core.config.plugins.PluginBuilderAttribute;
import org.apache.logging.log4j.core.config.plugins.PluginBuilderFactory;
import org.apache.logging.log4j.core.filter.AbstractFilterable;

@Plugin(name = "elasticsearch", category = "Core", printObject = true)
public final class EsProvider implements NoSqlProvider<EsConnection> {
    public static final String APPLICATION_NAME = "AtlasClientGSpark";
    /**
     * Takes the text before the first '@' in the runtime MXBean name, so "12345@node1" gives
     * 12345; a non-numeric prefix makes parseInt throw and class initialisation fail.
     */
    public static final Integer PID = Integer.parseInt(ManagementFactory.getRuntimeMXBean().getName().split("@")[0]);
    public static final ObjectMapper OBJECT_MAPPER = new ObjectMapper();
    /**
     * HOSTNAME and IP are set once in the static block and stay null when the local host lookup
     * fails; EsClient then leaves those fields unset.
     */
    public static String HOSTNAME;
    public static String IP;

    static {
        InetAddress inetAddress = null;
        try {
            // An UnknownHostException leaves inetAddress null, and the else branch sets both
            // fields to null.
            inetAddress = InetAddress.getLocalHost();
        } catch (UnknownHostException e) {
        }
        if (inetAddress != null) {
            HOSTNAME = inetAddress.getHostName();
            IP = inetAddress.getHostAddress();
        } else {
            HOSTNAME = null;
            IP = null;
        }
    }

    private final EsClientApi esClientApi;
    private final String description;

    public static String toJSON(Object o) throws JsonProcessingException {
        return OBJECT_MAPPER.writeValueAsString(o);
    }

    public static class Builder<B extends Builder<B>> extends AbstractFilterable.Builder<B> implements org.apache.logging.log4j.core.util.Builder<EsProvider> {
        /**
         * Each attribute's default is the system property as read when the builder is created; a
         * value in the configuration replaces it, and index defaults to "atlaslog".
         */
        @PluginBuilderAttribute("host")
        private String host = System.getProperty("atlas.es.url");
        @PluginBuilderAttribute("user")
        private String user = System.getProperty("atlas.es.user");
        @PluginBuilderAttribute("password")
        private String password = System.getProperty("atlas.es.password");
        @PluginBuilderAttribute("index")
        private String index = "atlaslog";
        protected static final Logger LOGGER = LogManager.getLogger(EsProvider.class);

        public EsProvider build() {
            // The host is required; if neither the attribute nor atlas.es.url supplies it,
            // building fails with a RuntimeException.
            if (StringUtils.isEmpty(this.host)) {
                throw new RuntimeException("没有检测到日志服务器地址信息!");
            }
            // The password is always masked, and the user and password part appears only for a
            // non-empty user, e.g. "host=h1,user=u,password=******,index:atlaslog".
            String description = "host=" + host + (((this.user == null) || (this.user.isEmpty())) ? "" : (",user=" + this.user + ",password=******")) + ",index:" + this.index;
            EsClientApi esClient = new EsClient(this.host, this.user, this.password, this.index);
            LOGGER.info("创建日志客户端：" + description);
            // The client is started before the provider exists, so index creation and the flush
            // thread happen while the configuration is built.
            esClient.start();
            return new EsProvider(esClient, description);
        }
    }

    @PluginBuilderFactory
    public static <B extends Builder<B>> B newBuilder() {
        // The raw Builder is cast unchecked to the caller's type B.
        return (B) new Builder().asBuilder();
    }

    private EsProvider(final EsClientApi esClientApi, final String description) {
        this.esClientApi = esClientApi;
        this.description = description;
    }

    public EsConnection getConnection() {
        // A new connection object is made on each call, but all of them share this provider's one
        // client.
        return new EsConnection(esClientApi);
    }

    public String toString() {
        return "EsProvider{" +
                description +
                '}';
    }

}
