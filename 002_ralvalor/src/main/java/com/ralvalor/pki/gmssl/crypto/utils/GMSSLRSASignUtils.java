/*
 * Creates and checks RSA signatures, choosing where the key work happens from the crypto type that
 * GMSSLPkiCryptoInit reports at call time. sign and verify are the dispatchers. PCI-E and XDJA HSM
 * go to the SDF signer. SANC HSM goes to a device path that hashes, PKCS#1-pads and runs a raw RSA
 * operation. Any other type falls back to GMSSLRSAUtils in software. The per-device helpers
 * re-check for SANC HSM and route back through sign or verify, so a caller that names PCI-E or
 * YunHSM still reaches the SANC device when that type is configured. String overloads take and
 * return Base64.
 */
package com.ralvalor.pki.gmssl.crypto.utils;

import com.quatetix.devicev4.api.ISDSCrypto;
import com.quatetix.devicev4.gb.struct.key.IRSArefPublicKey;
import com.ralvalor.pki.gmssl.core.utils.GMSSLByteArrayUtils;
import com.ralvalor.pki.gmssl.core.utils.GMSSLRSAUtils;
import com.ralvalor.pki.gmssl.crypto.init.GMSSLPkiCryptoInit;
import com.ralvalor.pki.gmssl.crypto.sdf.SdfCryptoType;
import com.ralvalor.pki.gmssl.crypto.sdf.SdfPrivateKey;
import com.ralvalor.pki.gmssl.crypto.sdf.SdfRSAKeyParameters;
import com.ralvalor.pki.gmssl.crypto.sdf.SdfRSASigner;
import com.ralvalor.pki.gmssl.crypto.utils.sanc.GMSSLSancConnectionUtils;
import com.ralvalor.pki.gmssl.crypto.utils.sanc.GMSSLSancConverUtils;
import com.ralvalor.pki.gmssl.crypto.utils.sanc.GMSSLSancDigestPreProcessUtils;
import com.ralvalor.pki.gmssl.crypto.utils.sanc.GMSSLSancKeyTypeEnum;
import com.ralvalor.pki.gmssl.operator.utils.GMSSLPKCS1Encodeing;
import com.ralvalor.pki.gmssl.x509.utils.bean.GMSSLCryptoType;
import com.ralvalor.pki.gmssl.x509.utils.bean.GMSSLSignatureAlgorithm;

import java.security.PrivateKey;
import java.security.PublicKey;
import java.security.Security;
import java.security.interfaces.RSAPublicKey;

import org.bouncycastle.asn1.x509.AlgorithmIdentifier;
import org.bouncycastle.jce.provider.BouncyCastleProvider;
import org.bouncycastle.operator.DefaultSignatureAlgorithmIdentifierFinder;

/**
 *  创建RSA签名(PKCS#1格式)，需要注意的是消息摘要算法和加密算法的对应关系
 *
 *  SANC加密设备目前支持：SHA1 RSA(pkcs1),SHA256 RSA(pkcs1)
 */
public class GMSSLRSASignUtils {

    static {
        // Runs once at class load and registers BouncyCastle under the name BC only if no provider
        // with that name exists yet, so later lookups of BC by name can find it.
        if(Security.getProvider("BC")==null){
            Security.addProvider(new BouncyCastleProvider());
        }
    }

    /**
     * The key must be an SdfPrivateKey for PCI-E, XDJA HSM and SANC HSM, because those branches
     * cast it and read its index; any other key type throws ClassCastException there. The crypto
     * type is read on every call, so a change in GMSSLPkiCryptoInit takes effect on the next
     * signature.
     */
    public static byte[] sign(PrivateKey privateKey,byte[] message, String signAlgorithm) throws Exception{
        switch (GMSSLPkiCryptoInit.getCryptoType()) {
            case PCI_E:
                SdfPrivateKey pciePrivateKey = (SdfPrivateKey) privateKey;
                return signBySdf(SdfCryptoType.PCIE, signAlgorithm, pciePrivateKey.getIndex(), pciePrivateKey.getStringPassword(), message);
            case XDJA_HSM:
                SdfPrivateKey hsmPrivateKey = (SdfPrivateKey) privateKey;
                return signBySdf(SdfCryptoType.YUNHSM,signAlgorithm, hsmPrivateKey.getIndex(), hsmPrivateKey.getStringPassword(), message);
            case SANC_HSM:
                return signBySancHsm(privateKey, message, signAlgorithm);
            default:
                return signByBC(signAlgorithm,privateKey,message);
        }
    }

    /**
     * Mirrors sign: SDF types go to verifyBySdf, SANC HSM goes to verifyBySancHsm, and any other
     * type goes to the software verifier, with the public key passed through unchanged.
     */
    public static boolean verify(PublicKey publicKey,byte[] message,byte[] sign, String signAlgorithm) throws Exception{
        switch (GMSSLPkiCryptoInit.getCryptoType()) {
            case PCI_E:
                return verifyBySdf(SdfCryptoType.PCIE, signAlgorithm, publicKey, message, sign);
            case XDJA_HSM:
                return verifyBySdf(SdfCryptoType.YUNHSM,signAlgorithm, publicKey, message, sign);
            case SANC_HSM:
                return verifyBySancHsm(publicKey, message, sign, signAlgorithm);
            default:
                return verifyByBC(signAlgorithm,publicKey,message,sign);
        }
    }

    /**
     * 使用SANC加密设备创建RSA签名
     */
    public static byte[] signBySancHsm(PrivateKey privateKey,byte[] message, String signAlgorithm) throws Exception{

        // Only the key index is used on this path; the password held by the SdfPrivateKey is never
        // read.
        SdfPrivateKey sancPrivate = (SdfPrivateKey)privateKey;

        // 获取连接实例
        ISDSCrypto cryptConnection = GMSSLSancConnectionUtils.getCryptConnection();

        // 对数据进行hash处理
        byte[] digest = sancPreProcess(message, signAlgorithm);

        // 进行编码并填充，获得一个模长的数据
        IRSArefPublicKey rsaPublicKey = cryptConnection.getRSAPublicKey(sancPrivate.getIndex(), GMSSLSancKeyTypeEnum.SIGN.getKeyType());
        // PKCS#1 private-block encoding is sized from the bit length of the device's public key at
        // the same index. For a 2048-bit key, the padded block is then resized to 256 bytes (2048
        // / 8), matching the modulus length before the raw private-key operation.
        byte[] padding = GMSSLPKCS1Encodeing.encodePrivateBlock(digest,0,digest.length,rsaPublicKey.getBits());

        //判断是否需要在前段填充0
        byte[] endData = GMSSLByteArrayUtils.changeByteArrayLength(padding, rsaPublicKey.getBits() / 8);

        // 使用私钥算法签名
        byte[] bytes = cryptConnection.rsaPrivateKeyOperation(sancPrivate.getIndex(), GMSSLSancKeyTypeEnum.SIGN.getKeyType(), endData);
        return bytes;
    }

    /**
     * 使用SANC加密设备验证签名
     */
    public static boolean verifyBySancHsm(PublicKey publicKey,byte[] message,byte[] sign, String signAlgorithm) throws Exception{
        // 获取连接实例
        ISDSCrypto cryptConnection = GMSSLSancConnectionUtils.getCryptConnection();

        // 对数据进行hash处理
        byte[] digest = sancPreProcess(message, signAlgorithm);

        // Converts the JCA public key to the device's reference form; its bit length drives the
        // PKCS#1 decoding below.
        IRSArefPublicKey arefPublicKey = GMSSLSancConverUtils.converRSARefPublicKey(publicKey);
        // The raw public-key operation on the signature recovers the padded block, and decodeBlock
        // strips the padding to leave the signed digest.
        byte[] operation = cryptConnection.rsaPublicKeyOperation(arefPublicKey,sign);
        byte[] normal = GMSSLPKCS1Encodeing.decodeBlock(operation,arefPublicKey.getBits());

        // The signature is valid only when the recovered data matches the locally computed digest
        // byte for byte. On a mismatch, the raw, expected and recovered values are dumped in hex
        // for diagnosis before returning false.
        if (GMSSLByteArrayUtils.isEqual(normal,digest)){
            return true;
        }else {
            GMSSLByteArrayUtils.printHexBinary(null,"operation",operation);
            GMSSLByteArrayUtils.printHexBinary(null,"digest",digest);
            GMSSLByteArrayUtils.printHexBinary(null,"normal",normal);

            return false;
        }
    }

    /**
     * The hash is chosen by name, compared without case. Only the SHA256withRSA and SHA1withRSA
     * names from GMSSLSignatureAlgorithm are accepted; any other name throws before any key
     * operation, and a null name fails with NullPointerException.
     */
    private static byte[] sancPreProcess(byte[] message, String signAlgorithm) throws Exception{
        // 对数据进行hash处理
        byte[] digest;
        if (signAlgorithm.equalsIgnoreCase(GMSSLSignatureAlgorithm.SHA256_WITH_RSA.getSigAlgName())){
            digest = GMSSLSancDigestPreProcessUtils.sha256Digest(message);
        }else if (signAlgorithm.equalsIgnoreCase(GMSSLSignatureAlgorithm.SHA1_WITH_RSA.getSigAlgName())){
            digest = GMSSLSancDigestPreProcessUtils.sha1Digest(message);
        }else{
            throw new Exception("can't support the signAlgorithm "+ signAlgorithm);
        }

        return digest;
    }

    /**
     * Base64 wrapper: decodes the message, signs on the software path and Base64-encodes the
     * signature; malformed Base64 fails in the decoder.
     */
    public static String signByBC(String signAlgorithm,PrivateKey privateKey,String message) throws Exception {
        byte[] messageBytes = GMSSLByteArrayUtils.base64Decode(message);
        byte[] signBytes = GMSSLRSAUtils.generateSignature(signAlgorithm,privateKey,messageBytes);
        return GMSSLByteArrayUtils.base64Encode(signBytes);
    }

    /**
     * Both message and signature arrive as Base64 and are decoded before software verification.
     */
    public static boolean verifyByBC(String signAlgorithm,PublicKey publicKey,String message,String sign) throws Exception {
        byte[] messageBytes = GMSSLByteArrayUtils.base64Decode(message);
        byte[] signBytes = GMSSLByteArrayUtils.base64Decode(sign);
        return GMSSLRSAUtils.verifySignature(signAlgorithm,publicKey,messageBytes,signBytes);
    }

    /**
     * Makes no crypto-type check, so it always signs in software with the algorithm name as given,
     * whatever device is configured.
     */
    public static byte[] signByBC(String signAlgorithm,PrivateKey privateKey,byte[] messageBytes) throws Exception {
        return GMSSLRSAUtils.generateSignature(signAlgorithm,privateKey,messageBytes);
    }

    public static boolean verifyByBC(String signAlgorithm,PublicKey publicKey,byte[] messageBytes,byte[] signBytes) throws Exception {
        return GMSSLRSAUtils.verifySignature(signAlgorithm,publicKey,messageBytes,signBytes);
    }

    /**
     * Under SANC HSM this goes through sign with a key built from the index alone, so userPin is
     * not used; otherwise it signs on YunHSM through signBySdf.
     */
    public static byte[] signByYunHsm(String signAlgorithm, int privateKeyIndex, String userPin, byte[] message) throws Exception{
        if (GMSSLPkiCryptoInit.getCryptoType() == GMSSLCryptoType.SANC_HSM){
            return sign(new SdfPrivateKey(privateKeyIndex), message, signAlgorithm);
        }
        return signBySdf(SdfCryptoType.YUNHSM, signAlgorithm, privateKeyIndex, userPin, message);
    }

    /**
     * Same routing as the byte[] overload, with Base64 decoding of the message before signing and
     * encoding of the signature after.
     */
    public static String signByYunHsm(String signAlgorithm, int privateKeyIndex, String userPin, String message) throws Exception{
        byte[] messageBytes = GMSSLByteArrayUtils.base64Decode(message);
        byte[] signBytes ;
        if (GMSSLPkiCryptoInit.getCryptoType() == GMSSLCryptoType.SANC_HSM){
            signBytes = sign(new SdfPrivateKey(privateKeyIndex), messageBytes, signAlgorithm);
        }else{
            signBytes = signBySdf(SdfCryptoType.YUNHSM, signAlgorithm, privateKeyIndex, userPin, messageBytes);
        }
        return GMSSLByteArrayUtils.base64Encode(signBytes);
    }

    /**
     * signBySdf itself redirects to SANC HSM when that type is configured, so PCI-E is the target
     * only for other types.
     */
    public static byte[] signByPcie(String signAlgorithm, int privateKeyIndex, String userPin, byte[] message) throws Exception{
        return signBySdf(SdfCryptoType.PCIE, signAlgorithm, privateKeyIndex, userPin, message);
    }

    public static String signByPcie(String signAlgorithm, int privateKeyIndex, String userPin, String message) throws Exception{
        byte[] messageBytes = GMSSLByteArrayUtils.base64Decode(message);
        byte[] signBytes = signBySdf(SdfCryptoType.PCIE, signAlgorithm, privateKeyIndex, userPin, messageBytes);
        return GMSSLByteArrayUtils.base64Encode(signBytes);
    }

    /**
     * The byte[] and Base64 overloads for YunHSM and PCI-E all funnel into verifyBySdf, which
     * applies the SANC HSM redirect.
     */
    public static boolean verifyByYunHsm(String signAlgorithm,PublicKey publicKey,byte[] messageBytes,byte[] signBytes) throws Exception {
        return verifyBySdf(SdfCryptoType.YUNHSM, signAlgorithm, publicKey, messageBytes, signBytes);
    }

    public static boolean verifyByYunHsm(String signAlgorithm,PublicKey publicKey,String message,String sign) throws Exception {
        byte[] messageBytes = GMSSLByteArrayUtils.base64Decode(message);
        byte[] signBytes = GMSSLByteArrayUtils.base64Decode(sign);
        return verifyBySdf(SdfCryptoType.YUNHSM, signAlgorithm, publicKey, messageBytes, signBytes);
    }

    public static boolean verifyByPcie(String signAlgorithm,PublicKey publicKey,byte[] messageBytes,byte[] signBytes) throws Exception {
        return verifyBySdf(SdfCryptoType.PCIE, signAlgorithm, publicKey, messageBytes, signBytes);
    }

    public static boolean verifyByPcie(String signAlgorithm,PublicKey publicKey,String message,String sign) throws Exception {
        byte[] messageBytes = GMSSLByteArrayUtils.base64Decode(message);
        byte[] signBytes = GMSSLByteArrayUtils.base64Decode(sign);
        return verifyBySdf(SdfCryptoType.PCIE, signAlgorithm, publicKey, messageBytes, signBytes);
    }

    /**
     * 创建RSA签名
     */
    public static byte[] signBySdf(SdfCryptoType sdfCryptoType, String signAlgorithm, int privateKeyIndex, String userPin, byte[] message) throws Exception{
        // When SANC HSM is configured, the requested SDF type and the pin are ignored; only the
        // key index is carried over.
        if (GMSSLPkiCryptoInit.getCryptoType() == GMSSLCryptoType.SANC_HSM){
            return sign(new SdfPrivateKey(privateKeyIndex), message, signAlgorithm);
        }

        // Resolves the BC algorithm identifier from the name, such as SHA256withRSA; an unknown
        // name makes find throw before any signer is created.
        AlgorithmIdentifier algorithmIdentifier = new DefaultSignatureAlgorithmIdentifierFinder().find(signAlgorithm);

        SdfRSASigner sdfRSASigner = new SdfRSASigner(sdfCryptoType,algorithmIdentifier);

        // The private key is built from the device index and pin by GMSSLSM2KeyUtils and then
        // wrapped as RSA key parameters for the signer.
        SdfPrivateKey sdfPrivateKey = GMSSLSM2KeyUtils.genSdfPrivateKey(privateKeyIndex, userPin);
        SdfRSAKeyParameters rsaKeyParameters = new SdfRSAKeyParameters(sdfPrivateKey);

        byte[] sign;
        try {
            // init(true) selects signing. release in finally frees the signer even when init,
            // update or generateSignature throws, and the signature is returned only after
            // release.
            sdfRSASigner.init(true,rsaKeyParameters);

            sdfRSASigner.update(message,0,message.length);
            sign = sdfRSASigner.generateSignature();
        } finally {
            sdfRSASigner.release();
        }

        return sign;

    }

    /**
     * Under SANC HSM this calls verify, which dispatches straight to verifyBySancHsm because the
     * type is SANC, so control does not loop back here.
     */
    public static boolean verifyBySdf(SdfCryptoType sdfCryptoType,String signAlgorithm, PublicKey publicKey, byte[] message, byte[] sign) throws Exception {
        if (GMSSLPkiCryptoInit.getCryptoType() == GMSSLCryptoType.SANC_HSM){
            return verify(publicKey, message, sign, signAlgorithm);
        }
        AlgorithmIdentifier algorithmIdentifier = new DefaultSignatureAlgorithmIdentifierFinder().find(signAlgorithm);

        SdfRSASigner sdfRSASigner = new SdfRSASigner(sdfCryptoType, algorithmIdentifier);

        // The key must implement RSAPublicKey; any other PublicKey fails with ClassCastException.
        SdfRSAKeyParameters rsaKeyParameter = new SdfRSAKeyParameters((RSAPublicKey)publicKey);

        boolean verify;
        try {
            // init(false) selects verification, and release runs in finally, as in signBySdf.
            sdfRSASigner.init(false, rsaKeyParameter);

            sdfRSASigner.update(message,0, message.length);

            verify = sdfRSASigner.verifySignature(sign);
        } finally {
            sdfRSASigner.release();
        }

        return verify;
    }

}
