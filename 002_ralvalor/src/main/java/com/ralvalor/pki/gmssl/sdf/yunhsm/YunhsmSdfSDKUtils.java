/*
 * Thin helpers around the native SdfApi device calls: they pick the device config path, open and
 * initialize the device, open and close sessions, turn nonzero return codes into exceptions, and
 * convert key beans into the API's key types. testConnection shows the call order the device
 * needs: openDevice, initialize, openSession, work, closeSession, closeDevice. Handles travel as
 * one-element long arrays that the native calls fill in.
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

import java.security.PrivateKey;
import java.security.interfaces.ECPrivateKey;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class YunhsmSdfSDKUtils {

    private static Logger logger = LoggerFactory.getLogger(YunhsmSdfSDKUtils.class);

    public static String getConfigPath() {
        // The environment variable wins over the per-OS defaults below.
        String cfgPath = System.getenv("YUNHSMSDK_CONF");
        if (cfgPath != null) {
            return cfgPath;
        }
        logger.debug("getenv(\"YUNHSMSDK_CONF\") return null, please set this env variable");
        String os = System.getProperty("os.name");
        if ("Linux".equals(os)) {
            return "/usr/local/yunhsmsdk/conf/yunhsmsdk.conf";
        } else if (os.startsWith("Windows")) {
            return "C:\\Program Files\\yunhsmsdk\\conf\\yunhsmsdk.conf";
        } else {
            // Other systems get an empty path, which initialize then passes on as zero bytes.
            return "";
        }
    }

    /**
     * A null configPath falls back to getConfigPath.
     */
    public static void testConnection(String configPath) throws SdfSDKException {
        if (configPath == null) {
            configPath = getConfigPath();
        }
        // Out-parameters: openDevice and openSession write the handle into index 0.
        long[] dev = new long[]{0};
        long[] ses = new long[]{0};
        SdfApi sdfApi = new SdfApi();
        openDevice(sdfApi, dev);
        // The nested finally blocks close the session before the device, and close the device even
        // when initialize or openSession fails. A failing close throws from its finally block and
        // replaces any earlier exception.
        try {
            initialize(sdfApi, dev, configPath);
            openSession(sdfApi, dev, ses);
            try {
                // The returned text is dropped; only the success of the call proves the
                // connection.
                getDeviceInfo(sdfApi, dev, ses);
            } finally {
                closeSession(sdfApi, dev, ses);
            }
        } finally {
            closeDevice(sdfApi, dev);
        }
    }

    public static void checkRet(String method, int ret, long dev, long ses)
            throws SdfSDKException {
        // Zero means success; any other code is logged in decimal, hex and text form, then thrown
        // with the method name.
        if (ret != 0) {
            logger.error("{} error! dev = {} session = {} " +
                            "ret = {} HEX={}:{}",
                    method, dev, ses,
                    ret,
                    Integer.toHexString(ret),
                    SdfApiCode.apiCodeToString(ret));
            throw new SdfSDKException(method, ret);
        }
    }

    //打开设备，获取设备句柄
    public static void openDevice(SdfApi sdfApi, long[] dev) throws SdfSDKException {
        int ret = sdfApi.openDevice(dev);
        YunhsmSdfSDKUtils.checkRet("openDevice", ret, dev[0], 0);
    }

    //设备初始化
    public static void initialize(SdfApi sdfApi, long[] dev, String configPath) throws SdfSDKException {
        // getBytes() encodes the path in the platform default charset.
        int ret = sdfApi.initialize(dev[0], configPath.getBytes());
        YunhsmSdfSDKUtils.checkRet("initialize", ret, dev[0], 0);
    }

    //获取会话句柄
    public static void openSession(SdfApi sdfApi, long[] dev, long[] ses) throws SdfSDKException {
        int ret = sdfApi.openSession(dev[0], ses);
        YunhsmSdfSDKUtils.checkRet("openSession", ret, dev[0], ses[0]);
    }

    //关闭会话
    public static void closeSession(SdfApi sdfApi, long[] dev, long[] ses) throws SdfSDKException {
        // The native call takes only the session handle; dev is passed on just for the log line.
        int ret = sdfApi.closeSession(ses[0]);
        YunhsmSdfSDKUtils.checkRet("closeSession", ret, dev[0], ses[0]);
    }

    //关闭设备
    public static void closeDevice(SdfApi sdfApi, long[] dev) throws SdfSDKException {
        int ret = sdfApi.closeDevice(dev[0]);
        YunhsmSdfSDKUtils.checkRet("closeDevice", ret, dev[0], 0);
    }

    //获取设备信息
    public static String getDeviceInfo(SdfApi sdfApi, long[] dev, long[] ses) throws SdfSDKException {
        //设备信息
        DeviceInfo deviceInfo = new DeviceInfo();
        int ret = sdfApi.getDeviceInfo(ses[0], deviceInfo);
        YunhsmSdfSDKUtils.checkRet("getDeviceInfo", ret, dev[0], ses[0]);
        return deviceInfo.toString();
    }

    public static EccPublicKey generateEccPublicKey(Logger logger, SdfECCPublicKey key) {
        return generateEccPublicKey(logger, key.getX(), key.getY());
    }

    public static EccPublicKey generateEccPublicKey(Logger logger, byte[] x, byte[] y) {
        // The key size is always given as 256, whatever the lengths of x and y, which are
        // zero-filled at the head.
        EccPublicKey pucPublicKey = new EccPublicKey(256,
                GMSSLByteArrayUtils.fillByteArrayWithZeroInHead(x),
                GMSSLByteArrayUtils.fillByteArrayWithZeroInHead(y));
        return pucPublicKey;
    }

    public static EccPrivateKey generateEccPrivateKey(Logger logger, PrivateKey key){
        // A key that is not an ECPrivateKey fails here with ClassCastException.
        ECPrivateKey ecPrivateKey = (ECPrivateKey) key;
        // BigInteger.toByteArray drops leading zero bytes, so a short scalar is filled at the head
        // in the overload below.
        return generateEccPrivateKey(logger, ecPrivateKey.getS().toByteArray());
    }

    public static EccPrivateKey generateEccPrivateKey(Logger logger, byte[] k){
        // Logs at info level on each call, but only the method name.
        logger.info("generateEccPrivateKey");
        EccPrivateKey pucPrivateKey = new EccPrivateKey(256,
                GMSSLByteArrayUtils.fillByteArrayWithZeroInHead(k));
        return pucPrivateKey;
    }

    public static RsaPublicKey generateRsaPublicKey(Logger logger, SdfRSAPublicKey key) {
        // Modulus and exponent both get 256 as the fill length, while the key's own bit count is
        // passed on unchanged.
        byte[] m = GMSSLByteArrayUtils.fillByteArrayWithZeroInHead(key.getM(), 256);
        byte[] e = GMSSLByteArrayUtils.fillByteArrayWithZeroInHead(key.getE(), 256);
        return generateRsaPublicKey(logger, key.getBits(), m, e);
    }

    public static RsaPublicKey generateRsaPublicKey(Logger logger, int bits, byte[] m, byte[] e) {
        return new RsaPublicKey(bits, m, e);
    }

}
