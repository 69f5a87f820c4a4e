/*
 * Callback that runs Redis commands on a supplied Jedis connection and returns a typed result.
 */
package com.ralvalor.pki.ca.cache.action;

import redis.clients.jedis.Jedis;

public interface JedisAction<T> {
    T action(Jedis jedis);
}
