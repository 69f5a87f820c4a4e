/*
 * Extends RedisKey with a Redis key template whose {0} is filled with an id.
 */
package com.ralvalor.pki.ca.cache.constants;

import com.ralvalor.pki.core.constants.RedisKey;

public class CaRedisKey extends RedisKey {
    public static final String INC_CRL_CERT_COUNT = "ca:incr:crl:certcount:{0}";
}
