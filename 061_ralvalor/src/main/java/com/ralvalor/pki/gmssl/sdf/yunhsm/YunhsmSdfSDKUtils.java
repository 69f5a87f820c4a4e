/*
 * Wraps the SdfApi calls that open a cryptographic device, initialize it, and open and close
 * sessions, and converts key objects into the SdfApi bean types. Each wrapper passes the native
 * return code to checkRet, which logs and throws SdfSDKException on any nonzero code, so callers
 * can chain steps without checking codes. Device and session handles travel as one-element long
 * arrays that the open calls fill and later calls read at index 0. testConnection and
 * checkPrivateKeyAccess run the whole open, initialize, session and close sequence against a
 * config path chosen by HSM type.
 */
package com.ralvalor.pki.gmssl.sdf.yunhsm;

import com.ralvalor.hsm.api.SdfApi;
import com.ralvalor.hsm.api.bean.DeviceInfo;
import com.ralvalor.hsm.api.bean.EccPrivateKey;
import com.ralvalor.hsm.api.bean.EccPublicKey;
import com.ralvalor.hsm.api.bean.RsaPublicKey;
import com.ralvalor.pki.gmssl.core.utils.GMSSLByteArrayUtils;
import com.ralvalor.pki.gmssl.sdf.SdfSDKException;
import com.ralvalor.pki.gmssl.sdf.bean.SdfApiCode;
import com.ralvalor.pki.gmssl.sdf.bean.SdfECCPublicKey;
import com.ralvalor.pki.gmssl.sdf.bean.SdfRSAPublicKey;
import com.ralvalor.pki.gmssl.sdf.yunhsm.pool.HsmType;
import com.ralvalor.pki.gmssl.sdf.yunhsm.pool.HsmUtils;

import java.security.PrivateKey;
import java.security.interfaces.ECPrivateKey;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * @define 硬加密api操作工具类
 */
public class YunhsmSdfSDKUtils {

    private static Logger logger = LoggerFactory.getLogger(YunhsmSdfSDKUtils.class);

    /**
     * 获取硬加密加密机配置文件的路径
     * 优先获取YUNHSMSDK_CONF环境变量，使用系统默认安装路径作为默认值
     *
     * @return : 硬加密加密机配置文件的路径
     */
    public static String getConfigPath() {
        // Any non-null value of the environment variable is returned as is, and the file is not
        // checked for existence.
        String cfgPath = System.getenv("YUNHSMSDK_CONF");

        if (cfgPath != null) {
            return cfgPath;
        } else {
            logger.debug("getenv(\"YUNHSMSDK_CONF\") return null, please set this env variable");
            // os.name must equal "Linux" exactly, while any Windows version matches by prefix.
            // Every other OS gets an empty string.
            String os = System.getProperty("os.name");
            if ("Linux".equals(os)) {
                return "/usr/local/yunhsmsdk/conf/yunhsmsdk.conf";
            } else if (os.startsWith("Windows")) {
                return "C:\\Program Files\\yunhsmsdk\\conf\\yunhsmsdk.conf";
            }
            return "";
        }
    }

    /**
     * 测试密码机连接
     *
     * @param configPath -配置路径(默认null,则使用环境变量)
     * @throws SdfSDKException
     */
    public static void testConnection(String configPath) throws SdfSDKException {
        // Defaults to the own-device path, which opens the device without a path.
        testConnection(configPath, false);
    }

    /**
     * 测试密码机连接
     *
     * @param configPath -配置路径
     * @param is3rdParty -是否是第三方密码机
     * @throws SdfSDKException
     */
    public static void testConnection(String configPath, boolean is3rdParty) throws SdfSDKException {
        if (configPath == null) {
            configPath = getConfigPath();
        }

        // One-element arrays act as out-parameters: openDevice and openSession write the new
        // handle into index 0.
        long[] dev = {0};
        long[] ses = {0};

        SdfApi sdfApi = new SdfApi();
        // The setters change HsmUtils' global type and load a native library, so this choice also
        // affects later pool and checkPrivateKeyAccess calls in the same JVM.
        if (is3rdParty) {
            HsmUtils.setHsmType();
            openDeviceWithPath(sdfApi, configPath, dev);
        } else {
            HsmUtils.setXDJAHsmType();
            openDevice(sdfApi, dev);
        }

        // Fixed order: initialize, open session, query device info, close session, close device.
        // Any step that fails throws SdfSDKException; an opened session and the device are still
        // closed.
        try {
            initialize(sdfApi, dev, configPath);
            openSession(sdfApi, dev, ses);
            try {
                getDeviceInfo(sdfApi, dev, ses);
            } finally {
                closeSession(sdfApi, dev, ses);
            }
        } finally {
            closeDevice(sdfApi, dev);
        }
    }


    /**
     * 验证私钥访问控制权限
     *
     * @param index    密钥索引号
     * @param password 访问私钥的密码
     * @return 是否拥有私钥访问权限
     */
    public static boolean checkPrivateKeyAccess(int index, String password) {

        // Uses whatever type HsmUtils last recorded, which is XDJA_HSM if no setter has run.
        SdfApi sdfApi = new SdfApi();

        HsmType hsmType = HsmUtils.getHsmType();

        String configPath = getConfigPath(hsmType);

        try {
            long[] dev = {0};
            long[] ses = {0};

            // Only HSM opens by path. XDJA_HSM and any other value open without a path.
            switch (hsmType) {
                case HSM:
                    openDeviceWithPath(sdfApi, configPath, dev);
                    break;
                case XDJA_HSM:
                default:
                    openDevice(sdfApi, dev);
                    break;
            }

            // A failure here or in opening reaches the outer catch, is logged, and yields false.
            initialize(sdfApi, dev, configPath);
            openSession(sdfApi, dev, ses);
            try {
                // Uses the platform default charset. A null password throws inside this try and
                // yields false.
                byte[] passwordBytes = password.getBytes();
                int ret = sdfApi.getPrivateKeyAccessRight(ses[0], index, passwordBytes, passwordBytes.length);
                // A nonzero code is logged by checkRet and thrown. The inner catch turns it into
                // false. A close that fails in the finally block reaches the outer catch, so true
                // needs the access call and both closes to succeed.
                checkRet("getPrivateKeyAccessRight", ret, dev[0], ses[0]);
            } catch (Exception e) {
                return false;
            } finally {
                closeSession(sdfApi, dev, ses);
                closeDevice(sdfApi, dev);
            }
        } catch (Exception e) {
            logger.error("getPrivateKeyAccessError", e);
            return false;
        }
        return true;
    }

    /**
     * For HSM, e.g. catalina.home "/opt/tomcat" gives
     * "/opt/tomcat/conf/hsm/conf/etc/xdsdfjni.json". A null catalina.home, or one containing
     * "Temp", uses the fixed home directory instead. A null hsmType makes the switch throw
     * NullPointerException.
     */
    public static String getConfigPath(HsmType hsmType) {
        String confPath;
        switch (hsmType) {
            case XDJA_HSM:
            default:
                confPath = getConfigPath();
                break;
            case HSM:
                String tomcatPath = System.getProperty("catalina.home");
                if (null == tomcatPath || tomcatPath.contains("Temp")) {
                    tomcatPath = "/home/hsmuser/aliyun";
                }
                confPath = tomcatPath + "/conf/hsm/conf/etc/xdsdfjni.json";
                break;
        }
        return confPath;
    }

    /**
     * 0 is the only success code. For example, ret 16777217 is logged with HEX=1000001 plus the
     * SdfApiCode text, and then thrown with the method name.
     */
    public static void checkRet(String method, int ret, long dev, long ses) throws SdfSDKException {
        if (ret != 0) {
            logger.error("{} error! dev = {} session = {} ret = {} HEX={}:{}",
                    method, dev, ses, ret, Integer.toHexString(ret), SdfApiCode.apiCodeToString(ret));
            throw new SdfSDKException(method, ret);
        }
    }

    public static void openDevice(SdfApi sdfApi, long[] dev) throws SdfSDKException {
        int ret = sdfApi.openDevice(dev);
        // No session exists yet, so 0 is logged in its place.
        checkRet("openDevice", ret, dev[0], 0);
    }

    public static void openDeviceWithPath(SdfApi sdfApi, String path, long[] dev) throws SdfSDKException {
        int ret = sdfApi.openDeviceWithPath(path, dev);
        // The path is put into the method label, so it shows up in both the log and the exception.
        checkRet("openDevice with path  " + path, ret, dev[0], 0);
    }

    public static void initialize(SdfApi sdfApi, long[] dev, String configPath) throws SdfSDKException {
        // configPath must be non-null. It is passed as bytes in the platform default charset.
        int ret = sdfApi.initialize(dev[0], configPath.getBytes());
        checkRet("initialize", ret, dev[0], 0);
    }

    public static void openSession(SdfApi sdfApi, long[] dev, long[] ses) throws SdfSDKException {
        int ret = sdfApi.openSession(dev[0], ses);
        checkRet("openSession", ret, dev[0], ses[0]);
    }

    public static void closeSession(SdfApi sdfApi, long[] dev, long[] ses) throws SdfSDKException {
        // Only ses[0] is sent to the device. dev[0] is used only for logging.
        int ret = sdfApi.closeSession(ses[0]);
        checkRet("closeSession", ret, dev[0], ses[0]);
    }

    public static void closeDevice(SdfApi sdfApi, long[] dev) throws SdfSDKException {
        int ret = sdfApi.closeDevice(dev[0]);
        checkRet("closeDevice", ret, dev[0], 0);
    }

    /**
     * testConnection ignores the returned text and uses this call only as a check that the session
     * works.
     */
    public static String getDeviceInfo(SdfApi sdfApi, long[] dev, long[] ses) throws SdfSDKException {
        DeviceInfo deviceInfo = new DeviceInfo();
        int ret = sdfApi.getDeviceInfo(ses[0], deviceInfo);
        checkRet("getDeviceInfo", ret, dev[0], ses[0]);
        return deviceInfo.toString();
    }

    public static EccPublicKey generateEccPublicKey(Logger logger, SdfECCPublicKey key) {
        return generateEccPublicKey(logger, key.getX(), key.getY());
    }

    /**
     * Both coordinates go through changeByteArrayLength with length 64, and the bit length is
     * fixed at 256.
     */
    public static EccPublicKey generateEccPublicKey(Logger logger, byte[] x, byte[] y) {
        EccPublicKey pucPublicKey = new EccPublicKey(
                256, GMSSLByteArrayUtils.changeByteArrayLength(x, 64), GMSSLByteArrayUtils.changeByteArrayLength(y, 64));
        return pucPublicKey;
    }

    /**
     * Any key that is not an ECPrivateKey throws ClassCastException. BigInteger.toByteArray may
     * give 33 bytes with a leading sign byte, or fewer than 32 when the high bytes are zero.
     */
    public static EccPrivateKey generateEccPrivateKey(Logger logger, PrivateKey key) {
        ECPrivateKey ecPrivateKey = (ECPrivateKey) key;
        return generateEccPrivateKey(logger, ecPrivateKey.getS().toByteArray());
    }

    public static EccPrivateKey generateEccPrivateKey(Logger logger, byte[] k) {
        logger.info("generateEccPrivateKey");
        EccPrivateKey pucPrivateKey = new EccPrivateKey(256, GMSSLByteArrayUtils.fillByteArrayWithZeroInHead(k));
        return pucPrivateKey;
    }

    /**
     * Modulus and exponent each go through fillByteArrayWithZeroInHead with length 512. The bit
     * count from the key is passed on unchanged.
     */
    public static RsaPublicKey generateRsaPublicKey(Logger logger, SdfRSAPublicKey key) {
        byte[] m = GMSSLByteArrayUtils.fillByteArrayWithZeroInHead(key.getM(), 512);
        byte[] e = GMSSLByteArrayUtils.fillByteArrayWithZeroInHead(key.getE(), 512);
        return generateRsaPublicKey(logger, key.getBits(), m, e);
    }

    public static RsaPublicKey generateRsaPublicKey(Logger logger, int bits, byte[] m, byte[] e) {
        return new RsaPublicKey(bits, m, e);
    }
}
