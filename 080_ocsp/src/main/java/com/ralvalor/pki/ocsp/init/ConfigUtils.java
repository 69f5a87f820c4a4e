/*
 * Reads the OCSP service's settings from a Spring Environment by fixed property keys, one static
 * getter per setting, with no state of its own. String getters return the raw property value, or
 * null when the key is absent. Numeric getters parse the value with Integer.valueOf, so an absent
 * or non-numeric value throws NumberFormatException.
 */
package com.ralvalor.pki.ocsp.init;

import org.springframework.core.env.Environment;

public class ConfigUtils {

    /**
     * 初始化环境中的配置文件路径
     */
    public static String getConfigPath(Environment env){
        return env.getProperty(CONFIG_PATH);
    }

    /**
     * 系统数字摘要算法名称
     */
    public static String getDigestAlgName(Environment env){
        return env.getProperty(DIGEST_ALGORITHM_NAME);
    }

    /**
     * 从配置文件获取密码模块
     */
    public static Integer getCryptDeviceType(Environment env) {
        // Decimal text such as "1" parses to 1, while a missing key or surrounding spaces make
        // parsing throw rather than return a default.
        return Integer.valueOf(env.getProperty(CRYPT_DEVICE_TYPE));
    }

    /**
     * 从配置信息获取私钥索引
     */
    public static Integer getPrivateKeyIndex(Environment env) {
        // The index arrives as a decimal string and follows the same parsing rules as the other
        // numeric getters.
        return Integer.valueOf(env.getProperty(PRIVATE_KEY_INDEX));
    }

    /**
     * 私钥口令
     */
    public static String getPrivatekeyPassword(Environment env) {
        return env.getProperty(PRIVATE_KEY_PASSWORD);
    }

    /**
     * 是否采用缓存方式从数据库读取的配置值
     */
    public static int getIsDbCache(Environment env) {
        // The value is parsed as an Integer and then unboxed to the int return type.
        return Integer.valueOf(env.getProperty(DB_CACHE));
    }

    /**
     *  是否采用缓存方式从数据库读取（配置值不为1时为true）
     */
    public static boolean isDbCache(Environment env) {
        // The test is inverted: db.cache=1 gives false, and any other number, such as 0 or 2,
        // gives true.
        return 1 != getIsDbCache(env);
    }

    /**
     * 获取响应者类型
     */
    public static int getResponseResponserType(Environment env) {
        return Integer.valueOf(env.getProperty(RESPONSE_RESPONSER_TYPE));
    }
    
    public static int getSystemDatabaseType(Environment env) {
        return Integer.valueOf(env.getProperty(SYSTEM_DATABASE_TYPE));
    }

    public static int getResponseResponserID(Environment env) {
        return Integer.valueOf(env.getProperty(RESPONSE_RESPONSER_ID));
    }

    /** 当采用密码机的配置属性 */
    private static final String CRYPT_DEVICE_TYPE    = "crypt.device.type";
    /**
     * These are the keys for the crypto device's private key, read by getPrivateKeyIndex and
     * getPrivatekeyPassword.
     */
    private static final String PRIVATE_KEY_INDEX    = "private.key.index";
    private static final String PRIVATE_KEY_PASSWORD = "private.key.password";

    /** 是否采用缓存方式从数据库读取 */
    private static final String DB_CACHE  = "db.cache";
    
    /** 数据库类型 */
    private static final String SYSTEM_DATABASE_TYPE = "system.database.type";
    
    /** 配置文件的路径  */
    private static final String CONFIG_PATH =  "config.path";

    /*****  配置文件properties的属性key ****/
    /** 摘要算法  */
    private static final String DIGEST_ALGORITHM_NAME = "digest.algorithm.name";
    
	/**签名摘要算法**/
    private static final String PKIXISSUE_DIGEST_ALG_NAME  = "pkixissue.digest.alg.name";
	
	//OCSP响应者类型
	private static final String RESPONSE_RESPONSER_TYPE=   "response.responser.type";
	//OCSP响应者ID
	private static final String RESPONSE_RESPONSER_ID=   "response.responser.id";

}
