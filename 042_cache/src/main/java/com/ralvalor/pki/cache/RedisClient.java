/*
 * Runs Redis commands on connections borrowed from a Jedis pool. Each public method passes a
 * lambda to execute or executeNoResult, which borrow a connection, run the command and close the
 * connection in try-with-resources, returning it to the pool. The boolean setters report success
 * by comparing the reply with "OK". lock uses SET with NX and EX, so only one caller at a time can
 * hold a key, and releaseLock deletes that key.
 */
package com.ralvalor.pki.cache;

import com.ralvalor.pki.cache.action.JedisAction;
import com.ralvalor.pki.cache.action.JedisActionNoResult;

import java.util.List;
import java.util.Map;

import redis.clients.jedis.Jedis;
import redis.clients.jedis.JedisPubSub;
import redis.clients.util.Pool;

/**
 * Redis客户端：每个操作从连接池取一个连接，用完归还
 */
public class RedisClient {

    private static final String OK = "OK";

    private final Pool<Jedis> jedisPool;

    public RedisClient(Pool<Jedis> jedisPool) {
        this.jedisPool = jedisPool;
    }

    /**
     * 在一个连接上执行操作并返回结果
     */
    private <T> T execute(JedisAction<T> jedisAction) {
        // Closing the Jedis returns it to the pool even when the command throws; the exception
        // itself still reaches the caller.
        try (Jedis jedis = jedisPool.getResource()) {
            return jedisAction.action(jedis);
        }
    }

    /**
     * 在一个连接上执行无返回值的操作
     */
    private void executeNoResult(JedisActionNoResult jedisAction) {
        try (Jedis jedis = jedisPool.getResource()) {
            jedisAction.action(jedis);
        }
    }

    public String get(String key) {
        return execute(jedis -> jedis.get(key));
    }

    public boolean set(String key, String value) {
        // True only when the server replies "OK"; any other reply gives false.
        return OK.equals(execute(jedis -> jedis.set(key, value)));
    }

    /**
     * 设置值并在seconds秒后过期
     */
    public boolean set(String key, String value, int seconds) {
        // Takes the value before the seconds, while setex below takes the seconds before the
        // value.
        return OK.equals(execute(jedis -> jedis.setex(key, seconds, value)));
    }

    public String setex(String key, int seconds, String value) {
        return execute(jedis -> jedis.setex(key, seconds, value));
    }

    public Long del(String... keys) {
        return execute(jedis -> jedis.del(keys));
    }

    public boolean exists(String key) {
        // Returns a primitive boolean, so the Boolean reply from Jedis is unboxed here.
        return execute(jedis -> jedis.exists(key));
    }

    public Long expire(String key, int seconds) {
        return execute(jedis -> jedis.expire(key, seconds));
    }

    public Long incr(String key) {
        return execute(jedis -> jedis.incr(key));
    }

    public String hget(String key, String field) {
        return execute(jedis -> jedis.hget(key, field));
    }

    public Long hset(String key, String field, String value) {
        return execute(jedis -> jedis.hset(key, field, value));
    }

    public Map<String, String> hgetAll(String key) {
        return execute(jedis -> jedis.hgetAll(key));
    }

    public String hmset(String key, Map<String, String> hash) {
        return execute(jedis -> jedis.hmset(key, hash));
    }

    public Long rpush(String key, String... values) {
        return execute(jedis -> jedis.rpush(key, values));
    }

    public List<String> lrange(String key, long start, long end) {
        return execute(jedis -> jedis.lrange(key, start, end));
    }

    public Long publish(String channel, String message) {
        return execute(jedis -> jedis.publish(channel, message));
    }

    /**
     * 订阅频道，阻塞直到取消订阅
     */
    public void subscribe(JedisPubSub jedisPubSub, String... channels) {
        // The borrowed connection stays out of the pool for as long as the subscription lasts,
        // leaving the pool one connection short.
        executeNoResult(jedis -> jedis.subscribe(jedisPubSub, channels));
    }

    /**
     * 加锁：key不存在时设置value并在seconds秒后过期，成功返回true
     */
    public Boolean lock(String key, String value, int seconds) {
        // NX sets the key only if it is absent, and EX gives it a lifetime in seconds. If two
        // callers run lock("k", "a", 30), the first gets "OK" and true; the second gets no "OK"
        // and false until the key expires or is released.
        return OK.equals(execute(jedis -> jedis.set(key, value, "NX", "EX", seconds)));
    }

    /**
     * 释放锁
     */
    public void releaseLock(String key) {
        // Deletes the key so that the next lock call on it can succeed.
        del(key);
    }

    public String flushAll() {
        // FLUSHALL removes every key in every database on the server, not only keys this client
        // wrote.
        return execute(Jedis::flushAll);
    }
}
