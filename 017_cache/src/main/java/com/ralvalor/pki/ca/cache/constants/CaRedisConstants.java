/*
 * Adds nothing to RedisConstants; its inherited constants become reachable through this class.
 */
package com.ralvalor.pki.ca.cache.constants;

import com.ralvalor.pki.core.constants.RedisConstants;

public class CaRedisConstants extends RedisConstants {

}
