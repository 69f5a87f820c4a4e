/*
 * Hashes a password once with Shiro's MD5 or SHA-1 hash classes and returns lowercase hex: 32
 * characters for MD5 and 40 for SHA-1.
 */
package com.ralvalor.pki.ra.security.util;

import org.apache.shiro.crypto.hash.Md5Hash;
import org.apache.shiro.crypto.hash.Sha1Hash;

public class PasswordUtils {

    public static final String encodePasswordMd5(String password) {
        return new Md5Hash(password).toHex().toLowerCase();
    }

    public static final String encodePasswordSHA1(String password) {
        return new Sha1Hash(password).toHex().toLowerCase();
    }
}
