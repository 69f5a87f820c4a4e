/*
 * Converts between the device library's SM2 and RSA key and signature structures and standard JCE
 * public keys and DER signatures. SM2 coordinates and the r and s values are carried as fixed
 * 32-byte unsigned big-endian arrays. RSA modulus and exponent are carried at their minimal
 * unsigned length. Conversions back to JCE keys go through this project's X509 and RSA helpers.
 */
package com.ralvalor.pki.gmssl.crypto.utils.sanc;

import com.quatetix.devicev4.gb.struct.key.IRSArefPublicKey;
import com.quatetix.devicev4.gb.struct.key.sm2.SM2refPublicKey;
import com.quatetix.devicev4.gb.struct.key.sm2.SM2refSignature;
import com.ralvalor.pki.gmssl.core.utils.GMSSLECUtils;
import com.ralvalor.pki.gmssl.core.utils.GMSSLRSAUtils;
import com.ralvalor.pki.gmssl.core.utils.GMSSLX509Utils;

import java.math.BigInteger;
import java.security.PublicKey;
import java.security.interfaces.ECPublicKey;
import java.security.interfaces.RSAPublicKey;

import org.bouncycastle.util.BigIntegers;

/**
 * 三未密码机结构与 JCE 密钥、DER 签名之间的转换
 */
public class GMSSLSancConverUtils {

    /**
     * This is the byte width of each SM2 coordinate and of r and s. A 256-bit value fills exactly
     * 32 bytes.
     */
    private static final int SM2_LENGTH = 32;

    public static PublicKey converSM2PublicKey(SM2refPublicKey sm2PublicKey) throws Exception {
        return GMSSLX509Utils.convertSM2PublicKey(sm2PublicKey.getX(), sm2PublicKey.getY());
    }

    public static SM2refPublicKey converSM2RefPublicKey(PublicKey publicKey) {
        // The cast throws ClassCastException when given a non-EC key.
        ECPublicKey ecPublicKey = (ECPublicKey) publicKey;
        // asUnsignedByteArray left-pads with zeros to 32 bytes, so an x coordinate with only 31
        // significant bytes still gives 32 bytes. It throws if a value needs more than 32 bytes.
        return new SM2refPublicKey(BigIntegers.asUnsignedByteArray(SM2_LENGTH, ecPublicKey.getW().getAffineX()),
                BigIntegers.asUnsignedByteArray(SM2_LENGTH, ecPublicKey.getW().getAffineY()));
    }

    /**
     * @return DER 编码的签名值 SEQUENCE { r, s }
     */
    public static byte[] converSM2Signature(SM2refSignature signature) throws Exception {
        return GMSSLECUtils.derEncodeSignature(signature.getR(), signature.getS());
    }

    /**
     * 非规范的 DER 签名值抛出异常
     */
    public static SM2refSignature converSM2RefSignature(byte[] signature) throws Exception {
        BigInteger[] rs = GMSSLECUtils.derDecodeSign(signature);
        // A null from the decoder means the input is not a DER SEQUENCE of two integers, and this
        // is reported as a checked Exception.
        if (rs == null) {
            throw new Exception("sm2 signature is not DER encoded");
        }
        // r and s are padded to 32 bytes each in the same way as the public key coordinates.
        return new SM2refSignature(BigIntegers.asUnsignedByteArray(SM2_LENGTH, rs[0]),
                BigIntegers.asUnsignedByteArray(SM2_LENGTH, rs[1]));
    }

    public static IRSArefPublicKey converRSARefPublicKey(PublicKey publicKey) {
        RSAPublicKey rsaPublicKey = (RSAPublicKey) publicKey;
        // The modulus bit length is passed as the key size, for example 2048. Modulus and exponent
        // lose any sign byte and are not padded, so exponent 65537 becomes the three bytes 01 00
        // 01.
        return new IRSArefPublicKey(rsaPublicKey.getModulus().bitLength(),
                BigIntegers.asUnsignedByteArray(rsaPublicKey.getModulus()),
                BigIntegers.asUnsignedByteArray(rsaPublicKey.getPublicExponent()));
    }

    public static PublicKey converRSAPublicKey(IRSArefPublicKey publicKey) throws Exception {
        return GMSSLRSAUtils.convertRSAPublicKey(publicKey.getM(), publicKey.getE());
    }
}
