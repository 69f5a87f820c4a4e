/*
 * Callback that runs work on a given Jedis connection and returns nothing.
 */
package com.ralvalor.pki.cache.action;

import redis.clients.jedis.Jedis;

public interface JedisActionNoResult {

    void action(Jedis jedis);
}
