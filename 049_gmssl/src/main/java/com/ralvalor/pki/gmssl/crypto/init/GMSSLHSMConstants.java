/*
 * Holds the fixed locations, file names, store types, protocol name and key alias patterns for the
 * HSM setup. Every configuration path is built once, when the class loads, from the catalina.home
 * system property followed by conf/gmssl-hsm/.
 */
package com.ralvalor.pki.gmssl.crypto.init;

import java.io.File;

public class GMSSLHSMConstants {

    /**
     * If catalina.home is unset, System.getProperty returns null and the path starts with the text
     * "null". With /opt/tomcat on Unix the value is /opt/tomcat/conf/gmssl-hsm/, ending in a
     * separator.
     */
    public static final String CONFIG_PATH = System.getProperty("catalina.home") + File.separator + "conf" + File.separator
            + "gmssl-hsm" + File.separator;
    public static final File CONFIG_PATH_FILE = new File(CONFIG_PATH);

    public static final String CONFIG_FILE_NAME = "hsm-server.conf";

    /**
     * CONFIG_PATH already ends with a separator, so this string holds two in a row, such as
     * .../gmssl-hsm//hsm-server.conf.
     */
    public static final String CONFIG_FILE_PATH = CONFIG_PATH + File.separator+CONFIG_FILE_NAME;

    public static final File CONFIG_FILE = new File(CONFIG_FILE_PATH);

    public static final String SIGN_FILE_NAME = "sign.pfx";

    public static final String ENC_FILE_NAME = "enc.pfx";

    public static final String TRUST_FILE_NAME = "trust.p7b";

    public static final String PKCA12_TYPE = "PKCS12";

    public static final String PKCA7_TYPE = "PKCS7";

    public static final String PROVIDER = "BC";

    public static final String KEYSTORE_PASSWORD = "<KEYSTORE_PASSWORD>";

    public static final String TRUST_KEYSTORE_PASSWORD_DEFAULT = "";

    public static final String KEYSTORE_TYPE = "BKS";

    public static final String SSL_PROTOCOL = "GMSSLv1.1";

	/**
	 * This token and the port token appear literally inside HSM_SERVER_URI, so any code that fills
	 * in the address must match these exact strings.
	 */
	public static final String HSM_SERVER_IP_HOLDER = "$IP$";

	public static final String HSM_SERVER_PORT_HOLDER = "$PORT$";

	/**
     * 密钥服务地址
     */
    public static final String HSM_SERVER_URI = "https://"+HSM_SERVER_IP_HOLDER+":"+HSM_SERVER_PORT_HOLDER+"/v1/keys";

    /**
     * hsm server key store 密钥库文件位置
     */
    public static final String HSM_KEYSTORE_PATH = CONFIG_PATH + "key.keystore";

    /**
     * Unlike CONFIG_FILE_PATH, no extra separator is added, so key.keystore sits directly under
     * CONFIG_PATH.
     */
    public static final File HSM_KEYSTORE_FILE = new File(HSM_KEYSTORE_PATH);

    /**
     * The {0} slot follows MessageFormat syntax: MessageFormat.format with argument 3 gives
     * asym_sign_3.
     */
    public static final String ASYMMETRIC_SIGN_ALIAS = "asym_sign_{0}";

    public static final String ASYMMETRIC_ENC_ALIAS = "asym_enc_{0}";

    public static final String SYMMETRIC_ALIAS = "sym_{0}";
}
