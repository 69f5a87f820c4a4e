/*
 * Computes the ECQV pieces for an implicit certificate: the CA-side private reconstruction value,
 * the matching public reconstruction key, and the final private key. Both reconstruction methods
 * use one hash scalar e, which getHashBigInteger derives from the digests of the CA and end-entity
 * certificate encodings. The same hash algorithm and certificate pair must therefore be passed to
 * each method for the private and public results to correspond.
 */
package com.ralvalor.pki.oer.gbt.asn1.utils;

import com.ralvalor.pki.gmssl.crypto.utils.GMSSLSHA256DigestUtils;
import com.ralvalor.pki.gmssl.crypto.utils.GMSSLSM3DigestUtils;
import com.ralvalor.pki.oer.base.Enumerated;
import com.ralvalor.pki.oer.core.ButterFlyKeyUtils;
import com.ralvalor.pki.oer.core.ByteArrayUtils;
import com.ralvalor.pki.oer.gbt.asn1.Certificate;
import com.ralvalor.pki.oer.gbt.asn1.HashAlgorithm;

import java.math.BigInteger;

import org.bouncycastle.jce.interfaces.ECPrivateKey;
import org.bouncycastle.jce.interfaces.ECPublicKey;
import org.bouncycastle.math.ec.ECPoint;
import org.bouncycastle.util.BigIntegers;

/**
 * 用于构造隐式证书的 密钥重构值 | 公钥重构值 | 以及隐式证书的私钥 【ECQV算法】
 *
 * 局限：
 * 1.仅支持 SM3 和 SHA256 摘要算法 构造重构值
 */
public class ImplicitCertPublicUtils {

    /**
     * 构建 密钥重构值
     * @param hashAlgorithm 摘要算法标识符
     * @param caCert CA证书对象
     * @param eeCert 实体证书对象
     * @param s CA 私钥
     * @return 密钥重构值
     */
    public static BigInteger buildReconstructionValue(Enumerated.Value hashAlgorithm,
                                                      Certificate caCert, Certificate eeCert,
                                                      ECPrivateKey s) throws Exception {
        BigInteger N = s.getParameters().getN();
        BigInteger hashBigInter = getHashBigInteger(hashAlgorithm, caCert, eeCert, N);
        // Returns (d + e) mod N, where d is the CA private scalar and e is the certificate hash
        // scalar. For example, N = 11, d = 7 and e = 9 give 16 mod 11 = 5, so the result always
        // stays below the group order.
        return s.getD().add(hashBigInter).mod(N);
    }

    /**
     * 构建公钥重构值
     */
    public static ECPublicKey buildReconstructionPublicKey(Enumerated.Value hashAlgorithm,
                                                           Certificate caCert, Certificate eeCert,
                                                           ECPublicKey S, ECPublicKey B) throws Exception {
        // N and G come from B's parameters, while the result is placed on S's curve, so S and B
        // must lie on the same curve.
        BigInteger N = B.getParameters().getN();
        ECPoint G = B.getParameters().getG();
        BigInteger hashBigInteger = getHashBigInteger(hashAlgorithm, caCert, eeCert, N);
        // Computes e·G + S and then adds B through ButterFlyKeyUtils; the resulting point is
        // wrapped as the returned public key.
        ECPoint hashEcPoint = G.multiply(hashBigInteger);
        ECPoint reconstructionPoint = hashEcPoint.add(S.getQ());
        ECPoint lastPoint = ButterFlyKeyUtils.addECPoint(reconstructionPoint, B.getQ());
        return ButterFlyKeyUtils.generateECPublicWithECPoint(S.getParameters().getCurve(), lastPoint);
    }

    /**
     * 构建隐式证书使用的密钥
     * @param reconstructionValue  密钥重构值
     * @param bPrivateKey  密钥分量B
     * @return 隐式证书私钥
     */
    public static ECPrivateKey buildEcPrivateKey(BigInteger reconstructionValue, ECPrivateKey bPrivateKey) throws Exception {
        return ButterFlyKeyUtils.addPrivateKey(reconstructionValue, bPrivateKey);
    }

    private static BigInteger getHashBigInteger(Enumerated.Value hashAlgorithm, Certificate caCert, Certificate eeCert, BigInteger N) throws Exception {
        byte[] hash;
        // A branch is selected only when the value is exactly one of the two HashAlgorithm
        // constants. Any other value throws, and a null value fails with a NullPointerException
        // while the error message is being built.
        if (hashAlgorithm == HashAlgorithm.SGD_SM3){
            // 1.SM3 摘要
            byte[] issueCertHash = GMSSLSM3DigestUtils.digestByYunhsm(caCert.getEncode());
            byte[] eeCertHash = GMSSLSM3DigestUtils.digestByYunhsm(eeCert.getEncode());
            // The CA digest comes first and the end-entity digest second; swapping the order
            // changes e.
            hash = ByteArrayUtils.buildUpByte(issueCertHash, eeCertHash);
        } else if (hashAlgorithm == HashAlgorithm.SHA_256){
            // 2.SHA256 摘要
            byte[] issueCertHash = GMSSLSHA256DigestUtils.digestByYunHsm(caCert.getEncode());
            byte[] eeCertHash = GMSSLSHA256DigestUtils.digestByYunHsm(eeCert.getEncode());
            hash = ByteArrayUtils.buildUpByte(issueCertHash, eeCertHash);
        } else {
            throw new Exception("unknown hashAlgorithm value : "+hashAlgorithm.toString());
        }
        // 3.拼接后的摘要 模 N，转为大整数
        return BigIntegers.fromUnsignedByteArray(ButterFlyKeyUtils.mod(hash, N));
    }
}
