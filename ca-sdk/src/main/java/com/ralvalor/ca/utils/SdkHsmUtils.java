/*
 * Signs and verifies data either in software with a BouncyCastle provider or through a crypto
 * device addressed by key index and password, choosing the routine from a signature algorithm OID.
 * getSignAlgOid maps a loose algorithm name or OID string onto one of four OIDs. The String-based
 * overloads use it, Base64-decode their input, call the byte-array routines and Base64-encode the
 * signature. SM2 with SM3 always goes to the GMSSL SM2 helpers rather than a JCA Signature. On the
 * device path the remaining OIDs split into SHA-256 with ECDSA, or RSA with SHA-1 or SHA-256.
 */
package com.ralvalor.ca.utils;

import com.ralvalor.pki.gmssl.crypto.utils.GMSSLECSignUtils;
import com.ralvalor.pki.gmssl.crypto.utils.GMSSLRSASignUtils;
import com.ralvalor.pki.gmssl.crypto.utils.GMSSLSM2SignUtils;

import java.security.KeyFactory;
import java.security.PrivateKey;
import java.security.PublicKey;
import java.security.Signature;
import java.security.spec.PKCS8EncodedKeySpec;

import org.bouncycastle.asn1.ASN1ObjectIdentifier;
import org.bouncycastle.asn1.pkcs.PKCSObjectIdentifiers;
import org.bouncycastle.asn1.pkcs.PrivateKeyInfo;
import org.bouncycastle.jce.provider.BouncyCastleProvider;
import org.bouncycastle.util.encoders.Base64;

import com.ralvalor.ca.asn1.NISTObjectIdentifiers;
import com.ralvalor.ca.asn1.RsaObjectIdentifiers;
import com.ralvalor.ca.asn1.SM2ObjectIdentifiers;

/**
 * 按签名算法OID签名和验签：软件方式（BC）或密码设备方式
 */
public class SdkHsmUtils {

    private static final BouncyCastleProvider BC = new BouncyCastleProvider();

    /**
     * 签名算法名（如 SM3withSM2、SHA256withRSA）对应的OID
     */
    public static ASN1ObjectIdentifier getSignAlgOid(String sigAlgName) {
        // Matching ignores case, and the order of the checks matters: a name containing SM2 is
        // matched before ECDSA is tested. Anything unmatched, including null or an empty string,
        // falls back to SHA-256 with RSA. For example, "sha1withrsa" upper-cases to SHA1WITHRSA,
        // fails the SM2 and ECDSA tests and returns sha1WithRSA.
        String name = sigAlgName == null ? "" : sigAlgName.toUpperCase();
        if (name.contains("SM2") || name.equals(SM2ObjectIdentifiers.sm2SignWithSm3.getId())) {
            return SM2ObjectIdentifiers.sm2SignWithSm3;
        }
        if (name.contains("ECDSA") || name.equals(NISTObjectIdentifiers.nistSignAlgorithm.getId())) {
            return NISTObjectIdentifiers.nistSignAlgorithm;
        }
        if (name.startsWith("SHA1") || name.equals(RsaObjectIdentifiers.sha1WithRSA.getId())) {
            return RsaObjectIdentifiers.sha1WithRSA;
        }
        return RsaObjectIdentifiers.sha256WithRSA;
    }

    /**
     * 用软件私钥签名
     */
    public static byte[] signByBC(String signAlgOid, PrivateKey privateKey, byte[] data) throws Exception {
        if (SM2ObjectIdentifiers.sm2SignWithSm3.getId().equals(signAlgOid)) {
            return GMSSLSM2SignUtils.signByBC(privateKey, data);
        }
        // For every OID other than SM2, the OID string itself is used as the algorithm name with
        // the BC provider.
        Signature signature = Signature.getInstance(signAlgOid, BC);
        signature.initSign(privateKey);
        signature.update(data);
        return signature.sign();
    }

    /**
     * 用密码设备中的私钥（索引+口令）签名
     */
    public static byte[] signByYunHsm(String signAlgOid, int keyIndex, String keyPwd, byte[] data) throws Exception {
        if (SM2ObjectIdentifiers.sm2SignWithSm3.getId().equals(signAlgOid)) {
            // The SM2 device helper works on Base64 strings, so the data is encoded on the way in
            // and the returned signature is decoded back to bytes.
            return Base64.decode(GMSSLSM2SignUtils.signByYunhsm(keyIndex, keyPwd, Base64.toBase64String(data)));
        }
        if (NISTObjectIdentifiers.nistSignAlgorithm.getId().equals(signAlgOid)) {
            return GMSSLECSignUtils.signByYunHsm(keyIndex, keyPwd, data, "SHA256withECDSA");
        }
        // Any OID other than sha1WithRSA, including an unrecognised one, is signed as
        // SHA256withRSA.
        String algName = RsaObjectIdentifiers.sha1WithRSA.getId().equals(signAlgOid) ? "SHA1withRSA" : "SHA256withRSA";
        return GMSSLRSASignUtils.signByYunHsm(algName, keyIndex, keyPwd, data);
    }

    /**
     * 用软件私钥签名：私钥为PKCS#8编码，算法为签名算法名或OID，数据和返回的签名值均为Base64
     */
    public static String signByBC(String sigAlgName, byte[] pkcs8PrivateKey, String base64Data) throws Exception {
        PrivateKeyInfo keyInfo = PrivateKeyInfo.getInstance(pkcs8PrivateKey);
        // Only the rsaEncryption OID yields an RSA key; every other PKCS#8 algorithm is loaded
        // through the EC key factory.
        String keyAlg = PKCSObjectIdentifiers.rsaEncryption.equals(keyInfo.getPrivateKeyAlgorithm().getAlgorithm()) ? "RSA" : "EC";
        PrivateKey privateKey = KeyFactory.getInstance(keyAlg, BC).generatePrivate(new PKCS8EncodedKeySpec(pkcs8PrivateKey));
        // The key type comes from the PKCS#8 structure and the signature algorithm from
        // sigAlgName; the two are resolved separately.
        return Base64.toBase64String(signByBC(getSignAlgOid(sigAlgName).getId(), privateKey, Base64.decode(base64Data)));
    }

    /**
     * 用密码设备中的私钥（索引+口令）签名：算法为签名算法名或OID，数据和返回的签名值均为Base64
     */
    public static String signByYunHsm(String sigAlgName, int keyIndex, String keyPwd, String base64Data) throws Exception {
        return Base64.toBase64String(signByYunHsm(getSignAlgOid(sigAlgName).getId(), keyIndex, keyPwd, Base64.decode(base64Data)));
    }

    /**
     * 软件方式验签
     */
    public static boolean verifyCertByBC(String signAlgOid, PublicKey publicKey, byte[] data, byte[] sign) throws Exception {
        if (SM2ObjectIdentifiers.sm2SignWithSm3.getId().equals(signAlgOid)) {
            return GMSSLSM2SignUtils.verifyByBC(publicKey, data, sign);
        }
        Signature signature = Signature.getInstance(signAlgOid, BC);
        signature.initVerify(publicKey);
        signature.update(data);
        return signature.verify(sign);
    }

    /**
     * 密码设备方式验签
     */
    public static boolean verifyCertByYunHsm(String signAlgOid, PublicKey publicKey, byte[] data, byte[] sign) throws Exception {
        // The device verification helpers take Base64 strings, so the data and the signature are
        // encoded once, up front, for all three branches.
        String b64Data = Base64.toBase64String(data);
        String b64Sign = Base64.toBase64String(sign);
        if (SM2ObjectIdentifiers.sm2SignWithSm3.getId().equals(signAlgOid)) {
            return GMSSLSM2SignUtils.verifyByYunhsm(publicKey, b64Data, b64Sign);
        }
        if (NISTObjectIdentifiers.nistSignAlgorithm.getId().equals(signAlgOid)) {
            return GMSSLECSignUtils.verifyByYunHsm(publicKey, b64Data, b64Sign, "SHA256withECDSA");
        }
        // As with signing, any OID other than sha1WithRSA falls through to SHA256withRSA.
        String algName = RsaObjectIdentifiers.sha1WithRSA.getId().equals(signAlgOid) ? "SHA1withRSA" : "SHA256withRSA";
        return GMSSLRSASignUtils.verifyByYunHsm(algName, publicKey, b64Data, b64Sign);
    }
}
