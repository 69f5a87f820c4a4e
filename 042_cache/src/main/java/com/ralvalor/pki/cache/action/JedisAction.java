/*
 * Callback that runs work on a given Jedis connection and returns a T.
 */
package com.ralvalor.pki.cache.action;

import redis.clients.jedis.Jedis;

public interface JedisAction<T> {
    T action(Jedis jedis);
}
