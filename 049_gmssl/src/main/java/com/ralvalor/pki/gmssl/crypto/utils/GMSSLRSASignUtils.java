/*
 * Signs and verifies RSA signatures, choosing at call time among BouncyCastle in software, an SDF
 * device signer and a remote SANC crypto connection. The choice is read from the global
 * GMSSLPkiCryptoInit state: the HSM-server flag is checked first, then the configured crypto type.
 * sign and verify do the dispatching. The SDF entry points and the yunhsm/pcie wrappers hand work
 * back to them when the HSM-server flag is set or the type is SANC_HSM, and on those branches the
 * dispatchers go only to the BC or SANC routines, so the routing cannot loop. String overloads
 * Base64-decode their inputs and Base64-encode the signatures around the byte[] versions.
 */
package com.ralvalor.pki.gmssl.crypto.utils;

import com.quatetix.devicev4.api.ISDSCrypto;
import com.quatetix.devicev4.gb.struct.key.IRSArefPublicKey;
import com.ralvalor.pki.gmssl.core.utils.GMSSLByteArrayUtils;
import com.ralvalor.pki.gmssl.core.utils.GMSSLRSAUtils;
import com.ralvalor.pki.gmssl.crypto.init.GMSSLHsmKeyStoreBean;
import com.ralvalor.pki.gmssl.crypto.init.GMSSLHsmKeyStoreUtils;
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
 * Stateless helper with static methods only; every call reads the crypto configuration afresh, so
 * a change to GMSSLPkiCryptoInit takes effect on the next call.
 */
public class GMSSLRSASignUtils {

    static {
        // The provider is registered only when no provider named "BC" is installed yet, so loading
        // several of these utility classes never stacks duplicate providers.
        if (Security.getProvider("BC") == null) {
            Security.addProvider(new BouncyCastleProvider());
        }
    }

    /**
     * Routes signing by configuration. The HSM-server flag wins over any crypto type, and every
     * device branch requires the caller to pass an SdfPrivateKey; any other PrivateKey class fails
     * the cast with a ClassCastException.
     */
    public static byte[] sign(PrivateKey privateKey, byte[] data, String signAlgorithm) throws Exception{
        if(GMSSLPkiCryptoInit.isHsmServer()){
            SdfPrivateKey pciePrivateKey = (SdfPrivateKey) privateKey;

            // On the HSM server the device index only selects an entry in the local key store, and
            // the real private key from that entry is used for a software signature; the caller's
            // password is not consulted.
            GMSSLHsmKeyStoreBean bean = GMSSLHsmKeyStoreUtils.getAsymKey(pciePrivateKey.getIndex(), false);

            return signByBC(signAlgorithm, bean.getPrivateKey(), data);
        }
        switch (GMSSLPkiCryptoInit.getCryptoType()){
            case PCI_E:
                SdfPrivateKey pciePrivateKey = (SdfPrivateKey) privateKey;
                return signBySdf(SdfCryptoType.PCIE, signAlgorithm, pciePrivateKey.getIndex(), pciePrivateKey.getStringPassword(),data);
            case XDJA_HSM:
                SdfPrivateKey hsmPrivateKey = (SdfPrivateKey) privateKey;
                return signBySdf(SdfCryptoType.YUNHSM,signAlgorithm,hsmPrivateKey.getIndex(),hsmPrivateKey.getStringPassword(),data);

            case DONGJIN_HSM:
                SdfPrivateKey dJPrivateKey = (SdfPrivateKey) privateKey;
                return signBySdf(SdfCryptoType.DONGJIN,signAlgorithm,dJPrivateKey.getIndex(),dJPrivateKey.getStringPassword(),data);

            case SANC_HSM:
                return signBySancHsm(privateKey,data,signAlgorithm);

            case MINI_PCI_E:
            default:
                // MINI_PCI_E and any type without its own case sign in software with the key
                // exactly as passed, so here it must be a key BC can use, not an SdfPrivateKey
                // handle.
                return signByBC(signAlgorithm,privateKey,data);
        }
    }

    /**
     * Verification needs only the public key, so the HSM-server path and DONGJIN_HSM check the
     * signature in software through BC, even though DONGJIN_HSM signs on the device.
     */
    public static boolean verify(PublicKey publicKey,byte[] data, byte[] sign,  String signAlgorithm) throws Exception{
        if(GMSSLPkiCryptoInit.isHsmServer()) {
            return verifyByBC(signAlgorithm, publicKey, data, sign);
        }
        switch (GMSSLPkiCryptoInit.getCryptoType()){
            case PCI_E:
                return verifyBySdf(SdfCryptoType.PCIE,signAlgorithm,publicKey,data, sign);

            case XDJA_HSM:
                return verifyBySdf(SdfCryptoType.YUNHSM, signAlgorithm,publicKey,data,sign);

            case SANC_HSM:
                return verifyBySancHsm(publicKey,data,sign,signAlgorithm);

            case MINI_PCI_E:
            case DONGJIN_HSM:
            default:
                return verifyByBC(signAlgorithm,publicKey,data, sign);
        }
    }

    /**
     * Builds an RSA PKCS#1 type-1 signature by hand and lets the SANC device perform only the raw
     * private-key operation. The algorithm must be SHA256withRSA or SHA1withRSA, or sancPreProcess
     * throws.
     */
    public static byte[] signBySancHsm(PrivateKey privateKey, byte[] data, String signAlgorithm) throws Exception{

        SdfPrivateKey sancPrivate = (SdfPrivateKey) privateKey;
        ISDSCrypto cryptConnection = GMSSLSancConnectionUtils.getCryptConnection();
        byte[] digest = sancPreProcess(data, signAlgorithm);
        // The public key is fetched only for its bit length, which fixes the padded block size for
        // the key stored at this index.
        IRSArefPublicKey rsaPublicKey = cryptConnection.getRSAPublicKey(sancPrivate.getIndex(), GMSSLSancKeyTypeEnum.SIGN.getKeyType());

        byte[] padding = GMSSLPKCS1Encodeing.encodePrivateBlock(digest, 0, digest.length, rsaPublicKey.getBits());//填充
        // The padded block is forced to exactly the modulus size in bytes, for example 2048 bits /
        // 8 = 256 bytes, because the raw RSA operation takes a modulus-sized input.
        byte[] endData = GMSSLByteArrayUtils.changeByteArrayLength(padding, rsaPublicKey.getBits() / 8);

        // The same index and SIGN key type as the lookup above must be used, or the padding length
        // would not match the key doing the exponentiation.
        return cryptConnection.rsaPrivateKeyOperation(sancPrivate.getIndex(), GMSSLSancKeyTypeEnum.SIGN.getKeyType(), endData);

    }

    /**
     * Mirrors signBySancHsm: raw public-key exponentiation on the device, then padding removal and
     * a byte comparison, all done locally.
     */
    public static boolean verifyBySancHsm(PublicKey publicKey,byte[] data, byte[] sign,  String signAlgorithm) throws Exception{

        ISDSCrypto cryptConnection = GMSSLSancConnectionUtils.getCryptConnection();
        byte[] digest = sancPreProcess(data, signAlgorithm);
        IRSArefPublicKey arefPublicKey = GMSSLSancConverUtils.converRSARefPublicKey(publicKey);
        byte[] operation = cryptConnection.rsaPublicKeyOperation(arefPublicKey, sign);
        // Strips the type-1 padding using the key's bit length; what is left must equal the
        // locally computed digest byte for byte.
        byte[] normal = GMSSLPKCS1Encodeing.decodeBlock(operation, arefPublicKey.getBits());
        if (GMSSLByteArrayUtils.isEqual(normal, digest)) {
            return true;
        } else {
            // On a mismatch, the raw result, the expected digest and the unpadded value are dumped
            // in hex for diagnosis, and the method then returns false rather than throwing.
            GMSSLByteArrayUtils.printHexBinary(null, "operation", operation);
            GMSSLByteArrayUtils.printHexBinary(null, "digest", digest);
            GMSSLByteArrayUtils.printHexBinary(null, "normal", normal);
            return false;
        }

    }
    /**
     * Hashes data for the SANC path. The name is matched case-insensitively against the two
     * supported algorithm names, so "sha256withrsa" selects SHA-256.
     */
    private static byte[] sancPreProcess(byte[] data, String signAlgorithm) throws Exception {

        byte[] digest;
        if (signAlgorithm.equalsIgnoreCase(GMSSLSignatureAlgorithm.SHA256_WITH_RSA.getSigAlgName())) {
            digest = GMSSLSancDigestPreProcessUtils.sha256Digest(data);
        } else if(signAlgorithm.equalsIgnoreCase(GMSSLSignatureAlgorithm.SHA1_WITH_RSA.getSigAlgName())) {
            digest = GMSSLSancDigestPreProcessUtils.sha1Digest(data);
        } else {
            // Any other algorithm, including SM3 or SHA-512 variants, is rejected here before any
            // device call is made.
            throw new Exception("can't support the signAlgorithm " + signAlgorithm);
        }

        return digest;
    }

    /**
     * 使用BC库进行sign操作
     * 参数为Base64编码的byte[]数据，签名的结果为Base64编码的byte[]
     *
     * @param algorithm rsa签名算法标识
     * @param privateKey 签名私钥
     * @param data 待签名数据的Base64数据
     * @return 原文对应的sign数据的Base64数据
     */
    public static String signByBC(String algorithm, PrivateKey privateKey, String data)
            throws Exception {
        //base64解码
        byte[] dataBytes = GMSSLByteArrayUtils.base64Decode(data);
        //调用BC库进行签名
        byte[] sign = GMSSLRSAUtils.generateSignature(algorithm, privateKey, dataBytes);

        return GMSSLByteArrayUtils.base64Encode(sign);
    }

    /**
     * 使用BC库进行verify操作
     * 参数为Base64编码的byte[]数据
     *
     * @param algorithm rsa签名算法标识
     * @param publicKey 验签公钥
     * @param data 待验签数据的Base64数据
     * @param sign 待验签的Base64数据
     * @return 验签结果
     */
    public static boolean verifyByBC(String algorithm, PublicKey publicKey, String data, String sign)
            throws Exception {
        //base64decode
        byte[] dataBytes = GMSSLByteArrayUtils.base64Decode(data);
        byte[] signBytes = GMSSLByteArrayUtils.base64Decode(sign);

        //调用BC库进行验签操作
        return GMSSLRSAUtils.verifySignature(algorithm, publicKey, dataBytes, signBytes);
    }

    /**
     * Byte-level BC signing used by sign on the HSM-server and default branches; it does no Base64
     * handling.
     */
    public static byte[] signByBC(String algorithm, PrivateKey privateKey, byte[] data)
            throws Exception {
        return GMSSLRSAUtils.generateSignature(algorithm, privateKey, data);
    }

    /**
     * Byte-level BC verification used by verify on the HSM-server, MINI_PCI_E, DONGJIN_HSM and
     * default branches.
     */
    public static boolean verifyByBC(String algorithm, PublicKey publicKey, byte[] data, byte[] sign)
            throws Exception {
        return GMSSLRSAUtils.verifySignature(algorithm, publicKey, data, sign);
    }

    /**
     * yunhsm数字信封进行sign操作
     *
     * @param algorithm rsa签名算法标识
     * @param privateKeyIndex 签名私钥索引
     * @param privateKeyPassword 签名私钥密码
     * @param data 待签名数据
     * @return 原文对应的sign数据
     */
    public static byte[] signByYunHsm(String algorithm, int privateKeyIndex, String privateKeyPassword, byte[] data)
            throws Exception {
        // 联动服务器
        if (GMSSLPkiCryptoInit.isHsmServer()
            // sansec联动
            || GMSSLPkiCryptoInit.getCryptoType() == GMSSLCryptoType.SANC_HSM) {
            // Only the index goes into the new SdfPrivateKey and the password is dropped, because
            // these two paths look the key up by index alone.
            return sign(new SdfPrivateKey(privateKeyIndex), data, algorithm);
        } else {
            //调用yunhsm库sign
            return signBySdf(SdfCryptoType.YUNHSM, algorithm, privateKeyIndex, privateKeyPassword, data);
        }
    }

    /**
     * yunhsm进行sign操作
     * 参数为Base64编码的byte[]数据，签名的结果为Base64编码的byte[]
     *
     * @param algorithm rsa签名算法标识
     * @param privateKeyIndex 签名私钥索引
     * @param privateKeyPassword 签名私钥密码
     * @param data 待签名的Base64数据
     * @return 原文sign的Base64数据
     */
    public static String signByYunHsm(String algorithm, int privateKeyIndex, String privateKeyPassword, String data)
            throws Exception {

        //base64解码
        byte[] dataBytes = GMSSLByteArrayUtils.base64Decode(data);

        //调用yunhsm进行签名
        byte[] sign;
        // 联动服务器
        if (GMSSLPkiCryptoInit.isHsmServer()
            // sansec联动
            || GMSSLPkiCryptoInit.getCryptoType() == GMSSLCryptoType.SANC_HSM) {
            // Same routing as the byte[] overload; only the Base64 wrapping differs.
            sign = sign(new SdfPrivateKey(privateKeyIndex), dataBytes, algorithm);
        } else {
            sign = signBySdf(SdfCryptoType.YUNHSM, algorithm, privateKeyIndex, privateKeyPassword, dataBytes);
        }

        return GMSSLByteArrayUtils.base64Encode(sign);
    }

    /**
     * pcie数字信封进行签名操作
     *
     * @param algorithm          rsa签名算法标识
     * @param privateKeyIndex    签名私钥索引
     * @param privateKeyPassword 签名私钥密码
     * @param data               待签名数据
     * @return 原文对应的sign数据
     */
    public static byte[] signByPcie(String algorithm, int privateKeyIndex, String privateKeyPassword, byte[] data)
            throws Exception {
        //调用pcie签名
        return signBySdf(SdfCryptoType.PCIE, algorithm, privateKeyIndex, privateKeyPassword, data);
    }

    /**
     * pcie数字信封进行sign操作
     * 参数为Base64编码的byte[]数据，签名为Base64编码的byte[]
     *
     * @param algorithm rsa签名算法标识
     * @param privateKeyIndex 签名私钥索引
     * @param privateKeyPassword 签名私钥密码
     * @param data 待sign的Base64数据
     * @return 对Base64原文的sign的Base64数据
     */
    public static String signByPcie(String algorithm, int privateKeyIndex, String privateKeyPassword, String data)
            throws Exception {
        //base64解码
        byte[] dataBytes = GMSSLByteArrayUtils.base64Decode(data);

        //调用pcie签名
        byte[] sign = signBySdf(SdfCryptoType.PCIE, algorithm, privateKeyIndex, privateKeyPassword, dataBytes);

        return GMSSLByteArrayUtils.base64Encode(sign);
    }

    /**
     * 使用yunhsm数字信封对byte[]数据进行verify操作
     *
     * @param algorithm rsa签名算法标识
     * @param publicKey 签名公钥
     * @param data 待验签数据原文
     * @param sign 待验签数据
     * @return 验签结果
     */
    public static boolean verifyByYunHsm(String algorithm, PublicKey publicKey, byte[] data, byte[] sign)
            throws Exception {
        //调用yunhsm验签
        return verifyBySdf(SdfCryptoType.YUNHSM,algorithm, publicKey, data, sign);
    }

    /**
     * 使用yunhsm数字信封验签
     * 参数为Base64编码的byte[]数据
     *
     * @param algorithm rsa签名算法标识
     * @param publicKey 验签公钥
     * @param data 待验签数据原文的Base64
     * @param sign 待验签数据的Base64编码
     * @return 验签结果
     */
    public static boolean verifyByYunHsm(String algorithm, PublicKey publicKey, String data, String sign)
            throws Exception {

        byte[] dataBytes = GMSSLByteArrayUtils.base64Decode(data);
        byte[] signBytes = GMSSLByteArrayUtils.base64Decode(sign);

        //调用yunhsm验签
        return verifyBySdf(SdfCryptoType.YUNHSM, algorithm, publicKey, dataBytes, signBytes);
    }

    /**
     * 使用pcie数字信封对数据进行verify操作
     *
     * @param algorithm rsa签名算法标识
     * @param publicKey 验签公钥
     * @param data      待验签原文
     * @param sign      待验签的签名数据
     * @return 验签结果
     */
    public static boolean verifyByPcie(String algorithm, PublicKey publicKey, byte[] data, byte[] sign)
            throws Exception {
        return verifyBySdf(SdfCryptoType.PCIE, algorithm, publicKey, data, sign);
    }

    /**
     * 使用pcie数字信封进行验签操作
     *
     * @param algorithm rsa签名算法标识
     * @param publicKey 验签公钥
     * @param data 待验签原文的Base64编码
     * @param sign Base64编码的签名数据
     * @return 验签结果
     */
    public static boolean verifyByPcie(String algorithm, PublicKey publicKey, String data, String sign)
            throws Exception {

        byte[] dataBytes = GMSSLByteArrayUtils.base64Decode(data);
        byte[] signBytes = GMSSLByteArrayUtils.base64Decode(sign);
        // 验签操作
        return verifyBySdf(SdfCryptoType.PCIE, algorithm, publicKey, dataBytes, signBytes);

    }

    /**
     * Signs on an SDF device of the given type, unless the HSM-server flag or SANC_HSM sends the
     * call through sign, where both the password and sdfCryptoType are ignored.
     */
    public static byte[] signBySdf(SdfCryptoType sdfCryptoType, String algorithm, int privateKeyIndex, String privateKeyPassword, byte[] data)
            throws Exception {
        // 联动服务器
        if (GMSSLPkiCryptoInit.isHsmServer()
                // sansec联动
                || GMSSLPkiCryptoInit.getCryptoType() == GMSSLCryptoType.SANC_HSM) {
            return sign(new SdfPrivateKey(privateKeyIndex), data, algorithm);
        } else {
            // Maps a JCA-style name such as "SHA256withRSA" to its AlgorithmIdentifier; BC's
            // finder rejects names it does not know, so a bad algorithm fails before any device
            // resource is opened.
            AlgorithmIdentifier algorithmIdentifier = new DefaultSignatureAlgorithmIdentifierFinder().find(algorithm);
            SdfRSASigner sdfRSASigner = new SdfRSASigner(sdfCryptoType, algorithmIdentifier);
            // The index and password become a device key handle; the private key material itself
            // is never loaded into this process.
            SdfPrivateKey sdfPrivateKey = GMSSLSM2KeyUtils.genSdfPrivateKey(privateKeyIndex, privateKeyPassword);
            SdfRSAKeyParameters rsaKeyParameters = new SdfRSAKeyParameters(sdfPrivateKey);
            //初始化operation
            byte[] sign;
            // init, update and generateSignature must run in this order on one signer. The finally
            // block releases the device session even when signing throws, so failed calls do not
            // leak handles.
            try {
                sdfRSASigner.init(true, rsaKeyParameters);
                sdfRSASigner.update(data, 0, data.length);

                sign = sdfRSASigner.generateSignature();
            } finally {
                sdfRSASigner.release();
            }

            return sign;
        }
    }

    /**
     * Verifies on an SDF device, or hands the call to verify under the HSM-server or SANC_HSM
     * configuration, where sdfCryptoType is ignored.
     */
    public static boolean verifyBySdf(SdfCryptoType sdfCryptoType, String algorithm, PublicKey publicKey, byte[] data, byte[] sign) throws Exception {
        // 联动服务器
        if (GMSSLPkiCryptoInit.isHsmServer()
            // sansec联动
            || GMSSLPkiCryptoInit.getCryptoType() == GMSSLCryptoType.SANC_HSM) {
            return verify(publicKey, data, sign, algorithm);
        } else {

            AlgorithmIdentifier algorithmIdentifier = new DefaultSignatureAlgorithmIdentifierFinder().find(algorithm);
            SdfRSASigner sdfRSASigner = new SdfRSASigner(sdfCryptoType, algorithmIdentifier);

            // The SDF signer takes RSA public parameters, so publicKey must be an RSAPublicKey or
            // this cast throws.
            SdfRSAKeyParameters rsaKeyParameter = new SdfRSAKeyParameters((RSAPublicKey)publicKey);

            boolean verify;
            try {
                sdfRSASigner.init(false, rsaKeyParameter);
                sdfRSASigner.update(data, 0, data.length);

                // A signature that does not verify yields false; the finally block still releases
                // the signer in either case.
                verify = sdfRSASigner.verifySignature(sign);
            } finally {
                sdfRSASigner.release();
            }

            return verify;
        }
    }

}
