/*
 * Declares nothing itself; exposes inherited RedisConstants under an RA name.
 */
package com.ralvalor.pki.ra.core.constant;

import com.ralvalor.pki.core.constants.RedisConstants;

public class RaRedisConstants extends RedisConstants {

}
