/*
 * Integration tests that run a RedisClient built by RedisConfig against a single-node Redis server
 * on the local machine, using the small pool and timeouts set in the test properties. Each test
 * writes only the three keys below, which share one prefix. cleanUp deletes all three after every
 * test, so no state carries from one test to the next whatever order they run in.
 */
package com.ralvalor.pki.cache;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.ralvalor.pki.cache.config.RedisConfig;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.test.context.TestPropertySource;
import org.springframework.test.context.junit.jupiter.SpringJUnitConfig;

/**
 * RedisConfig装配的RedisClient，连接本机Redis（单机模式），键前缀t_042_cache:
 */
@SpringJUnitConfig(RedisConfig.class)
@TestPropertySource(properties = {
        "spring.redis.type=1", "spring.redis.url=127.0.0.1:6379", "spring.redis.mastername=",
        "spring.redis.password=", "spring.redis.timeout=2000", "spring.redis.pool.min-idle=0",
        "spring.redis.pool.max-idle=2", "spring.redis.pool.max-active=4", "spring.redis.pool.max-wait=2000"})
class RedisClientTest {

    private static final String KEY = "t_042_cache:key";
    private static final String COUNTER = "t_042_cache:counter";
    private static final String LOCK = "t_042_cache:lock";

    @Autowired
    private RedisClient redisClient;

    @AfterEach
    void cleanUp() {
        // Deleting a key that does not exist does nothing, so this can run even when a test wrote
        // only some of the keys.
        redisClient.del(KEY, COUNTER, LOCK);
    }

    @Test
    void setGetIncrAndDelete() {
        assertTrue(redisClient.set(KEY, "value"));
        assertEquals("value", redisClient.get(KEY));
        assertTrue(redisClient.exists(KEY));

        // INCR on a missing key starts from zero, so the first call returns 1 and the second
        // returns 2.
        assertEquals(1L, redisClient.incr(COUNTER));
        assertEquals(2L, redisClient.incr(COUNTER));

        // The count is 2 because both keys exist at this point; LOCK is never written in this
        // test.
        assertEquals(Long.valueOf(2), redisClient.del(KEY, COUNTER));
        assertNull(redisClient.get(KEY));
    }

    @Test
    void lockIsExclusiveUntilReleased() {
        assertTrue(redisClient.lock(LOCK, "1", 10));
        // A second owner cannot take the lock while the first holds it, and the stored value stays
        // "1".
        assertFalse(redisClient.lock(LOCK, "2", 10));
        assertEquals("1", redisClient.get(LOCK));

        redisClient.releaseLock(LOCK);
        assertTrue(redisClient.lock(LOCK, "2", 10));
    }

    @Test
    void setWithExpireTimeExpires() throws InterruptedException {
        assertTrue(redisClient.set(KEY, "value", 1));
        assertEquals("value", redisClient.get(KEY));
        // The assertion below holds only if the expiry of 1 given to set has passed within this
        // 1.5-second sleep.
        Thread.sleep(1500);
        assertNull(redisClient.get(KEY));
    }
}
