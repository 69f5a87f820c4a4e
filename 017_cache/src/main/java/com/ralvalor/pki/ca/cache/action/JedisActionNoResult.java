/*
 * Callback that runs Redis commands on a supplied Jedis connection, for work that returns no
 * value.
 */
package com.ralvalor.pki.ca.cache.action;

import redis.clients.jedis.Jedis;

public interface JedisActionNoResult {
    void action(Jedis jedis);
}
