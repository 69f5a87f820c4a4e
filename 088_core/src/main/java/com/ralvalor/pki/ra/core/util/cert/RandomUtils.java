/*
 * Generates random identifiers: a random UUID with its hyphens removed, giving 32 hex characters.
 */
package com.ralvalor.pki.ra.core.util.cert;

import java.util.UUID;

/**
 * 随机标识工具
 */
public class RandomUtils {

    /**
     * 32位无连字符的UUID
     */
    public static String getUUID() {
        return UUID.randomUUID().toString().replace("-", "");
    }
}
