/*
 * Builds the RA's file locations from the config.path property. Spring creates the component and
 * injects the property through setConfPath, which writes every static path field from that one
 * root. Until that call runs, every path except BATCH_REGISTER_FILE_PATH is null, so static
 * readers depend on the bean having been created first.
 */
package com.ralvalor.pki.ra.core.constant;

import org.springframework.beans.factory.annotation.Value;
import org.springframework.stereotype.Component;

@Component
public class PathConstants {
    private static String GLOBAL_CONF_ROOT;
    public static String GLOBAL_CONF_FILE_PATH;
    //注意这里的是resource目录下
    public static String BATCH_REGISTER_FILE_PATH=  Thread.currentThread().getContextClassLoader().getResource("").getPath();
    public static String BATCH_REGISTER_ERROR_FILE_PATH;
    //ca服务证书
    public static String CA_SERVICE_CERT_FILE_PATH;
    //超级证书链的证书
    public static String SUPER_CA_CERTS_FILE_PATH;
    //ra服务证书
    public static String RA_SERVICE_CERT_FILE_PATH;
    //ca服务信任证书
    public static String CA_TRUST_SERVICE_CERT_FILE_PATH;

    /**
     * 软算法容器存储根目录
     */
    public static String SOFT_ALG_FOLDER_PATH;
    /**
     * 软算法容器临时目录，用于安全密钥导入
     */
    public static String SOFT_ALG_FOLDER_PATH_TEMP;

    /**
     * 用户证书keystore文件存放根目录
     */
    public static String USER_CERT_KEYSTORE_FILE_PATH;

    public static String DEFAULT_CONTAINER_PATH;

    @Value("${config.path}")
    public void setConfPath(String confPath) {
        // Paths are joined by plain concatenation, so config.path must end with a separator. For
        // example, conf/ gives conf/config.json, while conf gives confconfig.json.
        GLOBAL_CONF_ROOT = confPath;
        GLOBAL_CONF_FILE_PATH = GLOBAL_CONF_ROOT + "config.json";
        BATCH_REGISTER_ERROR_FILE_PATH = GLOBAL_CONF_ROOT + "batchUserError/";
        CA_SERVICE_CERT_FILE_PATH = GLOBAL_CONF_ROOT + "caCert.cer";
        SUPER_CA_CERTS_FILE_PATH = GLOBAL_CONF_ROOT + "caCerts/";
        RA_SERVICE_CERT_FILE_PATH = GLOBAL_CONF_ROOT + "raServiceCert.cer";
        CA_TRUST_SERVICE_CERT_FILE_PATH = GLOBAL_CONF_ROOT + "trustCert.p7b";
        SOFT_ALG_FOLDER_PATH = GLOBAL_CONF_ROOT + "softAlgFolder/";
        // Built from SOFT_ALG_FOLDER_PATH, so it must stay after the line that sets that field.
        // Placed earlier, on the first call it would read null and give nulltemp/.
        SOFT_ALG_FOLDER_PATH_TEMP = SOFT_ALG_FOLDER_PATH + "temp/";
        USER_CERT_KEYSTORE_FILE_PATH = GLOBAL_CONF_ROOT + "user_cert/";
        DEFAULT_CONTAINER_PATH = GLOBAL_CONF_ROOT + "container.json";

    }

}
