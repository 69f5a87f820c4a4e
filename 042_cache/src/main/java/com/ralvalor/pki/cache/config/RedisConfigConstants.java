/*
 * Integer codes for spring.redis.type; RedisConfig builds pools only for the standalone and
 * sentinel codes.
 */
package com.ralvalor.pki.cache.config;

public class RedisConfigConstants {
    /**
     * Redis模式为单机模式
     */
    public static final int REDIS_TYPE_STANDALONE = 1;

    /**
     * Redis模式为哨兵模式
     */
    public static final int REDIS_TYPE_SENTINEL = 2;

    /**
     * Redis模式为集群模式
     */
    public static final int REDIS_TYPE_CLUSTER = 3;
}
