package com.ralvalor.pki.itsca.oer.utils;

import java.math.BigInteger;

import org.bouncycastle.jce.interfaces.ECPrivateKey;
import org.bouncycastle.jce.interfaces.ECPublicKey;

/**
 * @Description 显示证书工具类
 */
public class ExplicitCertPublicUtils {

    /**
     * *
     * 构造显示证书的重构值
     *
     * @param s 请求者私钥
     * @return 返回的是请求者私钥
     * @throws Exception
     */
    public static BigInteger buildReconstructionValue(ECPrivateKey s) throws Exception {
        // The private scalar is returned unchanged; no hash term is added, unlike the implicit
        // case.
        return s.getD();
    }

    /**
     * *
     * 构造重构公钥
     *
     * @param S 请求者公钥
     * @param B CA证书公钥
     * @return 返回的是 s * G + B的值
     * @throws Exception
     */
    public static ECPublicKey buildReconstructionPublicKey(ECPublicKey S, ECPublicKey B) throws Exception {
        // Returns the point sum S + B. The curve comes from S.
        return ButterFlyKeyUtils.addECPublic(S,B);
    }

    /**
     * *
     * 构造ECPrivateKey
     *
     * @param s
     * @param bPrivateKey
     * @return
     * @throws Exception
     */
    public static ECPrivateKey buildEcPrivateKey(BigInteger s, ECPrivateKey bPrivateKey) throws Exception{
        // (s + b) mod n is the private scalar that matches the public point S + B.
        return ButterFlyKeyUtils.addPrivateKey(s,bPrivateKey);
    }
}
