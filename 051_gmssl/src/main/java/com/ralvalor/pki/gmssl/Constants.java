/*
 * Shared constants for protocol names, the key manager algorithm, and a local host and port.
 */
package com.ralvalor.pki.gmssl;

/**
 * @Description: 常量类
 */
class Constants {

    public static final String GMSSLv11 = "GMSSLv1.1";
    public static final String TLSv12 = "TLSv1.2";
    /**
     * The active protocol reuses GMSSLv11, so TLSv12 is unused here.
     */
    public static final String PROTOCOL = Constants.GMSSLv11;
    public static final String KEY_MANAGER_FACTORY_NAME = "PKIX";

    public static final String HOST = "localhost";
    public static final int PORT = 9020;
}
