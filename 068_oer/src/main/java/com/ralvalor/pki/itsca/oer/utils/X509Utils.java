/*
 * Delegates key pair generation and key conversion to the GMSSL utility classes. Each method
 * passes its arguments straight through. SM2 keys are built from byte arrays or from a compressed
 * x coordinate, and NIST P-256 keys from BigInteger coordinates and scalars. Every curve is fixed
 * by the chosen method, never by a parameter.
 */
package com.ralvalor.pki.itsca.oer.utils;

import com.ralvalor.pki.gmssl.core.utils.GMSSLECUtils;
import com.ralvalor.pki.gmssl.core.utils.GMSSLX509Utils;

import java.io.IOException;
import java.math.BigInteger;
import java.security.InvalidAlgorithmParameterException;
import java.security.KeyPair;
import java.security.NoSuchAlgorithmException;
import java.security.NoSuchProviderException;
import java.security.PrivateKey;
import java.security.PublicKey;

import org.bouncycastle.crypto.params.AsymmetricKeyParameter;

/**
 * 密钥生成与转换，SM2 之外另支持 NIST P-256
 */
public class X509Utils {

    public static KeyPair generateSM2KeyPair() throws NoSuchProviderException, NoSuchAlgorithmException, InvalidAlgorithmParameterException {
        return GMSSLX509Utils.generateSM2KeyPair();
    }

    public static AsymmetricKeyParameter convertECPublicKeyParameters(PublicKey publicKey) throws IOException {
        return GMSSLX509Utils.convertECPublicKeyParameters(publicKey);
    }

    public static AsymmetricKeyParameter convertECPrivateKeyKeyParameters(PrivateKey privateKey) throws IOException {
        return GMSSLX509Utils.convertECPrivateKeyKeyParameters(privateKey);
    }

    /**
     * 由 x 和 y 的奇偶还原 SM2 公钥
     */
    public static PublicKey decodePoint(boolean isOdd, byte[] x) throws Exception {
        // A SEC 1 compressed point is rebuilt from x alone on the SM2 curve. Prefix 0x03 selects
        // the root with odd y, and 0x02 selects the root with even y.
        return GMSSLECUtils.convertPublicKey(isOdd ? 0x03 : 0x02, x, GMSSLECUtils.SM2p256);
    }

    /**
     * x and y are the raw affine coordinates; the conversion itself happens in GMSSLX509Utils.
     */
    public static PublicKey convertSM2PublicKey(byte[] x, byte[] y) throws Exception {
        return GMSSLX509Utils.convertSM2PublicKey(x, y);
    }

    public static PrivateKey convertSM2PrivateKey(BigInteger d) throws Exception {
        return GMSSLX509Utils.convertSM2PrivateKey(d);
    }

    /**
     * The curve is fixed to NIST P-256. The SM2 counterparts take byte arrays for the coordinates.
     */
    public static PublicKey convertNISTPPublicKey(BigInteger x, BigInteger y) throws Exception {
        return GMSSLECUtils.convertPublicKey(x, y, GMSSLECUtils.NISTp256);
    }

    /**
     * d is the private scalar; the NIST P-256 parameters come from GMSSLECUtils.
     */
    public static PrivateKey convertNISTPPrivateKey(BigInteger d) throws Exception {
        return GMSSLECUtils.convertPrivateKey(d, GMSSLECUtils.NISTp256);
    }
}
