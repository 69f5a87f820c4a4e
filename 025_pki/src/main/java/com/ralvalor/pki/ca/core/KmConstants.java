/*
 * Holds fixed values for KM key material: relative file paths for the private keys, public keys
 * and p7b certificates of the app-sign, SSL and KM server identities, plus integer vendor codes.
 * Nothing is computed here; callers read the public fields directly.
 */
package com.ralvalor.pki.ca.core;

public class KmConstants {

    /**
     * KM 密钥及证书文件路径
     */
    public static final String KM_APP_SIGN_PRIVATE_NAME ="km/appSignPrivate.key";

    public static final String KM_APP_SIGN_PUBLICKEY_NAME = "km/appSignPublickey.pem";

    /**
     * The tmp paths reuse the live file names inside a km/tmp subfolder, so a live path and its
     * tmp path differ only by that folder.
     */
    public static final String KM_APP_SIGN_TMP_PRIVATE_NAME = "km/tmp/appSignPrivate.key";

    public static final String KM_APP_SIGN_TMP_PUBLICKEY_NAME = "km/tmp/appSignPublickey.pem";

    public static final String KM_SSL_PRIVATE_NAME = "km/sslPrivate.key";

    public static final String KM_SSL_PUBLICKEY_NAME = "km/sslPublickey.pem";

    public static final String KM_SSL_TMP_PRIVATE_NAME = "km/tmp/sslPrivate.key";

    public static final String KM_SSL_TMP_PUBLICKEY_NAME = "km/tmp/sslPublickey.pem";

    public static final String KM_APP_SIGN_SIGN_CERT = "km/appSignCert.p7b";

    public static final String KM_APP_SIGN_ENC_CERT = "km/appEncCert.p7b";

    public static final String KM_SSL_SIGN_CERT = "km/sslSignCert.p7b";

    public static final String KM_SSL_ENC_CERT = "km/sslEncCert.p7b";

    //km服务证书路径名称
    public static final String KM_SERVER_SIGN_CERT = "km/kmServerSignCert.p7b";

    public static final String KM_SERVER_ENC_CERT = "km/kmServerEncCert.p7b";

    public static final String KM_SSL_CA_CERT_CHAIN = "km/sslCaCertChain.p7b";

    /**
     * KM 密码机厂商类型
     */
    public static final Integer KM_MANUFACTURER_TYPE_SWXA = 1;
    public static final Integer KM_MANUFACTURER_TYPE_XDJA = 2;
    /**
     * The unknown type is null, not a number, so compare it with Objects.equals or a null check;
     * unboxing it to int throws NullPointerException.
     */
    public static final Integer KM_MANUFACTURER_TYPE_UNKNOWN = null;
}
