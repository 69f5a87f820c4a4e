/*
 * Keeps the chosen HSM type and its config paths as static state shared by the utilities and the
 * pool. Each setter loads the native library for the current OS, records the type through a
 * private constructor that writes the static field, and sets init. getConfigPath maps the recorded
 * type to its path. The type stays XDJA_HSM until a setter runs.
 */
package com.ralvalor.pki.gmssl.sdf.yunhsm.pool;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class HsmUtils {

    private static Logger logger = LoggerFactory.getLogger(HsmUtils.class);

    /**
     * 密码机类型
     */
    private static HsmType HSM_TYPE = HsmType.XDJA_HSM;
    /**
     * 密码机配置路径
     */
    private static String HSM_CONFIG_PATH = "/usr/local/xdsdfjni/etc/xdsdfjni.json";
    /**
     * 自有密码机配置路径
     */
    private static String XDJA_CONFIG_PATH = "/usr/local/yunhsmsdk/conf/yunhsmsdk.conf";

    private static boolean init = false;

    private HsmUtils(HsmType hsmType) {
        HSM_TYPE = hsmType;
    }


    public static void setXDJAHsmType() {
        String os = System.getProperty("os.name");
        // No library is loaded on other OSes. A library that cannot be found throws
        // UnsatisfiedLinkError before the type is changed.
        if (os.equals("Linux")) {
            System.loadLibrary("yunhsmsdf");
        }
        if (os.startsWith("Windows")) {
            System.loadLibrary("libyunhsmsdf");
        }
        new HsmUtils(HsmType.XDJA_HSM);
        init = true;
        logger.debug("设置示例科技密码机类型成功");
    }

    public static void setHsmType() {
        String os = System.getProperty("os.name");
        // The third-party library is loaded only on Linux, but the type is recorded on every OS.
        if (os.equals("Linux")) {
            System.loadLibrary("xdsdfjni");
        }
        new HsmUtils(HsmType.HSM);
        init = true;
        logger.debug("设置第三方密码机类型成功");
    }


    public static HsmType getHsmType() {
        return HSM_TYPE;
    }

    /**
     * Changes only the path used for HSM. The XDJA_HSM path stays fixed.
     */
    public static void resetHsmconfigPath(String path) {
        HSM_CONFIG_PATH = path;
    }

    public static String getConfigPath() {
        String configPath;
        switch (HSM_TYPE) {
            case XDJA_HSM:
            default:
                configPath = XDJA_CONFIG_PATH;
                break;
            case HSM:
                configPath = HSM_CONFIG_PATH;
                break;
        }
        return configPath;
    }

    public static boolean isInit() {
        return init;
    }
}
