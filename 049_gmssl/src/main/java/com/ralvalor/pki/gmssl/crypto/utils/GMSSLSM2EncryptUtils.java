/*
 * Performs SM2 public-key encryption and private-key decryption, picking a backend from the global
 * settings read through GMSSLPkiCryptoInit: Bouncy Castle's SM2Engine in software, an SdfECEngine
 * for device types, MiniPcieSm2EncryptUtils, or an ISDSCrypto connection. The four routing entry
 * points (encrypt, decrypt, encryptAsn1Data, decryptAsn1Cipher) check isHsmServer first and then
 * switch on getCryptoType. The byte-level SDF methods call back into those entry points when the
 * server flag is set or the type is SANC_HSM, so those settings must be in place before any call.
 * Ciphertext comes either as raw concatenated bytes or as an encoded ASN1SM2Cipher structure. The
 * String overloads only wrap the byte methods in Base64 decoding and encoding.
 */
package com.ralvalor.pki.gmssl.crypto.utils;

import com.quatetix.devicev4.api.ISDSCrypto;
import com.quatetix.devicev4.gb.struct.key.sm2.SM2refCipher;
import com.quatetix.devicev4.gb.struct.key.sm2.SM2refPublicKey;
import com.ralvalor.SafeKey.utils.MiniPcieSm2EncryptUtils;
import com.ralvalor.pki.gmssl.asn1.crypto.ASN1SM2Cipher;
import com.ralvalor.pki.gmssl.core.utils.GMSSLByteArrayUtils;
import com.ralvalor.pki.gmssl.core.utils.GMSSLX509Utils;
import com.ralvalor.pki.gmssl.crypto.init.GMSSLHsmKeyStoreBean;
import com.ralvalor.pki.gmssl.crypto.init.GMSSLHsmKeyStoreUtils;
import com.ralvalor.pki.gmssl.crypto.init.GMSSLPkiCryptoInit;
import com.ralvalor.pki.gmssl.crypto.sdf.SdfCryptoType;
import com.ralvalor.pki.gmssl.crypto.sdf.SdfECEngine;
import com.ralvalor.pki.gmssl.crypto.sdf.SdfECKeyParameters;
import com.ralvalor.pki.gmssl.crypto.sdf.SdfPrivateKey;
import com.ralvalor.pki.gmssl.crypto.utils.sanc.GMSSLSancConnectionUtils;
import com.ralvalor.pki.gmssl.crypto.utils.sanc.GMSSLSancConverUtils;
import com.ralvalor.pki.gmssl.crypto.utils.sanc.GMSSLSancKeyTypeEnum;
import com.ralvalor.pki.gmssl.x509.utils.bean.GMSSLCryptoType;

import java.io.IOException;
import java.math.BigInteger;
import java.security.PrivateKey;
import java.security.PublicKey;
import java.security.SecureRandom;
import java.security.Security;
import java.security.interfaces.ECPublicKey;

import org.bouncycastle.crypto.CryptoException;
import org.bouncycastle.crypto.InvalidCipherTextException;
import org.bouncycastle.crypto.digests.SM3Digest;
import org.bouncycastle.crypto.engines.SM2Engine;
import org.bouncycastle.crypto.params.AsymmetricKeyParameter;
import org.bouncycastle.crypto.params.ECKeyParameters;
import org.bouncycastle.crypto.params.ParametersWithRandom;
import org.bouncycastle.jce.provider.BouncyCastleProvider;
import org.bouncycastle.math.ec.ECCurve;
import org.bouncycastle.math.ec.ECPoint;
import org.bouncycastle.util.Arrays;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Stateless static helper; apart from the logger, the only class-level effect is the provider
 * registration in the static block.
 */
public class GMSSLSM2EncryptUtils {

    private static final Logger logger = LoggerFactory.getLogger(GMSSLSM2EncryptUtils.class.getName());


    static {
        // Runs once at class load and adds Bouncy Castle only when no provider named "BC" exists,
        // so a provider registered elsewhere is neither replaced nor added twice.
        if (Security.getProvider("BC") == null) {
            Security.addProvider(new BouncyCastleProvider());
        }
    }

    /**
     *
     * @param publicKey 加密公钥
     * @param data 待加密数据
     * @return 使用公钥加密的数据，无ASN1.
     */
    public static byte[] encrypt(PublicKey publicKey, byte[] data) throws Exception {
        // In server mode encryption always runs in software through encryptByBC, whatever crypto
        // type is configured.
        if (GMSSLPkiCryptoInit.isHsmServer()) {
            return encryptByBC(publicKey, data);
        }
        switch (GMSSLPkiCryptoInit.getCryptoType()) {
            case PCI_E:
                // Each SDF branch encrypts the whole array (offset 0, data.length); the output
                // layout is whatever SdfECEngine.processBlock yields for that device type.
                return encryptBySdf(SdfCryptoType.PCIE, publicKey, data, 0, data.length);
            case MINI_PCI_E:
                // The false flag asks the helper for the plain, non-ASN.1 form; encryptAsn1Data
                // passes true to the same helper.
                return MiniPcieSm2EncryptUtils.encrypt(data, publicKey, false);
            case XDJA_HSM:
                return encryptBySdf(SdfCryptoType.YUNHSM, publicKey, data, 0, data.length);
            case DONGJIN_HSM:
                return encryptBySdf(SdfCryptoType.DONGJIN, publicKey, data, 0, data.length);
            case SANC_HSM:
                return encryptBySanc(publicKey, data);

            // Any type without its own case falls back to SM2Engine; a null crypto type would
            // instead throw NullPointerException from the switch itself.
            default:
                return encryptByBC(publicKey, data);
        }

    }

    /**
     * sm2解密, 无asn1
     * @param privateKey 解密私钥
     * @param data 待解密数据
     * @return 返回使用私钥解密的数据，无ASN1。
     * @throws Exception 解密失败的情况
     */
    public static byte[] decrypt(PrivateKey privateKey, byte[] data) throws Exception {
        if (GMSSLPkiCryptoInit.isHsmServer()) {
            // Server mode requires an SdfPrivateKey, and anything else fails with
            // ClassCastException. Only its index is used: the key material is fetched from
            // GMSSLHsmKeyStoreUtils (second argument true), converted to Bouncy Castle parameters,
            // and decrypted in software.
            SdfPrivateKey pciePrivate = (SdfPrivateKey) privateKey;
            GMSSLHsmKeyStoreBean bean = GMSSLHsmKeyStoreUtils.getAsymKey(pciePrivate.getIndex(), true);
            AsymmetricKeyParameter keyParameter = GMSSLX509Utils.convertECPrivateKeyKeyParameters(bean.getPrivateKey());

            return GMSSLSM2EncryptUtils.decryptByBC((ECKeyParameters)keyParameter
                    , data, 0, data.length);
        }
        switch (GMSSLPkiCryptoInit.getCryptoType()) {
            case PCI_E:
                // Device branches cast to SdfPrivateKey and pass only its index and string
                // password on; a plain JCA private key fails here with ClassCastException.
                SdfPrivateKey pciePrivate = (SdfPrivateKey) privateKey;
                return decryptBySdf(SdfCryptoType.PCIE, pciePrivate.getIndex(), pciePrivate.getStringPassword(),
                        data, 0, data.length);
            case MINI_PCI_E:
                SdfPrivateKey miniPciePrivate = (SdfPrivateKey) privateKey;
                return MiniPcieSm2EncryptUtils.decrypt(data, miniPciePrivate.getIndex(),
                        miniPciePrivate.getStringPassword(), false);
            case XDJA_HSM:
                SdfPrivateKey hsmPrivate = (SdfPrivateKey) privateKey;
                return decryptBySdf(SdfCryptoType.YUNHSM, hsmPrivate.getIndex(), hsmPrivate.getStringPassword(),
                        data, 0, data.length);
            case DONGJIN_HSM:
                SdfPrivateKey dJPrivate = (SdfPrivateKey) privateKey;
                return decryptBySdf(SdfCryptoType.DONGJIN, dJPrivate.getIndex(), dJPrivate.getStringPassword(),
                        data, 0, data.length);
            case SANC_HSM:
                // decryptBySanc splits the input at fixed offsets, so it expects the 04 | x | y |
                // c | m layout that encryptBySanc builds.
                return decryptBySanc(privateKey, data);
            default:

                // Software fallback: the key is converted by GMSSLX509Utils and the input must be
                // in SM2Engine's default C1 | C2 | C3 layout.
                AsymmetricKeyParameter keyParameter = GMSSLX509Utils.convertECPrivateKeyKeyParameters(privateKey);
                return GMSSLSM2EncryptUtils.decryptByBC((ECKeyParameters)keyParameter
                        , data, 0, data.length);
        }
    }

    /**
     * sm2加密, 带asn1. 输入的数据是原文，未经过pem编码的
     * @param publicKey 加密公钥
     * @param data 待加密数据
     * @return 返回使用公钥加密的数据，带ASN1.未经过pem编码
     * @throws Exception 加密失败的情况
     */
    public static byte[] encryptAsn1Data(PublicKey publicKey, byte[] data) throws Exception {
        // Same routing as encrypt, but every branch returns the encoded ASN1SM2Cipher form rather
        // than raw concatenated bytes.
        if (GMSSLPkiCryptoInit.isHsmServer()) {
            return encryptASN1ByBC(publicKey, data);
        }
        switch (GMSSLPkiCryptoInit.getCryptoType()) {
            case PCI_E:
                return encryptASN1BySdf(SdfCryptoType.PCIE, publicKey, data, 0, data.length);
            case MINI_PCI_E:
                return MiniPcieSm2EncryptUtils.encrypt(data, publicKey, true);
            case XDJA_HSM:
                return encryptASN1BySdf(SdfCryptoType.YUNHSM, publicKey, data, 0, data.length);
            case DONGJIN_HSM:
                return encryptASN1BySdf(SdfCryptoType.DONGJIN, publicKey, data, 0, data.length);
            case SANC_HSM:
                return encryptAsn1BySanc(publicKey, data);
            default:
                return encryptASN1ByBC(publicKey, data);
        }
    }

    /**
     * sm2解密, 带asn1. 输入的密文是未经过pem编码的
     * @param privateKey 解密私钥
     * @param data 待解密数据
     * @return 返回使用私钥解密的数据
     * @throws Exception 解密失败的情况
     */
    public static byte[] decryptAsn1Cipher(PrivateKey privateKey, byte[] data) throws Exception {
        if (GMSSLPkiCryptoInit.isHsmServer()) {
            // Same server-mode key lookup by index as in decrypt, followed by the ASN.1 software
            // decrypt.
            SdfPrivateKey pciePrivate = (SdfPrivateKey) privateKey;
            GMSSLHsmKeyStoreBean bean = GMSSLHsmKeyStoreUtils.getAsymKey(pciePrivate.getIndex(), true);
            AsymmetricKeyParameter keyParameter = GMSSLX509Utils.convertECPrivateKeyKeyParameters(bean.getPrivateKey());

            return GMSSLSM2EncryptUtils.decryptASN1ByBC((ECKeyParameters)keyParameter
                    , data, 0, data.length);
        }
        // Device branches mirror decrypt, but call the ASN.1 variants so the input is parsed as an
        // ASN1SM2Cipher.
        switch (GMSSLPkiCryptoInit.getCryptoType()) {
            case PCI_E:
                SdfPrivateKey pciePrivate = (SdfPrivateKey) privateKey;
                return decryptASN1BySdf(SdfCryptoType.PCIE, pciePrivate.getIndex(), pciePrivate.getStringPassword(),
                        data, 0, data.length);
            case MINI_PCI_E:
                SdfPrivateKey miniPciePrivate = (SdfPrivateKey) privateKey;
                return MiniPcieSm2EncryptUtils.decrypt(data, miniPciePrivate.getIndex(),
                        miniPciePrivate.getStringPassword(), true);
            case XDJA_HSM:
                SdfPrivateKey hsmPrivate = (SdfPrivateKey) privateKey;
                return decryptASN1BySdf(SdfCryptoType.YUNHSM, hsmPrivate.getIndex(), hsmPrivate.getStringPassword(),
                        data, 0, data.length);
            case DONGJIN_HSM:
                SdfPrivateKey dJPrivate = (SdfPrivateKey) privateKey;
                return decryptASN1BySdf(SdfCryptoType.DONGJIN, dJPrivate.getIndex(), dJPrivate.getStringPassword(),
                        data, 0, data.length);
            case SANC_HSM:
                return decryptAsn1BySanc(privateKey, data);
            default:

                AsymmetricKeyParameter keyParameter = GMSSLX509Utils.convertECPrivateKeyKeyParameters(privateKey);
                return GMSSLSM2EncryptUtils.decryptASN1ByBC((ECKeyParameters)keyParameter
                        , data, 0, data.length);

        }
    }

    /**
     * Encrypts through the ISDSCrypto connection and flattens the returned SM2refCipher into 04 |
     * x | y | c | m. For example, with 32-byte x, y and m and a 16-byte plaintext, the result is
     * 65 + 16 + 32 = 113 bytes.
     */
    private static byte[] encryptBySanc(PublicKey publicKey, byte[] data) throws Exception {
        ISDSCrypto cryptConnection = GMSSLSancConnectionUtils.getCryptConnection();
        SM2refPublicKey sm2refPublicKey = GMSSLSancConverUtils.converSM2RefPublicKey(publicKey);
        SM2refCipher sm2refCipher = cryptConnection.sm2Encrypt(sm2refPublicKey, data);
        byte[] x = sm2refCipher.getX();
        byte[] y = sm2refCipher.getY();
        // 密文C的长度不固定，按原文长度截取
        byte[] c = sm2refCipher.getC();
        // SM2's C part is as long as the plaintext, so data.length is the exact length to keep
        // from the padded device buffer.
        c = GMSSLByteArrayUtils.filterByteArrayZeroInFoot(c, data.length);
        byte[] m = sm2refCipher.getM();
        // 加04前缀
        byte[] PO = new byte[x.length + y.length + 1];
        // 0x04 is the uncompressed EC point prefix, which gives PO the same shape as C1 in
        // SM2Engine output.
        PO[0] = 0x04;
        System.arraycopy(x, 0, PO, 1, x.length);
        System.arraycopy(y, 0, PO, x.length + 1, y.length);

        // 重新组合 04 + x + y + c + m
        byte[] cipher = new byte[PO.length + c.length + m.length];
        System.arraycopy(PO, 0, cipher, 0, PO.length);
        System.arraycopy(c, 0, cipher, PO.length, c.length);
        // m (the hash) goes last, after c; decryptBySanc relies on this order when it splits the
        // bytes back apart.
        System.arraycopy(m, 0, cipher, (PO.length + c.length), m.length);
        return cipher;
    }

    private static byte[] decryptBySanc(PrivateKey privateKey, byte[] data) throws Exception {
        ISDSCrypto cryptConnection = GMSSLSancConnectionUtils.getCryptConnection();
        SdfPrivateKey sancPrivate = (SdfPrivateKey) privateKey;
        // 拆分数据. 04 + x + y + c + m
        byte[] x = new byte[32];
        byte[] y = new byte[32];
        byte[] m = new byte[32];
        // c takes whatever is left after the prefix byte and three 32-byte fields, e.g. 113 - 1 -
        // 96 = 16 bytes. Input shorter than 97 bytes makes this size negative and throws
        // NegativeArraySizeException.
        byte[] c = new byte[data.length - 1 - x.length - y.length - m.length];
        // Copying starts at index 1, so the prefix byte is skipped without being checked.
        System.arraycopy(data, 1 , x, 0, x.length);
        System.arraycopy(data, 1 + x.length, y, 0, y.length);
        System.arraycopy(data, 1 + x.length + y.length, c, 0, c.length);
        System.arraycopy(data, 1 + x.length + y.length + c.length, m, 0, m.length);
        SM2refCipher sm2refCipher = new SM2refCipher(x, y, c, m);
        // The device picks the key by index with the ENCRYPT key type; the SdfPrivateKey password
        // is not used on this path.
        return cryptConnection.sm2Decrypt(sancPrivate.getIndex(),
                GMSSLSancKeyTypeEnum.ENCRYPT.getKeyType(), sm2refCipher);
    }

    /**
     * Same device encryption as encryptBySanc, but x, y, m and the trimmed c are packed into an
     * ASN1SM2Cipher and its encoding is returned.
     */
    private static byte[] encryptAsn1BySanc(PublicKey publicKey, byte[] data) throws Exception {
        ISDSCrypto cryptConnection = GMSSLSancConnectionUtils.getCryptConnection();
        SM2refPublicKey sm2refPublicKey = GMSSLSancConverUtils.converSM2RefPublicKey(publicKey);
        SM2refCipher sm2refCipher = cryptConnection.sm2Encrypt(sm2refPublicKey, data);
        // 准备参数
        ASN1SM2Cipher asn1SM2Cipher = new ASN1SM2Cipher(
                sm2refCipher.getX(),
                sm2refCipher.getY(),
                sm2refCipher.getM(),
                GMSSLByteArrayUtils.filterByteArrayZeroInFoot(sm2refCipher.getC(), data.length));
        System.out.println(sm2refCipher.toString());
        return asn1SM2Cipher.getEncoded();
    }

    private static byte[] decryptAsn1BySanc(PrivateKey privateKey, byte[] data) throws Exception {
        // Parses the encoded ASN.1 structure; x and y come back as BigIntegers and the hash and
        // ciphertext as byte arrays.
        ASN1SM2Cipher asn1SM2Cipher = ASN1SM2Cipher.getInstance(data);

        ISDSCrypto cryptConnection = GMSSLSancConnectionUtils.getCryptConnection();
        SdfPrivateKey sancPrivate = (SdfPrivateKey) privateKey;
        // This check runs only when JVM assertions are enabled; otherwise a null result fails at
        // the first coordinate getter.
        assert asn1SM2Cipher != null;
        System.out.println(data.length - 1 - 32 - 32 - 32);
        // BigInteger.toByteArray can give 33 bytes (a leading sign byte) or fewer than 32 when the
        // top bytes are zero. The coordinates and the hash are therefore passed through
        // changeByteArrayLength with 32 before the fixed-size SM2refCipher is built.
        SM2refCipher sm2refCipher = new SM2refCipher(
                GMSSLByteArrayUtils.changeByteArrayLength(asn1SM2Cipher.getxCoordinate().toByteArray(), 32),
                GMSSLByteArrayUtils.changeByteArrayLength(asn1SM2Cipher.getyCoordinate().toByteArray(), 32),
                asn1SM2Cipher.getCipherText(),
                GMSSLByteArrayUtils.changeByteArrayLength(asn1SM2Cipher.getHash(), 32));
        System.out.println(sm2refCipher.toString());
        // Decryption uses the key index and the ENCRYPT key type, as in decryptBySanc.
        return cryptConnection.sm2Decrypt(sancPrivate.getIndex(),
                GMSSLSancKeyTypeEnum.ENCRYPT.getKeyType(), sm2refCipher);

    }

    /**
     * 使用公钥对数据进行加密
     * 输入参数为base64编码后的数据。
     * 返回的参数也是经过base64编码的数据
     * @param publicKey 加密公钥
     * @param base64Data 加密数据
     * @return 返回加密的数据
     */
    public static String encryptByBC(PublicKey publicKey, String base64Data) throws CryptoException, IOException {
        // Base64 wrapper: the string is decoded, encrypted with SM2Engine, and the raw C1 | C2 |
        // C3 cipher is Base64-encoded back.
        byte[] data = GMSSLByteArrayUtils.base64Decode(base64Data);
        

        // The JCA key is converted to Bouncy Castle parameters; the cast to ECKeyParameters fails
        // if the conversion yields anything else.
        AsymmetricKeyParameter keyParameter = GMSSLX509Utils.convertECPublicKeyParameters(publicKey);
        byte[] cipher = GMSSLSM2EncryptUtils.encryptByBC((ECKeyParameters) keyParameter, new SecureRandom(),
                data, 0, data.length);

        return GMSSLByteArrayUtils.base64Encode(cipher);
    }

    /**
     * 使用公钥对数据进行加密
     * 输入参数为原文加密。
     * 返回的参数也为原文
     * @param publicKey 加密公钥
     * @param data 加密数据
     * @return 返回加密的数据
     */
    public static byte[] encryptByBC(PublicKey publicKey, byte[] data) throws CryptoException, IOException {


        // A new SecureRandom per call gives a fresh ephemeral point each time, so encrypting the
        // same data twice produces different ciphertexts.
        AsymmetricKeyParameter keyParameter = GMSSLX509Utils.convertECPublicKeyParameters(publicKey);
        byte[] cipher =  GMSSLSM2EncryptUtils.encryptByBC((ECKeyParameters) keyParameter, new SecureRandom(),
                data, 0, data.length);

        return cipher;
    }

    /**
     * Fixes the device type and delegates to the Base64 SDF wrapper.
     */
    public static String encryptByYunhsm(PublicKey publicKey, String base64Data) throws Exception {
        return GMSSLSM2EncryptUtils.encryptBySdf(SdfCryptoType.YUNHSM, publicKey, base64Data);
    }

    /**
     * Same as encryptByYunhsm but with the PCIE device type.
     */
    public static String encryptByPcie(PublicKey publicKey, String base64Data) throws Exception {
        return GMSSLSM2EncryptUtils.encryptBySdf(SdfCryptoType.PCIE, publicKey, base64Data);
    }

    /**
     * Decodes Base64, runs the byte-level encryptBySdf, and re-encodes. That method may still
     * reroute on server mode or the configured type.
     */
    public static String encryptBySdf(SdfCryptoType sdfCryptoType, PublicKey publicKey,
                                      String base64Data) throws Exception {
        byte [] data = GMSSLByteArrayUtils.base64Decode(base64Data);
        
        byte[] sdfCipher = GMSSLSM2EncryptUtils.encryptBySdf(sdfCryptoType, publicKey, data, 0, data.length);

        return GMSSLByteArrayUtils.base64Encode(sdfCipher);
    }

    /**
     * Base64 round trip around software decryption; the decrypted plaintext is returned
     * Base64-encoded, not as text.
     */
    public static String decryptByBC(PrivateKey privateKey, String base64Data) throws IOException, InvalidCipherTextException {
        AsymmetricKeyParameter keyParameter = GMSSLX509Utils.convertECPrivateKeyKeyParameters(privateKey);
        byte[] data = GMSSLByteArrayUtils.base64Decode(base64Data);
        byte[] out = GMSSLSM2EncryptUtils.decryptByBC((ECKeyParameters) keyParameter, data, 0, data.length);
        return GMSSLByteArrayUtils.base64Encode(out);
    }

    /**
     * Fixes the device type and delegates to decryptBySdf with the key index and password.
     */
    public static String decryptByYunhsm(int privateKeyIndex, String privateKeyPassword, String base64Data) throws Exception {
        return GMSSLSM2EncryptUtils.decryptBySdf(SdfCryptoType.YUNHSM, privateKeyIndex, privateKeyPassword, base64Data);
    }

    public static String decryptByPcie(int privateKeyIndex, String privateKeyPassword, String base64Data) throws Exception {
        return GMSSLSM2EncryptUtils.decryptBySdf(SdfCryptoType.PCIE, privateKeyIndex, privateKeyPassword, base64Data);
    }

    /**
     * Base64 wrapper over the byte-level decryptBySdf, which may override sdfCryptoType from the
     * global setting.
     */
    public static String decryptBySdf(SdfCryptoType sdfCryptoType, int privateKeyIndex, String privateKeyPassword,
                                      String base64Data) throws Exception {
        byte[] data = GMSSLByteArrayUtils.base64Decode(base64Data);
        byte[] out = GMSSLSM2EncryptUtils.decryptBySdf(sdfCryptoType,
                privateKeyIndex, privateKeyPassword, data, 0, data.length);
        
        return GMSSLByteArrayUtils.base64Encode(out);
    }

    /**
     * Base64 wrapper that returns the ASN1SM2Cipher encoding in Base64.
     */
    public static String encryptASN1ByBC(PublicKey publicKey, String base64Data) throws CryptoException, IOException {
        byte[] data = GMSSLByteArrayUtils.base64Decode(base64Data);
        
        byte[] cipher = encryptASN1ByBC(publicKey, data);

        return GMSSLByteArrayUtils.base64Encode(cipher);
    }

    /**
     * Converts the JCA key and runs the ASN.1 software encryption with a fresh SecureRandom.
     */
    public static byte[] encryptASN1ByBC(PublicKey publicKey, byte[] data) throws CryptoException, IOException {

        AsymmetricKeyParameter keyParameter = GMSSLX509Utils.convertECPublicKeyParameters(publicKey);
        byte[] cipher = GMSSLSM2EncryptUtils.encryptASN1ByBC((ECKeyParameters) keyParameter, new SecureRandom(),
                data, 0, data.length);

        return cipher;
    }

    /**
     * Fixed-device wrappers over encryptASN1BySdf.
     */
    public static String encryptASN1ByYunhsm(PublicKey publicKey, String base64Data) throws Exception {
        return GMSSLSM2EncryptUtils.encryptASN1BySdf(SdfCryptoType.YUNHSM, publicKey, base64Data);
    }

    public static String encryptASN1ByPcie(PublicKey publicKey, String base64Data) throws Exception {
        return GMSSLSM2EncryptUtils.encryptASN1BySdf(SdfCryptoType.PCIE, publicKey, base64Data);
    }

    /**
     * Decodes Base64, runs the device ASN.1 encryption, and re-encodes.
     */
    public static String encryptASN1BySdf(SdfCryptoType sdfCryptoType, PublicKey publicKey,
                                      String base64Data) throws Exception {

        byte [] data = GMSSLByteArrayUtils.base64Decode(base64Data);
        
        byte[] sdfCipher = GMSSLSM2EncryptUtils.encryptASN1BySdf(sdfCryptoType, publicKey, data, 0, data.length);

        return GMSSLByteArrayUtils.base64Encode(sdfCipher);
    }

    /**
     * Base64 wrapper over decryptASN1ByBC; the plaintext is returned Base64-encoded.
     */
    public static String decryptASN1ByBC(PrivateKey privateKey, String base64Data) throws IOException, InvalidCipherTextException {
        
        byte[] data = GMSSLByteArrayUtils.base64Decode(base64Data);
        
        byte[] out = GMSSLSM2EncryptUtils.decryptASN1ByBC(privateKey, data);
        return GMSSLByteArrayUtils.base64Encode(out);
    }

    /**
     * Converts the JCA private key, then decrypts the whole array as one ASN.1 cipher.
     */
    public static byte[] decryptASN1ByBC(PrivateKey privateKey, byte[] data) throws IOException, InvalidCipherTextException {
        AsymmetricKeyParameter keyParameter = GMSSLX509Utils.convertECPrivateKeyKeyParameters(privateKey);
        
        return GMSSLSM2EncryptUtils.decryptASN1ByBC((ECKeyParameters) keyParameter, data, 0, data.length);
    }

    /**
     * Fixed-device wrappers over decryptASN1BySdf.
     */
    public static String decryptASN1ByYunhsm(int privateKeyIndex, String privateKeyPassword, String base64Data) throws Exception {
        return GMSSLSM2EncryptUtils.decryptASN1BySdf(SdfCryptoType.YUNHSM, privateKeyIndex, privateKeyPassword, base64Data);
    }

    public static String decryptASN1ByPcie(int privateKeyIndex, String privateKeyPassword, String base64Data) throws Exception {
        return GMSSLSM2EncryptUtils.decryptASN1BySdf(SdfCryptoType.PCIE, privateKeyIndex, privateKeyPassword, base64Data);
    }

    /**
     * Decodes Base64, runs the device ASN.1 decryption, and re-encodes the plaintext.
     */
    public static String decryptASN1BySdf(SdfCryptoType sdfCryptoType, int privateKeyIndex, String privateKeyPassword,
                                          String base64Data) throws Exception {
        byte[] data = GMSSLByteArrayUtils.base64Decode(base64Data);
        byte[] out = GMSSLSM2EncryptUtils.decryptASN1BySdf(sdfCryptoType,
                privateKeyIndex, privateKeyPassword, data, 0, data.length);

        return GMSSLByteArrayUtils.base64Encode(out);
    }

    // *******************************************以下均为不带BASE64转码的方法，底层*****************************************************************

    public static byte[] encryptByBC(ECKeyParameters keyParameter,
                                           SecureRandom secureRandom,
                                           byte[] input, int inOff, int length) throws InvalidCipherTextException {
        // A new engine per call means no state is shared between calls or threads. SM2Engine's
        // default mode emits C1 | C2 | C3; on a 256-bit curve a 16-byte input gives 65 + 16 + 32 =
        // 113 bytes.
        SM2Engine sm2Engine = new SM2Engine();
        sm2Engine.init(true, new ParametersWithRandom(keyParameter, secureRandom));

        return sm2Engine.processBlock(input, inOff, length);
    }

    public static byte[] decryptByBC(ECKeyParameters keyParameter,
                                     byte[] input, int inOff, int length) throws InvalidCipherTextException {
        SM2Engine sm2Engine = new SM2Engine();
        // Decryption needs no randomness; processBlock throws InvalidCipherTextException when the
        // embedded hash does not match.
        sm2Engine.init(false, keyParameter);

        return sm2Engine.processBlock(input, inOff,  length);
    }

    /**
     * SM2Engine加密后生成的数据是C1 | C2 | C3, 需要特殊处理转成asn1形式
     */
    public static byte[] encryptASN1ByBC(ECKeyParameters keyParameter,
                                         SecureRandom secureRandom, byte[] input, int inOff,
                                         int length) throws InvalidCipherTextException, IOException {
        SM2Engine sm2Engine = new SM2Engine();
        sm2Engine.init(true, new ParametersWithRandom(keyParameter, secureRandom));
        byte[] ciphertext = sm2Engine.processBlock(input, inOff, length);

        // --------------------特殊处理 ----------------
        // SM2Engine 生成的  C1 | C2 | C3
        ECCurve curve = keyParameter.getParameters().getCurve();
        // Bytes per coordinate, rounded up: a 256-bit field gives (256 + 7) / 8 = 32, so c1 is 2 *
        // 32 + 1 = 65 bytes.
        int curveLength = (curve.getFieldSize() + 7) / 8;
        byte[] c1 = new byte[curveLength * 2 + 1];
        // C1 is taken as an uncompressed point at the start of the engine output; decodePoint also
        // checks the point lies on the curve.
        System.arraycopy(ciphertext, 0, c1, 0, c1.length);
        ECPoint c1P = curve.decodePoint(c1);
        // Field-element encodings are fixed at the coordinate length, unlike
        // BigInteger.toByteArray.
        byte[] xb = c1P.getXCoord().getEncoded();
        byte[] yb = c1P.getYCoord().getEncoded();
        SM3Digest digest = new SM3Digest();
        byte[] c2 = new byte[length];
        // C2 is located from the end: with 113 bytes total and length 16, it starts at 113 - 16 -
        // 32 = 65, right after C1.
        System.arraycopy(ciphertext, ciphertext.length - length - digest.getDigestSize(), c2, 0, length);
        byte[] c3 = new byte[digest.getDigestSize()];
        // C3 is the last SM3 digest-size bytes (32).
        System.arraycopy(ciphertext, ciphertext.length - digest.getDigestSize(), c3, 0, digest.getDigestSize());

        // The constructor order is x, y, hash, ciphertext, the same order used by
        // encryptAsn1BySanc.
        ASN1SM2Cipher asn1SM2Cipher = new ASN1SM2Cipher(xb, yb, c3, c2);
        byte[] result = asn1SM2Cipher.toASN1Primitive().getEncoded();
        return result;
    }

    /**
     * 解密整个asn1形式的密文
     */
    public static byte[] decryptASN1ByBC(ECKeyParameters keyParameter, byte[] input) throws InvalidCipherTextException {
        // Convenience overload that treats the whole array as one ASN.1 cipher.
        return decryptASN1ByBC(keyParameter, input, 0, input.length);
    }

    /**
     * asn1形式的密文需要特殊处理转成SM2Engine使用的 C1 | C2 | C3 后解密
     */
    public static byte[] decryptASN1ByBC(ECKeyParameters keyParameter, byte[] input, int inOff, int length) throws InvalidCipherTextException {
        // --------------------处理asn1
        byte[] sm2CipherASN1 = new byte[length];
        // The slice is copied so getInstance sees exactly the ASN.1 bytes between inOff and inOff
        // + length.
        System.arraycopy(input, inOff, sm2CipherASN1, 0, length);
        ASN1SM2Cipher asn1 = ASN1SM2Cipher.getInstance(sm2CipherASN1);

        // 获取x和y
        ECCurve curve = keyParameter.getParameters().getCurve();
        BigInteger x = asn1.getxCoordinate();
        BigInteger y = asn1.getyCoordinate();
        // Rebuilds C1 from the decoded coordinates.
        ECPoint point = curve.createPoint(x, y);
        // 这里直接使用false
        byte[] c1 = point.getEncoded(false);
        // C2 and C3 are taken from the structure as they are; their lengths are not checked here.
        byte[] c2 = asn1.getCipherText();
        byte[] c3 = asn1.getHash();

        // 拼接成 c1 || c2 || c3
        byte[] ciphertext = Arrays.concatenate(c1, c2, c3);
        // The concatenation must follow SM2Engine's default C1 | C2 | C3 order, or the hash check
        // in processBlock fails.
        SM2Engine sm2Engine = new SM2Engine();
        sm2Engine.init(false, keyParameter);
        byte[] M = sm2Engine.processBlock(ciphertext, 0, ciphertext.length);
        return M;
    }

    /**
     * 使用sdf加密接口加密
     * @param sdfCryptoType 加密设备类型
     */
    public static byte[] encryptBySdf(SdfCryptoType sdfCryptoType, PublicKey publicKey,
                                            byte[] input, int inOff, int length) throws Exception {
        // Server mode or the SANC_HSM type reroutes to encrypt with the whole input, so
        // sdfCryptoType, inOff and length are ignored on that path. This does not loop, because
        // encrypt never calls back here in those modes.
        if (GMSSLPkiCryptoInit.isHsmServer() || GMSSLPkiCryptoInit.getCryptoType() == GMSSLCryptoType.SANC_HSM) {
            // 如果是服务器形式或三未密码机，交由通用方法处理
            return encrypt(publicKey, input);
        }

        // The globally configured DONGJIN_HSM type overrides whatever device type the caller
        // passed.
        if (GMSSLPkiCryptoInit.getCryptoType() == GMSSLCryptoType.DONGJIN_HSM) {
            sdfCryptoType = SdfCryptoType.DONGJIN;
        }

        // release runs in the finally block, so the engine is released even when init or
        // processBlock throws.
        SdfECEngine sdfECEngine = new SdfECEngine(sdfCryptoType);
        byte[] sdfCipher;
        try {
            // The key must be a java.security.interfaces.ECPublicKey; other key types fail with
            // ClassCastException.
            sdfECEngine.init(true, new SdfECKeyParameters((ECPublicKey) publicKey));

            sdfCipher = sdfECEngine.processBlock(input, inOff, length);
        } finally {
            sdfECEngine.release();
        }

        return sdfCipher;
    }

    /**
     * 使用sdf加密接口解密
     * @param sdfCryptoType 加密设备类型
     */
    public static byte[] decryptBySdf(SdfCryptoType sdfCryptoType, int privateKeyIndex, String privateKeyPassword,
                                      byte[] input, int inOff, int length) throws Exception {
        // Reroutes like encryptBySdf, wrapping index and password in a new SdfPrivateKey; offsets
        // are ignored and the whole input is decrypted.
        if (GMSSLPkiCryptoInit.isHsmServer() || GMSSLPkiCryptoInit.getCryptoType() == GMSSLCryptoType.SANC_HSM) {
            // 如果是服务器形式或三未密码机，交由通用方法处理
            return decrypt(new SdfPrivateKey(privateKeyIndex, privateKeyPassword), input);
        }

        // The global DONGJIN_HSM setting overrides the requested device type, as in encryptBySdf.
        if (GMSSLPkiCryptoInit.getCryptoType() == GMSSLCryptoType.DONGJIN_HSM) {
            sdfCryptoType = SdfCryptoType.DONGJIN;
        }

        SdfECEngine sdfECEngineDecrypt = new SdfECEngine(sdfCryptoType);

        // The key object is built from index and password by GMSSLSM2KeyUtils; init runs before
        // the try, so release is reached only once init has returned.
        SdfPrivateKey sdfPrivateKey = GMSSLSM2KeyUtils.genSdfPrivateKey(privateKeyIndex, privateKeyPassword);
        sdfECEngineDecrypt.init(false, new SdfECKeyParameters(sdfPrivateKey));

        byte[] out;
        try {
            // processBlock decrypts only the input slice from inOff to inOff + length.
            out = sdfECEngineDecrypt.processBlock(input, inOff, length);
        } finally {
            sdfECEngineDecrypt.release();
        }
        return out;
    }

    /**
     * 使用sdf加密接口加密
     * @param sdfCryptoType 加密设备类型
     */
    public static byte[] encryptASN1BySdf(SdfCryptoType sdfCryptoType, PublicKey publicKey,
                                            byte[] input, int inOff, int length) throws Exception {
        // Reroutes to encryptAsn1Data with the whole input when in server mode or the type is
        // SANC_HSM, ignoring the offsets.
        if (GMSSLPkiCryptoInit.isHsmServer() || GMSSLPkiCryptoInit.getCryptoType() == GMSSLCryptoType.SANC_HSM) {
            // 如果是服务器形式或三未密码机，交由通用方法处理
            return encryptAsn1Data(publicKey, input);
        }

        // The global DONGJIN_HSM setting overrides the requested device type.
        if (GMSSLPkiCryptoInit.getCryptoType() == GMSSLCryptoType.DONGJIN_HSM) {
            sdfCryptoType = SdfCryptoType.DONGJIN;
        }

        SdfECEngine sdfECEngine = new SdfECEngine(sdfCryptoType);
        byte[] sdfCipher;
        try {
            sdfECEngine.init(true, new SdfECKeyParameters((ECPublicKey) publicKey));

            // processBlockASN1 is the engine's ASN.1 variant; the engine is released in the
            // finally block, as in encryptBySdf.
            sdfCipher = sdfECEngine.processBlockASN1(input, inOff, length);
        } finally {
            sdfECEngine.release();
        }

        return sdfCipher;
    }

    /**
     * 使用sdf加密接口解密
     * @param sdfCryptoType 加密设备类型
     */
    public static byte[] decryptASN1BySdf(SdfCryptoType sdfCryptoType, int privateKeyIndex, String privateKeyPassword,
                                      byte[] input, int inOff, int length) throws Exception {
        // Reroutes to decryptAsn1Cipher with a new SdfPrivateKey built from index and password;
        // the whole input is used and the offsets are ignored.
        if (GMSSLPkiCryptoInit.isHsmServer() || GMSSLPkiCryptoInit.getCryptoType() == GMSSLCryptoType.SANC_HSM) {
            // 如果是服务器形式或三未密码机，交由通用方法处理
            return decryptAsn1Cipher(new SdfPrivateKey(privateKeyIndex, privateKeyPassword), input);
        }

        // The global DONGJIN_HSM setting overrides the requested device type.
        if (GMSSLPkiCryptoInit.getCryptoType() == GMSSLCryptoType.DONGJIN_HSM) {
            sdfCryptoType = SdfCryptoType.DONGJIN;
        }

        SdfECEngine sdfECEngineDecrypt = new SdfECEngine(sdfCryptoType);

        // As in decryptBySdf, init runs before the try, so release is reached only once init has
        // returned.
        SdfPrivateKey sdfPrivateKey = GMSSLSM2KeyUtils.genSdfPrivateKey(privateKeyIndex, privateKeyPassword);
        sdfECEngineDecrypt.init(false, new SdfECKeyParameters(sdfPrivateKey));

        byte[] out;
        try {
            // The ASN.1 variant parses the input slice from inOff to inOff + length as an encoded
            // cipher before the device decrypts it.
            out = sdfECEngineDecrypt.processBlockASN1(input, inOff, length);
        } finally {
            sdfECEngineDecrypt.release();
        }
        return out;
    }

}
