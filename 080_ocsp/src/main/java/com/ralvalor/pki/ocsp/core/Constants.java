/*
 * Holds process-wide OCSP settings and shared state as static fields: the crypto device choice,
 * key index and password, the file names of the CA chain, signing certificate and signing key, the
 * loaded signing certificate and key pair, cache and response options, the JCA provider name, and
 * status and type codes for certificate issue notices. The non-final fields can be reassigned at
 * runtime by any code, with no synchronization. OCSP_SIGN_CERT, SIGN_CERT_KEYPAIR and ISSUERCERT
 * start as null and stay null until something assigns them.
 */
package com.ralvalor.pki.ocsp.core;

import java.security.KeyPair;
import java.security.cert.X509Certificate;
import java.util.List;

/**
 * @Description ocsp常量类
 */
public class Constants {

	/**
	 * 系统平台常量
	 */
	//加密设备类型(1.加密机 2.国密软算法)
	public static int CRYPT_DEVICE_TYPE = 1;
	//证书索引
	public static int PRIVATE_KEY_INDEX = 0;
	//证书密码
	public static String PRIVATE_KEY_PASSWORD;

	public static final String CA_CERT_CHAIN= "ca.p7b";
	//本地签名证书文件名称
	public static final String OCSP_SIGN_CERT_NAME = "sign.p7b";
	//PKIXISSUE通知过来的CA证书文件名称
	public static final String CA_CERT_LIST = "tempCa.p7b";
	//签名证书对象
	public static X509Certificate OCSP_SIGN_CERT = null;
	//签名证书私钥文件名称
	public static final String PRIVATE_KEY_NAME = "sign.key";
	//签名证书KeyPair
	public static KeyPair SIGN_CERT_KEYPAIR = null;
	//是否启用redis缓存
	public static boolean IS_REDIS_CACHE = false;
	//启用数据库维护最新状态（默认使用）
	public final static int USE_DB_STORE = 1;
	//启用redis做撤销计算（默认不使用）
	public final static int USE_REDIS_STORE = 2;

	//响应消息是否需要签名
	public static int RESPONSE_RESPONSER_TYPE = 2;
	//响应者ID类型, 1 - ResponseID是基于ASN.1规则编码的Name类型
	public static int RESPONSE_RESPONSER_ID = 1;
	//数据库类型

	public static int SYSTEM_DATABASE_TYPE = 1;

	/**
	 * Provider name for JCA lookups; CertUtils registers BouncyCastle in its static block, and
	 * CalcIssuerIdHashUtil passes this name to MessageDigest.getInstance.
	 */
	public static final String PROVIDER = "BC";

	public static final int RADIX_HEX = 16;

	/**
	 * 证书制作状态
	 */
	//00-成功
	public static final  int PKIXISSUE_STATUS_SUCCESS = 0;
	//01-失败
	public static final  int PKIXISSUE_STATUS_FAIL = 1;

	/**
	 * 证书同步状态
	 */
	//1成功
	public  static final int PKIXISSUE_UPDATE_SUCCESS = 1;
	//0失败
	public  static final int PKIXISSUE_UPDATE_FAIL = 0;

	/**
	 * 合作证书类型
	 */
	public static final  int PKIXISSUE_TYPE_ROOTCERT = 0;
	/**
	 * 证书制作类型
	 * 04 – 证书状态更新
	 */
	public static final  int PKIXISSUE_TYPE_CERTSTATUS = 4;

	/**
	 * Issuer certificate list, shared by all readers; it is null until assigned, so readers have
	 * to handle null.
	 */
	public static List<X509Certificate> ISSUERCERT = null;
}
