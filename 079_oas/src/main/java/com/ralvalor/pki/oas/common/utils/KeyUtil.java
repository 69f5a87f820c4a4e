/*
 * Builds an SM2 public key from a hex string whose first 64 characters are the X coordinate and
 * whose remainder is the Y coordinate.
 */
package com.ralvalor.pki.oas.common.utils;

import com.ralvalor.pki.gmssl.core.utils.GMSSLX509Utils;

import java.security.PublicKey;

import org.bouncycastle.util.encoders.Hex;

public class KeyUtil {

    public static PublicKey getPublicKeyFromStr(String key) throws Exception {
        // 64 hex characters decode to 32 bytes, one 256-bit coordinate.
        String x = key.substring(0, 64);
        String y = key.substring(64);
        byte[] xCrood = Hex.decode(x);
        byte[] yCrood = Hex.decode(y);
        return GMSSLX509Utils.convertSM2PublicKey(xCrood, yCrood);
    }
}
