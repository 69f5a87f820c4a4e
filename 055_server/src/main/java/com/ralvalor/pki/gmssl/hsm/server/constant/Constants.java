/*
 * Holds the shared keystore directory, file base names, password and alias patterns used by the
 * init step, the controller and KeyStoreRunner. PATH is read from the hsm.path system property
 * once, when the class loads.
 */
package com.ralvalor.pki.gmssl.hsm.server.constant;

import com.ralvalor.pki.gmssl.crypto.init.GMSSLHSMConstants;

public class Constants {
	// 密钥目录，系统属性 hsm.path
	public final static String PATH = System.getProperty("hsm.path", "/home/appuser/conf/ccsa/hsm");
	public final static String ROOT_KEY_STORE_NAME = "trust";
	public final static String SERVER_KEY_STORE_NAME = "server";
	public final static String CLIENT_KEY_STORE_NAME = "client";
	public final static String KEY_STORE_NAME = "key";
	// 与客户端（GMSSLHsmKeyStoreUtils、GMSSLHSMInit）读取密钥库所用口令一致
	public final static String PWD = GMSSLHSMConstants.KEYSTORE_PASSWORD;
	
	public final static String SM2_PREFIX = "sm2";
	public final static String RSA_PREFIX = "rsa";
	public final static String SYM_PREFIX = "sym";
	
	/**
	 * MessageFormat fills {0} with a 1-based index, so index 3 gives asym_sign_3 and asym_enc_3.
	 */
	public final static String ASYMMETRIC_SIGN_ALIAS = "asym_sign_{0}";
	public final static String ASYMMETRIC_ENC_ALIAS = "asym_enc_{0}";
	public final static String SYMMETRIC_ALIAS = "sym_{0}";
}
