package com.ralvalor.pki.gmssl.core.utils;

/**
 * @project: gmssl
 * @description: 常量
 */
public class GMSSLConstants {

    /**
     * BouncyCastleProvider registers under this name, and every utility looks up the provider by
     * it.
     */
    protected static final String PROVIDER = "BC";

}
