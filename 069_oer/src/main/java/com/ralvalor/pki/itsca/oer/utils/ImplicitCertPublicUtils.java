package com.ralvalor.pki.itsca.oer.utils;

import com.ralvalor.pki.gmssl.crypto.utils.GMSSLSHA256DigestUtils;
import com.ralvalor.pki.gmssl.crypto.utils.GMSSLSM3DigestUtils;
import com.ralvalor.pki.itsca.oer.asn1.Certificate;
import com.ralvalor.pki.itsca.oer.asn1.HashAlgorithm;
import com.ralvalor.pki.itsca.oer.asn1.base.Enumerated;

import java.math.BigInteger;

import org.bouncycastle.jce.interfaces.ECPrivateKey;
import org.bouncycastle.jce.interfaces.ECPublicKey;
import org.bouncycastle.math.ec.ECPoint;
import org.bouncycastle.util.BigIntegers;

/**
 * *
 * 隐式证书重构公钥
 */
public class ImplicitCertPublicUtils {


    /**
     * *
     * 构造重构值
     *
     * @param hashAlgorithm 哈希算法
     * @param caCert        CA证书
     * @param eeCert        请求者证书
     * @param s             请求者私钥
     * @return 返回的是 s + （H(CA证书.encode + 请求者证书.encode) mod n）
     * @throws Exception
     */
    public static BigInteger buildReconstructionValue(Enumerated.Value hashAlgorithm, Certificate caCert, Certificate eeCert, ECPrivateKey s) throws Exception {
        //获取曲线的阶
        BigInteger n = s.getParameters().getN();
        // e is already reduced mod n, so the sum is also reduced mod n to stay in [0, n).
        BigInteger e = getHashBigInteger(hashAlgorithm, caCert, eeCert, n);
        //还原私钥
        return s.getD().add(e).mod(n);

    }

    /**
     * *
     * 构造重构公钥
     *
     * @param hashAlgorithm 哈希算法
     * @param caCert        CA证书
     * @param eeCert        请求者证书
     * @param S             请求者（EE）公钥
     * @param B             CA证书公钥
     * @return 返回的是  ((H(CA证书.encode + 请求者证书.encode) * G + S )) + B
     * @throws Exception
     */
    public static ECPublicKey buildReconstructionPublicKey(Enumerated.Value hashAlgorithm, Certificate caCert, Certificate eeCert, ECPublicKey S, ECPublicKey B) throws Exception {
        //获取曲线参数
        BigInteger N = B.getParameters().getN();
        ECPoint G = B.getParameters().getG();

        //H(CA证书.encode || 请求者证书.encode) mod N
        BigInteger e = getHashBigInteger(hashAlgorithm, caCert, eeCert, N);
        //（H(CA证书.encode || 请求者证书.encode) mod N）* G
        ECPoint hashEcPoint = G.multiply(e);
        //（H(CA证书.encode || 请求者证书.encode) mod N）* G + S
        ECPoint reconstructionPoint = hashEcPoint.add(S.getQ());
        //（H(CA证书.encode || 请求者证书.encode) mod N）* G + S + B
        ECPoint lastPoint = ButterFlyKeyUtils.addECPoint(reconstructionPoint,B.getQ());
        // N and G come from B, while the curve comes from S, so S and B must be on the same curve.
        // The intermediate sum is not normalized; addECPoint normalizes the final point.
        return ButterFlyKeyUtils.generateECPublicWithECPoint(S.getParameters().getCurve(),lastPoint);
    }

    /**
     * *
     *  构造ECPrivateKey
     * @param reconstructionValue
     * @param bPrivateKey
     * @return
     * @throws Exception
     */
    public static ECPrivateKey buildEcPrivateKey(BigInteger reconstructionValue, ECPrivateKey bPrivateKey) throws Exception{
        // (reconstructionValue + b) mod n matches the public point e*G + S + B.
        return ButterFlyKeyUtils.addPrivateKey(reconstructionValue,bPrivateKey);
    }

    private static BigInteger getHashBigInteger(Enumerated.Value hashAlgorithm, Certificate caCert, Certificate eeCert, BigInteger N) throws Exception{
        byte[] hash;
        //H(CA证书) || H(请求者证书)
        if (hashAlgorithm == HashAlgorithm.SGD_SM3) {
            byte[] issueCertHash = GMSSLSM3DigestUtils.digestByYunhsm(caCert.getEncode());
            byte[] eeCertHash = GMSSLSM3DigestUtils.digestByYunhsm(eeCert.getEncode());
            // Two 32-byte SM3 digests are joined into 64 bytes and then reduced mod N.
            hash = ByteArrayUtils.buildUpByte(issueCertHash, eeCertHash);
        } else if (hashAlgorithm == HashAlgorithm.SHA_256) {
            byte[] issueCertHash = GMSSLSHA256DigestUtils.digestByYunHsm(caCert.getEncode());
            byte[] eeCertHash = GMSSLSHA256DigestUtils.digestByYunHsm(eeCert.getEncode());
            hash = ByteArrayUtils.buildUpByte(issueCertHash, eeCertHash);
        } else {
            // Only SM3 and SHA-256 are accepted. Any other value throws.
            throw new Exception("unknown hashAlgorithm value : " + hashAlgorithm.toString());
        }
        // The 64-byte concatenation is reduced mod N, so e is always below N.
        return BigIntegers.fromUnsignedByteArray(ButterFlyKeyUtils.mod(hash,N));
    }
}
