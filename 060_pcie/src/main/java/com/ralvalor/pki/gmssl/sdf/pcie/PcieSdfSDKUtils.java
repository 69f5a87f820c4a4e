/*
 * Turns Java and SDF bean key objects into the key structures the PCIe SDFAPI takes, and wraps the
 * SDFAPI device, session and device-info calls. Each wrapper passes its result through checkRet,
 * which turns any nonzero return code into an SdfSDKException. Device and session handles travel
 * as one-element long arrays so SDFAPI can write a new handle into index 0 for later calls to
 * read. getPublicKeyFromCer loads a public key from an X.509 certificate.
 */
package com.ralvalor.pki.gmssl.sdf.pcie;

import com.ralvalor.pcie.SDFAPI;
import com.ralvalor.pcie.base.DeviceInfo;
import com.ralvalor.pcie.base.ECCPrivateKey;
import com.ralvalor.pcie.base.ECCPublicKey;
import com.ralvalor.pcie.base.RSAPrivateKey;
import com.ralvalor.pcie.base.RSAPublicKey;
import com.ralvalor.pki.gmssl.core.utils.GMSSLByteArrayUtils;
import com.ralvalor.pki.gmssl.sdf.SdfSDKException;
import com.ralvalor.pki.gmssl.sdf.bean.SdfApiCode;
import com.ralvalor.pki.gmssl.sdf.bean.SdfECCPublicKey;
import com.ralvalor.pki.gmssl.sdf.bean.SdfRSAPrivateKey;
import com.ralvalor.pki.gmssl.sdf.bean.SdfRSAPublicKey;

import java.io.FileInputStream;
import java.io.InputStream;
import java.security.PrivateKey;
import java.security.PublicKey;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;
import java.security.interfaces.ECPrivateKey;
import java.security.interfaces.ECPublicKey;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class PcieSdfSDKUtils {
    private static Logger logger = LoggerFactory.getLogger(PcieSdfSDKUtils.class);

    /**
     * Throws ClassCastException unless pubKey is an ECPublicKey; the affine X and Y of point W are
     * each converted with asUnsignedByteArray32 and handed to the byte-array overload.
     */
    public static ECCPublicKey generateEccPublicKey(Logger logger, PublicKey pubKey) {
        // 生成ECC公钥
        ECPublicKey publicKey = (ECPublicKey) pubKey;

        ECCPublicKey eccPublicKey = generateEccPublicKey(logger,
                GMSSLByteArrayUtils.asUnsignedByteArray32(publicKey.getW().getAffineX()),
                GMSSLByteArrayUtils.asUnsignedByteArray32(publicKey.getW().getAffineY()));

        return eccPublicKey;
    }

    /**
     * Logs the whole key through toString at info level before delegating its X and Y arrays.
     */
    public static ECCPublicKey generateEccPublicKey(Logger logger, SdfECCPublicKey publicKey) {
        logger.info(publicKey.toString());
        return generateEccPublicKey(logger, publicKey.getX(), publicKey.getY());
    }

    /**
     * The bit length is fixed at 256 whatever the length of xx and yy.
     */
    public static ECCPublicKey generateEccPublicKey(Logger logger, byte[] xx, byte[] yy) {
        // 生成ECC公钥
        logger.info("generateEccPublicKey");

        ECCPublicKey pucPublicKey = new ECCPublicKey(256,
                GMSSLByteArrayUtils.fillByteArrayWithZeroInFoot(xx),
                GMSSLByteArrayUtils.fillByteArrayWithZeroInFoot(yy));

        return pucPublicKey;
    }

    /**
     * Throws ClassCastException unless priKey is an ECPrivateKey; only the scalar S is used.
     */
    public static ECCPrivateKey generateEccPrivateKey(Logger logger, PrivateKey priKey) {
        // 生成ECC私钥
        ECPrivateKey privateKey = (ECPrivateKey) priKey;

        ECCPrivateKey eccPrivateKey = generateEccPrivateKey(logger,
                GMSSLByteArrayUtils.asUnsignedByteArray32(privateKey.getS()));

        return eccPrivateKey;
    }

    /**
     * As with public keys, the bit length is fixed at 256 and the logged length is that of K after
     * fillByteArrayWithZeroInFoot.
     */
    public static ECCPrivateKey generateEccPrivateKey(Logger logger, byte[] kk) {
        // 生成ECC私钥
        logger.info("generateEccPrivateKey");

        ECCPrivateKey pucPrivateKey = new ECCPrivateKey(256,
                GMSSLByteArrayUtils.fillByteArrayWithZeroInFoot(kk));
        logger.info("pucPrivateKey k length = {}", pucPrivateKey.getK().length);

        return pucPrivateKey;
    }

    /**
     * Zero is the only success code; any other value is logged in decimal, hex and as SdfApiCode
     * text, for example 255 shows as HEX=ff, and then thrown with the same code.
     */
    public static void checkRet(String message, int ret, long dev, long session)
            throws SdfSDKException {
        if (ret != 0) {
            logger.error("{} error! dev = {} session = {} ret = {} HEX={}:{}", message, dev, session,
                    ret, Integer.toHexString(ret), SdfApiCode.apiCodeToString(ret));
            throw new SdfSDKException(message, ret);
        }

        logger.info(message + " success! dev = " + dev + " session = " + session);
    }

    /**
     * dev is an output: SDFAPI writes the new device handle into dev[0], and the session is logged
     * as 0.
     */
    public static void openDevice(SDFAPI sdfApiInstance, long[] dev) throws SdfSDKException {
        int ret = sdfApiInstance.openDevice(dev);
        checkRet("openDevice", ret, dev[0], 0);
    }

    /**
     * dev[0] must hold an open device handle; the new session handle is written into ses[0].
     */
    public static void openSession(SDFAPI sdfApiInstance, long[] dev, long[] ses)
            throws SdfSDKException {
        int ret = sdfApiInstance.openSession(dev[0], ses);
        checkRet("openSession", ret, dev[0], ses[0]);
    }

    /**
     * Only ses[0] is passed to SDFAPI; dev[0] appears only in the log line.
     */
    public static void closeSession(SDFAPI sdfApiInstance, long[] dev, long[] ses)
            throws SdfSDKException {
        int ret = sdfApiInstance.closeSession(ses[0]);
        checkRet("closeSession", ret, dev[0], ses[0]);
    }

    public static void closeDevice(SDFAPI sdfApiInstance, long[] dev) throws SdfSDKException {
        int ret = sdfApiInstance.closeDevice(dev[0]);
        checkRet("closeDevice", ret, dev[0], 0);
    }

    /**
     * SDFAPI fills the empty DeviceInfo through the session in ses[0], and the caller gets its
     * toString text.
     */
    public static String getDeviceInfo(SDFAPI sdfApiInstance, long[] dev, long[] ses)
            throws SdfSDKException {
        DeviceInfo deviceInfo = new DeviceInfo();
        int ret = sdfApiInstance.getDeviceInfo(ses[0], deviceInfo);
        checkRet("getDeviceInfo", ret, dev[0], ses[0]);
        return deviceInfo.toString();
    }

    /**
     * Looks on the classpath first and falls back to a file path, so a missing file throws
     * FileNotFoundException; the BC provider must be registered or getInstance throws.
     */
    public static PublicKey getPublicKeyFromCer(String crtPath) throws Exception {
        InputStream inputStream = ClassLoader.getSystemResourceAsStream(crtPath);
        if (inputStream == null) {
            inputStream = new FileInputStream(crtPath);
        }
        try {
            CertificateFactory certFactory = CertificateFactory.getInstance("X.509", "BC");
            X509Certificate certificate = (X509Certificate) certFactory.generateCertificate(inputStream);

            return certificate.getPublicKey();
        } finally {
            // Closes the stream whether parsing succeeds or throws.
            inputStream.close();
        }
    }

    /**
     * Bits, modulus and exponent are copied across unchanged.
     */
    public static RSAPublicKey generateRsaPublicKey(SdfRSAPublicKey sdfRsaPublicKey) {
        return new RSAPublicKey(sdfRsaPublicKey.getBits(), sdfRsaPublicKey.getM(),
                sdfRsaPublicKey.getE());
    }

    /**
     * Only E is resized, to 256 through changeByteArrayLength; every other field is passed as it
     * is.
     */
    public static RSAPrivateKey generateRsaPrivateKey(SdfRSAPrivateKey sdfRsaPrivateKey) {
        return new RSAPrivateKey(sdfRsaPrivateKey.getBits(), sdfRsaPrivateKey.getM(),
                GMSSLByteArrayUtils.changeByteArrayLength(sdfRsaPrivateKey.getE(), 256),
                sdfRsaPrivateKey.getD(), sdfRsaPrivateKey.getPrime(), sdfRsaPrivateKey.getPexp(),
                sdfRsaPrivateKey.getCoef());
    }
}
