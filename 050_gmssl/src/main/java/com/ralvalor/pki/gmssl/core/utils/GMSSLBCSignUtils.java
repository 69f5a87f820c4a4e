/*
 * Signs and verifies data in two ways: through the JCA Signature class with a named algorithm from
 * the BC provider, or through Bouncy Castle's SM2Signer with an explicit user ID. The SM2 path
 * converts the JCA key into a lightweight key parameter. It wraps that with the ID (and, for
 * signing, a random source) and feeds the whole message in one update.
 */
package com.ralvalor.pki.gmssl.core.utils;

import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.security.NoSuchProviderException;
import java.security.PrivateKey;
import java.security.PublicKey;
import java.security.SecureRandom;
import java.security.Security;
import java.security.Signature;
import java.security.SignatureException;

import org.bouncycastle.crypto.params.AsymmetricKeyParameter;
import org.bouncycastle.crypto.params.ParametersWithID;
import org.bouncycastle.crypto.params.ParametersWithRandom;
import org.bouncycastle.crypto.signers.SM2Signer;
import org.bouncycastle.jce.provider.BouncyCastleProvider;

public class GMSSLBCSignUtils {

    static {
        //BC的provider
        if (Security.getProvider(GMSSLConstants.PROVIDER) == null) {
            // Ensures the provider requested by name in generateSignature and verifySignature
            // exists before either runs.
            Security.addProvider(new BouncyCastleProvider());
        }
    }

    /**
     * 进行签名生成
     * @param algorithm SM3withSM2或者SHA256withRSA
     * @param privateKey 签名密钥
     * @param data 签名数据
     * @return 签名值
     */
    public static byte[] generateSignature(String algorithm, PrivateKey privateKey, byte[] data)
            throws NoSuchProviderException, NoSuchAlgorithmException, InvalidKeyException, SignatureException {
        Signature instance = Signature.getInstance(algorithm, GMSSLConstants.PROVIDER);
        instance.initSign(privateKey);
        // The whole of data goes in one update before sign, so the message must be fully in
        // memory.
        instance.update(data);
        return instance.sign();
    }

    /**
     * 进行签名验证
     * @param algorithm SM3withSM2或者SHA256withRSA
     * @param publicKey 公钥
     * @param data 签名的数据
     * @param signature  签名值
     * @return 签名是否正确
     */
    public static boolean verifySignature(String algorithm, PublicKey publicKey,
                                   byte[] data, byte[] signature)
            throws NoSuchProviderException, NoSuchAlgorithmException, InvalidKeyException, SignatureException {
        Signature instance = Signature.getInstance(algorithm, GMSSLConstants.PROVIDER);
        instance.initVerify(publicKey);
        instance.update(data);
        // Returns false for a signature that does not match; a signature whose encoding cannot be
        // parsed can instead throw SignatureException.
        return instance.verify(signature);
    }
    /**
     * 签名
     */
    public static byte[] sm2SignWithUserId(PrivateKey privateKey, byte[] msg, byte[] userId) throws Exception {
        AsymmetricKeyParameter key  = GMSSLX509Utils.convertECPrivateKeyKeyParameters(privateKey);
        SM2Signer signer = new SM2Signer();
        // A new SecureRandom supplies the per-signature random value SM2 needs, so signing the
        // same message twice gives different signatures.
        ParametersWithRandom pwr = new ParametersWithRandom(key, new SecureRandom());
        // The user ID enters the SM2 digest ahead of the message, so a signature made here
        // verifies only when sm2VerifyWithUserId gets the same ID bytes.
        ParametersWithID pwi = new ParametersWithID(pwr, userId);
        signer.init(true, pwi);
        signer.update(msg, 0, msg.length);
        byte[] sign = signer.generateSignature();
        return sign;
    }

    /**
     * 验签
     */
    public static boolean sm2VerifyWithUserId(PublicKey publicKey, byte[] userId, byte[] msg, byte[] sign) throws Exception {
        AsymmetricKeyParameter key  = GMSSLX509Utils.convertECPublicKeyParameters(publicKey);
        SM2Signer signer = new SM2Signer();
        // Verification needs no random source, so the ID wraps the public key parameter directly.
        ParametersWithID pwi = new ParametersWithID(key, userId);
        signer.init(false, pwi);
        signer.update(msg, 0, msg.length);
        return signer.verifySignature(sign);
    }
}
