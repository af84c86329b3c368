/*
 * Registers this process as a service in Redis and keeps it visible there with periodic
 * heartbeats. The constructor builds a connection pool from a "host:port" address. register stores
 * the registration as JSON under a key and schedules stop to run when the JVM shuts down. monitor
 * starts a daemon thread that publishes a heartbeat message every 20 seconds on the PATH_HEARTBEAT
 * channel. stop deletes the key, publishes a STOP message, closes the pool and interrupts the
 * heartbeat thread.
 */
package com.garralin.atlas.web.api.v2.component.serverCenter.redis;

import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.garralin.atlas.web.api.v2.component.serverCenter.RegisterInfo;
import com.garralin.atlas.web.api.v2.component.serverCenter.ServerHandle;
import com.garralin.atlas.web.api.v2.exception.AtlasException;

import java.time.Duration;
import java.util.HashMap;
import java.util.Map;

import org.apache.commons.lang3.StringUtils;
import org.apache.spark.util.ShutdownHookManager;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import redis.clients.jedis.Jedis;
import redis.clients.jedis.JedisPool;
import redis.clients.jedis.JedisPoolConfig;

import scala.runtime.BoxedUnit;

/**
 * redis服务句柄
 *
 */
public class RedisServerHandle implements ServerHandle {
    private static final Logger log = LoggerFactory.getLogger(RedisServerHandle.class);

    public static final String NAME = "REDIS";
    public static final String PATH_HEARTBEAT = "/atlas/heartbeat";
    public static final String STOP_INSTRUCTION = "STOP";
    public static final String HEARTBEAT_INSTRUCTION = "HEART";
    public static final Integer REDIS_SHUTDOWN_PRIORITY = 100;
    /**
     * Used both as the pool's wait for a free connection and as the connection timeout passed to
     * JedisPool, in milliseconds.
     */
    public static final Integer MAX_WAIT = 10000;

    /**
     * redis客户端
     */
    public final JedisPool jedisPool;

    public final String redisPath;
    public Thread monitorThread;
    /**
     * Stays null until register has written its key, so stop only deletes a key that was actually
     * set.
     */
    public String cacheKey = null;
    private String taskId = null;
    private String jobId = null;
    private final ObjectMapper objectMapper = new ObjectMapper();

    /**
     * 构造函数
     */
    public RedisServerHandle(String redisIp, String redisPath, String userName, String password, String taskId, String jobId) {
        JedisPoolConfig jedisPoolConfig = new JedisPoolConfig();
        jedisPoolConfig.setMaxTotal(8);
        jedisPoolConfig.setMaxIdle(8);
        jedisPoolConfig.setMinIdle(0);
        // 连接耗尽时获取连接的最长等待时间
        jedisPoolConfig.setMaxWait(Duration.ofMillis(MAX_WAIT));

        int port = 6379;
        int indexPort = redisIp.indexOf(":");
        if (indexPort != -1) {
            port = Integer.parseInt(StringUtils.substring(redisIp, indexPort + 1));
        }

        // The username and password are passed only when a username is given. Otherwise the pool
        // connects without credentials, even if a password was supplied.
        if (StringUtils.isNotBlank(userName)) {
            this.jedisPool = new JedisPool(jedisPoolConfig, StringUtils.substringBefore(redisIp, ":"), port, MAX_WAIT, userName, password);
        } else {
            this.jedisPool = new JedisPool(jedisPoolConfig, StringUtils.substringBefore(redisIp, ":"), port, MAX_WAIT);
        }
        this.redisPath = redisPath;
        this.taskId = taskId;
        this.jobId = jobId;
    }

    public Jedis getJedis() {
        return jedisPool.getResource();
    }

    @Override
    public void register(RegisterInfo registerInfo) {
        RedisRegisterInfo redisRegisterInfo = new RedisRegisterInfo();
        // The stored name pairs the path with the port. The key under which it is stored comes
        // from getRedisKey, which may use taskId instead.
        String pluginName = redisPath + ":" + registerInfo.getPort();
        redisRegisterInfo.setName(pluginName);
        redisRegisterInfo.setIp(registerInfo.getIp());
        redisRegisterInfo.setPort(Integer.parseInt(registerInfo.getPort()));
        redisRegisterInfo.setCpu(registerInfo.getCpu().intValue());
        redisRegisterInfo.setMemorySize(registerInfo.getMemorySize().intValue());
        Jedis jedis = getJedis();
        // Each call to register adds another shutdown hook, and each one runs stop when the JVM
        // exits.
        ShutdownHookManager.addShutdownHook(REDIS_SHUTDOWN_PRIORITY, () -> {
            this.stop();
            return BoxedUnit.UNIT;
        });

        String key = getRedisKey(registerInfo);
        try {
            jedis.set(getRedisKey(registerInfo), objectMapper.writeValueAsString(redisRegisterInfo));
        } catch (JsonProcessingException e) {
            throw new AtlasException("无法注册redis服务", e);
        } finally {
            // The connection is returned even when serialization fails.
            jedisPool.returnResource(jedis);
        }
        log.info("心跳注册成功");
        cacheKey = key;
    }

    private String getRedisKey(RegisterInfo registerInfo) {
        return redisPath + ":" + (StringUtils.isNotBlank(taskId) ? taskId : (registerInfo.getIp() + "-" + registerInfo.getPort()));
    }

    @Override
    public void monitor(RegisterInfo registerInfo) {
        String redisKey = getRedisKey(registerInfo);
        // The message is built once and reused for every beat, serialized as
        // {"instruction":"HEART","serviceKey":key}.
        Map<String, String> heartbeat = new HashMap<>();
        heartbeat.put("instruction", HEARTBEAT_INSTRUCTION);
        heartbeat.put("serviceKey", redisKey);

        Runnable runnable = () -> {
            while (true) {
                // 每隔 20 秒发送一次心跳
                try {
                    Thread.sleep(20 * 1000L);
                } catch (InterruptedException e) {
                    // Interrupting the sleep, as stop does, throws out of the loop and ends the
                    // thread.
                    throw new AtlasException(e);
                }

                Jedis jedis = null;
                try {
                    jedis = this.getJedis();
                    jedis.publish(PATH_HEARTBEAT, objectMapper.writeValueAsString(heartbeat));
                } catch (JsonProcessingException e) {
                    throw new AtlasException("发送心跳失败！", e);
                } finally {
                    if (jedis != null) {
                        jedisPool.returnResource(jedis);
                    }
                }
            }
        };
        monitorThread = new Thread(runnable, "redis-heartbeat");
        // As a daemon, the heartbeat thread does not keep the JVM alive at exit.
        monitorThread.setDaemon(true);
        monitorThread.start();

        log.info("启动心跳服务");
    }

    @Override
    public void registerRpc(RegisterInfo registerInfo) {
        return;
    }

    @Override
    public void monitorRpc(RegisterInfo registerInfo) {
        return;
    }

    @Override
    public void stop() {
        // 删除自己的key
        if (StringUtils.isNotBlank(cacheKey)) {
            // The key must be deleted and STOP published before the pool is closed below, because
            // both steps need a pooled connection.
            Jedis jedis = getJedis();
            try {
                jedis.del(cacheKey);
                Map<String, String> heartbeat = new HashMap<>();
                heartbeat.put("instruction", STOP_INSTRUCTION);
                heartbeat.put("serviceKey", cacheKey);

                jedis.publish(PATH_HEARTBEAT, objectMapper.writeValueAsString(heartbeat));
            } catch (JsonProcessingException e) {
                throw new RuntimeException(e);
            } finally {
                jedisPool.returnResource(jedis);
            }
        }

        // The isClosed check keeps a repeated call from closing the pool a second time.
        if (!jedisPool.isClosed()) {
            jedisPool.close();
        }
        if (monitorThread != null) {
            monitorThread.interrupt();
        }
    }
}
