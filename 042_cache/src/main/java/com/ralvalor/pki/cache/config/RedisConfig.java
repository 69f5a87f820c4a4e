/*
 * Builds a Redis connection pool from spring.redis properties and exposes it to Spring, both as a
 * bean and wrapped in a RedisClient. The type property picks one of two modes: standalone, which
 * needs exactly one host:port address, or sentinel, which takes a "|"-separated sentinel list plus
 * a master name. Pool limits and the timeout apply to both modes. A bad address, or any failure
 * while building the pool, logs an error and ends the process with System.exit(-1).
 */
package com.ralvalor.pki.cache.config;

import com.ralvalor.pki.cache.RedisClient;

import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;

import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;

import redis.clients.jedis.Jedis;
import redis.clients.jedis.JedisPool;
import redis.clients.jedis.JedisPoolConfig;
import redis.clients.jedis.JedisSentinelPool;
import redis.clients.util.Pool;

@Configuration
public class RedisConfig {
    private Logger logger = LoggerFactory.getLogger(this.getClass());

    @Value("${spring.redis.type}")
    private int type;
    @Value("${spring.redis.url}")
    private String url;
    @Value("${spring.redis.mastername}")
    private String masterName;
    @Value("${spring.redis.password}")
    private String password;
    @Value("${spring.redis.timeout}")
    private int timeout;

    @Value("${spring.redis.pool.min-idle}")
    private int minIdle;
    @Value("${spring.redis.pool.max-idle}")
    private int maxIdle;
    @Value("${spring.redis.pool.max-active}")
    private int maxTotal;
    @Value("${spring.redis.pool.max-wait}")
    private long maxWaitMillis;

    @Bean
    public Pool<Jedis> jedisPool() {
        JedisPoolConfig poolConfig = new JedisPoolConfig();
        poolConfig.setMinIdle(minIdle);
        poolConfig.setMaxIdle(maxIdle);
        poolConfig.setMaxTotal(maxTotal);
        poolConfig.setMaxWaitMillis(maxWaitMillis);
        // Blank means null, empty or whitespace only; null builds the pool with no password.
        password = StringUtils.isBlank(password) ? null : password;

        try {
            Pool<Jedis> jedisPool = null;
            // standalone
            if (RedisConfigConstants.REDIS_TYPE_STANDALONE == type) {
                String[] urlArry = StringUtils.split(url, "|");
                String[] ipAndPort = null;
                do {
                    // The host:port split runs only when there is exactly one entry, because the
                    // check short-circuits; for example, "localhost:6379" gives ["localhost",
                    // "6379"].
                    if (urlArry.length != 1 || (ipAndPort = StringUtils.split(urlArry[0], ":")).length != 2) {
                        logger.error("==>Redis客户端初始化失败，原因：Redis Standalone模式服务地址配置错误");
                        // Ends the JVM, so the pool construction below never sees a null
                        // ipAndPort.
                        System.exit(-1);
                    }
                } while (false);

                // A non-numeric port throws NumberFormatException, which the catch block turns
                // into a logged exit.
                jedisPool = new JedisPool(poolConfig, ipAndPort[0], Integer.valueOf(ipAndPort[1]),
                        timeout, password);
                logger.info("==>Redis客户端 初始化完成，模式：[{}], 服务地址：[{}]", "Standalone", url);
            // sentinel
            } else if (RedisConfigConstants.REDIS_TYPE_SENTINEL == type) {
                Set<String> sentinels = new HashSet<String>();
                // Each "|"-separated entry is one sentinel, so "h1:26379|h2:26379" gives two; the
                // set drops duplicates.
                sentinels.addAll(Arrays.asList(StringUtils.split(url, "|")));
                jedisPool = new JedisSentinelPool(masterName, sentinels, poolConfig, timeout, password);
                logger.info("==>Redis客户端 初始化完成，模式：[{}], 服务地址：[{}]", "Sentinel", url);
            }

            // Null when type matches neither code, for example the cluster code 3.
            return jedisPool;
        } catch (Exception e) {
            logger.error("初始化Redis客户端失败", e);
            System.exit(-1);
        }
        return null;
    }

    @Bean
    public RedisClient redisClient() {
        // In a @Configuration class, Spring intercepts this call and returns the existing pool
        // bean instead of building another.
        return new RedisClient(jedisPool());
    }
}
