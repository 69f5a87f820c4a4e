package com.ralvalor.pki.ra.cache;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

import com.ralvalor.pki.cache.RedisClient;
import com.ralvalor.pki.ra.manager.dao.CertTempDao;
import com.ralvalor.pki.ra.manager.dao.model.CertTempDO;

import java.lang.reflect.Field;
import java.util.concurrent.atomic.AtomicInteger;

import org.junit.jupiter.api.Test;

import redis.clients.jedis.JedisPool;

/**
 * 证书模板缓存：缓存期内从Redis取，过期后重新查库
 */
class CertTempCacheTest {

    /** 记录查库次数的模板DAO */
    static class CountingCertTempDao extends CertTempDao {
        /**
         * Counts each lookup, and the count is also written into the template name so a reload
         * shows in the returned data; the second load yields "模板2".
         */
        final AtomicInteger calls = new AtomicInteger();

        @Override
        public CertTempDO getCertTempInfoByTempNo(String tempNo) {
            calls.incrementAndGet();
            CertTempDO templateDO = new CertTempDO();
            templateDO.setId(7L);
            templateDO.setCaId(1L);
            templateDO.setTempNo(tempNo);
            templateDO.setTempName("模板" + calls.get());
            templateDO.setPublicKeyAlg("SM2");
            templateDO.setSignAlg("SM3withSM2");
            templateDO.setTempParas("[]");
            templateDO.setPrivateKeyLength(256);
            templateDO.setMaxValidity(365);
            templateDO.setTempStatus(2);
            templateDO.setTempType(1);
            templateDO.setCheckStrategy(1);
            templateDO.setTempBound(1);
            templateDO.setUserCA("ca-a");
            return templateDO;
        }
    }

    /**
     * Fields are found by name on CertTempCache itself, so renaming one makes the test fail with
     * NoSuchFieldException.
     */
    private static void set(Object target, String name, Object value) throws Exception {
        Field field = CertTempCache.class.getDeclaredField(name);
        field.setAccessible(true);
        field.set(target, value);
    }

    @Test
    void templateIsServedFromRedisUntilItExpires() throws Exception {
        // try-with-resources closes the pool even when an assertion fails.
        try (JedisPool pool = new JedisPool("127.0.0.1", 6379)) {
            CountingCertTempDao dao = new CountingCertTempDao();
            CertTempCache cache = new CertTempCache();
            set(cache, "redisClient", new RedisClient(pool));
            set(cache, "certTempDao", dao);
            set(cache, "templateExpireTime", 1);
            // The nanoTime suffix gives each run a fresh key, so an entry left in Redis by an
            // earlier run cannot be served.
            String tempNo = "t087-" + System.nanoTime();

            CertTempDO first = cache.getCertTempInfoByTempNo(tempNo);
            CertTempDO cached = cache.getCertTempInfoByTempNo(tempNo);
            // A single DAO call after two reads shows the second read came from Redis.
            assertEquals(1, dao.calls.get());
            assertEquals(first.getTempName(), cached.getTempName());
            assertEquals(Integer.valueOf(256), cached.getPrivateKeyLength());
            assertEquals("ca-a", cached.getUserCA());

            // With the expiry set to 1 and a 2100 ms wait, the test expects the entry to be gone,
            // so the next read loads from the DAO again.
            Thread.sleep(2100);
            assertEquals("模板2", cache.getCertTempInfoByTempNo(tempNo).getTempName());
            assertEquals(2, dao.calls.get());
        }
    }

    @Test
    void templateWithNoRowIsNull() throws Exception {
        try (JedisPool pool = new JedisPool("127.0.0.1", 6379)) {
            CertTempCache cache = new CertTempCache();
            set(cache, "redisClient", new RedisClient(pool));
            set(cache, "certTempDao", new CertTempDao() {
                @Override
                public CertTempDO getCertTempInfoByTempNo(String tempNo) {
                    return null;
                }
            });
            set(cache, "templateExpireTime", 1);
            // With no row in the DAO, the cache returns null rather than a template.
            assertNull(cache.getCertTempInfoByTempNo("t087-none-" + System.nanoTime()));
        }
    }
}
