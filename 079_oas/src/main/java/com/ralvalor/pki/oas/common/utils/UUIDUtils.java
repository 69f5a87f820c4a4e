/*
 * Builds identifiers from random UUIDs with the hyphens removed.
 */
package com.ralvalor.pki.oas.common.utils;

import java.util.UUID;

public class UUIDUtils {

    /**
     * 32位十六进制随机串，用作 client_id
     */
    public static String generate() {
        return UUID.randomUUID().toString().replace("-", "");
    }
}
