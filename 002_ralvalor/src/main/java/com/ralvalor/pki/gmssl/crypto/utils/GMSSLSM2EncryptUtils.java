/*
 * Provides SM2 public-key encryption and decryption, sending each call to one backend chosen by
 * the process-wide crypto type in GMSSLPkiCryptoInit. The backends are Bouncy Castle in software,
 * SDF device engines for PCIe and cloud HSM, a mini PCIe helper, and a SANC HSM connection. Two
 * ciphertext forms are supported: raw C1 || C2 || C3 bytes, and an ASN.1 structure holding x, y,
 * hash and ciphertext. Base64 String overloads decode their input, delegate to the byte[] versions
 * and re-encode the result. Hardware decryption identifies the key by an SdfPrivateKey index and
 * password instead of key material.
 */
package com.ralvalor.pki.gmssl.crypto.utils;

import com.quatetix.devicev4.api.ISDSCrypto;
import com.quatetix.devicev4.gb.struct.key.sm2.SM2refCipher;
import com.quatetix.devicev4.gb.struct.key.sm2.SM2refPublicKey;
import com.ralvalor.SafeKey.utils.MiniPcieSm2EncryptUtils;
import com.ralvalor.pki.gmssl.asn1.crypto.ASN1SM2Cipher;
import com.ralvalor.pki.gmssl.core.utils.GMSSLByteArrayUtils;
import com.ralvalor.pki.gmssl.core.utils.GMSSLX509Utils;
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
 * Every member is static, so callers use the class directly; the only shared inputs are the global
 * crypto type and the registered provider.
 */
public class GMSSLSM2EncryptUtils {


    private static Logger logger = LoggerFactory.getLogger(GMSSLSM2EncryptUtils.class.getName());

    /**
     * 保证有BC，不判断ECDSA相关算法是否能用
     */
    static {
        // Runs once at class load and registers Bouncy Castle only when no provider named BC is
        // present, so an existing registration is never added a second time.
        if (Security.getProvider("BC") == null) {
            Security.addProvider(new BouncyCastleProvider());
        }
    }


    public static byte[] encrypt(PublicKey publicKey, byte[] data) throws Exception {
        // The crypto type is read again on every call, so changing it in GMSSLPkiCryptoInit
        // redirects later calls. Any type not listed falls through to the Bouncy Castle software
        // path.
        switch (GMSSLPkiCryptoInit.getCryptoType()) {
            case PCI_E:
                return encryptBySdf(SdfCryptoType.PCIE, publicKey, data, 0, data.length);
            case MINI_PCI_E:
                // false asks the helper for the raw form; encryptAsn1Data passes true to the same
                // helper for the ASN.1 form.
                return MiniPcieSm2EncryptUtils.encrypt(data, publicKey, false);
            case XDJA_HSM:
                return encryptBySdf(SdfCryptoType.YUNHSM, publicKey, data, 0, data.length);
            case SANC_HSM:
                return encryptBySanc(publicKey, data);
            default:
                return encryptByBC(publicKey, data);
        }

    }

    public static byte[] decrypt(PrivateKey privateKey, byte[] data) throws Exception {
        switch (GMSSLPkiCryptoInit.getCryptoType()) {
            case PCI_E:
                // Hardware branches need an SdfPrivateKey, which names a device key by index and
                // password; any other PrivateKey throws ClassCastException here.
                SdfPrivateKey pciePrivate = (SdfPrivateKey) privateKey;
                return decryptBySdf(SdfCryptoType.PCIE, pciePrivate.getIndex(), pciePrivate.getStringPassword(), data, 0, data.length);
            case MINI_PCI_E:
                SdfPrivateKey miniPciePrivate = (SdfPrivateKey) privateKey;
                return MiniPcieSm2EncryptUtils.decrypt(data, miniPciePrivate.getIndex(), miniPciePrivate.getStringPassword(), false);
            case XDJA_HSM:
                SdfPrivateKey hsmPrivate = (SdfPrivateKey) privateKey;
                return decryptBySdf(SdfCryptoType.YUNHSM, hsmPrivate.getIndex(), hsmPrivate.getStringPassword(), data, 0, data.length);
            case SANC_HSM:
                // decryptBySanc also casts the key to SdfPrivateKey and uses only its index.
                return decryptBySanc(privateKey, data);
            default:
                // The software path turns the JCA key into Bouncy Castle parameters; the cast
                // assumes the conversion yields EC key parameters.
                AsymmetricKeyParameter keyParameter = GMSSLX509Utils.convertECPrivateKeyKeyParameters(privateKey);
                return decryptByBC((ECKeyParameters) keyParameter, data, 0, data.length);
        }
    }

    /**
     * Dispatches the same way as encrypt, but every branch returns the ASN.1 ciphertext form
     * instead of raw bytes.
     */
    public static byte[] encryptAsn1Data(PublicKey publicKey, byte[] data) throws Exception {
        switch (GMSSLPkiCryptoInit.getCryptoType()) {
            case PCI_E:
                return encryptASN1BySdf(SdfCryptoType.PCIE, publicKey, data, 0, data.length);
            case MINI_PCI_E:
                return MiniPcieSm2EncryptUtils.encrypt(data, publicKey, true);
            case XDJA_HSM:
                return encryptASN1BySdf(SdfCryptoType.YUNHSM, publicKey, data, 0, data.length);
            case SANC_HSM:
                return encryptAsn1BySanc(publicKey,data);
            default:
                return encryptASN1ByBC(publicKey, data);
        }

    }

    /**
     * Inverse of encryptAsn1Data, with the same key rules as decrypt: hardware branches cast to
     * SdfPrivateKey and the default converts to Bouncy Castle parameters.
     */
    public static byte[] decryptAsn1Cipher(PrivateKey privateKey, byte[] data) throws Exception {
        switch (GMSSLPkiCryptoInit.getCryptoType()) {
            case PCI_E:
                SdfPrivateKey pciePrivate = (SdfPrivateKey) privateKey;
                return decryptASN1BySdf(SdfCryptoType.PCIE, pciePrivate.getIndex(), pciePrivate.getStringPassword(), data, 0, data.length);
            case MINI_PCI_E:
                SdfPrivateKey miniPciePrivate = (SdfPrivateKey) privateKey;
                return MiniPcieSm2EncryptUtils.decrypt(data, miniPciePrivate.getIndex(), miniPciePrivate.getStringPassword(), true);
            case XDJA_HSM:
                SdfPrivateKey hsmPrivate = (SdfPrivateKey) privateKey;
                return decryptASN1BySdf(SdfCryptoType.YUNHSM, hsmPrivate.getIndex(), hsmPrivate.getStringPassword(), data, 0, data.length);
            case SANC_HSM:
                return decryptAsn1BySanc(privateKey, data);
            default:
                AsymmetricKeyParameter keyParameter = GMSSLX509Utils.convertECPrivateKeyKeyParameters(privateKey);
                return decryptASN1ByBC((ECKeyParameters) keyParameter, data, 0, data.length);
        }
    }


    private static byte[] encryptBySanc(PublicKey publicKey, byte[] data) throws Exception {
        // Gets the SANC connection and converts the JCA public key into the device's public-key
        // struct before encrypting.
        ISDSCrypto cryptConnection = GMSSLSancConnectionUtils.getCryptConnection();
        SM2refPublicKey sm2refPublicKey = GMSSLSancConverUtils.converSM2RefPublicKey(publicKey);
        SM2refCipher sm2refCipher = cryptConnection.sm2Encrypt(sm2refPublicKey, data);
        //加密机返回的C可能尾部补0，按明文长度截取
        byte[] x = sm2refCipher.getX();
        byte[] y = sm2refCipher.getY();
        byte[] c = sm2refCipher.getC();
        // The length of C is passed to the trim so that it matches the plaintext. decryptBySanc
        // works out C's length from the total size, so extra bytes left here would shift where it
        // reads M.
        c = GMSSLByteArrayUtils.filterByteArrayZeroInFoot(c, data.length);
        byte[] m = sm2refCipher.getM();
        //获取C1,x+y还要多一个字节0x04
        byte[] point = new byte[x.length + y.length + 1];
        // 0x04 is the uncompressed-point tag, giving C1 the same 1 + |x| + |y| shape that Bouncy
        // Castle's SM2Engine writes.
        point[0] = 0X04;
        System.arraycopy(x, 0, point, 1, x.length);
        System.arraycopy(y, 0, point, x.length + 1, y.length);

        // The output layout is C1 || C || M. For example, 32-byte x and y, a 10-byte plaintext and
        // a 32-byte M give 65 + 10 + 32 = 107 bytes.
        byte[] cipher = new byte[point.length + c.length + m.length];
        System.arraycopy(point, 0, cipher, 0, point.length);
        System.arraycopy(c, 0, cipher, point.length, c.length);
        System.arraycopy(m, 0, cipher, point.length + c.length, m.length);
        return cipher;
    }

    private static byte[] decryptBySanc(PrivateKey privateKey, byte[] data) throws Exception {
        ISDSCrypto cryptConnection = GMSSLSancConnectionUtils.getCryptConnection();
        SdfPrivateKey sancPrivate = (SdfPrivateKey) privateKey;
        // x, y and M are taken at a fixed 32 bytes each; everything between y and the final 32
        // bytes is taken as C.
        byte[] x = new byte[32];
        byte[] y = new byte[32];
        byte[] m = new byte[32];
        // C's length is the total minus 97 (1 + 32 + 32 + 32), so the 107-byte example gives 10.
        // The first byte is skipped as the point tag. Input shorter than 97 bytes gives a negative
        // size and throws NegativeArraySizeException.
        byte[] c = new byte[data.length - 1 - x.length - y.length - m.length];
        //格式：C1(x+y)+C2+C3
        //去掉第一个字节04标识
        System.arraycopy(data, 1, x, 0, x.length);
        System.arraycopy(data, 1 + x.length, y, 0, y.length);
        // Offsets follow the C1 || C || M order that encryptBySanc writes.
        System.arraycopy(data, 1 + x.length + y.length, c, 0, c.length);
        System.arraycopy(data, 1 + x.length + y.length + c.length, m, 0, m.length);
        SM2refCipher sm2refCipher = new SM2refCipher(x, y, c, m);
        // Decrypts on the device with the key at the SdfPrivateKey index, using the ENCRYPT key
        // type.
        return cryptConnection.sm2Decrypt(sancPrivate.getIndex(), GMSSLSancKeyTypeEnum.ENCRYPT.getKeyType(), sm2refCipher);
    }


    private static byte[] encryptAsn1BySanc(PublicKey publicKey, byte[] data) throws Exception {
        ISDSCrypto cryptConnection = GMSSLSancConnectionUtils.getCryptConnection();
        SM2refPublicKey sm2refPublicKey = GMSSLSancConverUtils.converSM2RefPublicKey(publicKey);
        SM2refCipher sm2refCipher = cryptConnection.sm2Encrypt(sm2refPublicKey, data);
        // The ASN.1 structure gets x, y, then M in the hash slot and the trimmed C as ciphertext.
        // This is the same argument order encryptASN1ByBC uses with c3 and c2.
        ASN1SM2Cipher asn1SM2Cipher = new ASN1SM2Cipher(sm2refCipher.getX(), sm2refCipher.getY(), sm2refCipher.getM(), GMSSLByteArrayUtils.filterByteArrayZeroInFoot(sm2refCipher.getC(), data.length));
        System.out.println(sm2refCipher.toString());
        return asn1SM2Cipher.getEncoded();
    }

    private static byte[] decryptAsn1BySanc(PrivateKey privateKey, byte[] data) throws Exception {
        // Parses the ASN.1 ciphertext first, then rebuilds the device cipher struct from its
        // fields.
        ASN1SM2Cipher asn1SM2Cipher = ASN1SM2Cipher.getInstance(data);
        ISDSCrypto cryptConnection = GMSSLSancConnectionUtils.getCryptConnection();
        SdfPrivateKey sancPrivate = (SdfPrivateKey) privateKey;
        assert asn1SM2Cipher != null;
        System.out.println(data.length - 1 - 32 - 32 - 32);
        // BigInteger.toByteArray returns a minimal two's-complement form. A 32-byte coordinate
        // with its top bit set comes back as 33 bytes, and one with leading zero bytes comes back
        // shorter. Each coordinate, and the hash, therefore goes through changeByteArrayLength
        // with 32.
        SM2refCipher sm2refCipher = new SM2refCipher(GMSSLByteArrayUtils.changeByteArrayLength(asn1SM2Cipher.getxCoordinate().toByteArray(), 32),
                GMSSLByteArrayUtils.changeByteArrayLength(asn1SM2Cipher.getyCoordinate().toByteArray(), 32),
                asn1SM2Cipher.getCipherText(),
                GMSSLByteArrayUtils.changeByteArrayLength(asn1SM2Cipher.getHash(), 32));
        System.out.println(sm2refCipher.toString());
        // Decrypts with the ENCRYPT key type at the key's index, as decryptBySanc does for the raw
        // form.
        return cryptConnection.sm2Decrypt(sancPrivate.getIndex(), GMSSLSancKeyTypeEnum.ENCRYPT.getKeyType(), sm2refCipher);
    }

    /**
     * BC加密
     *
     * @param publicKey        公钥参数
     * @param base64SourceData base64Source数据
     * @return 加密后数据
     * @throws CryptoException
     * @throws IOException
     */
    public static String encryptByBC(PublicKey publicKey, String base64SourceData) throws CryptoException, IOException {
        // Base64 text in and out: decodes the plaintext, encrypts it with Bouncy Castle into raw
        // C1C2C3, then Base64-encodes the ciphertext.
        byte[] data = GMSSLByteArrayUtils.base64Decode(base64SourceData);
        AsymmetricKeyParameter keyParameter = GMSSLX509Utils.convertECPublicKeyParameters(publicKey);
        // A new SecureRandom on each call supplies SM2's ephemeral value, so encrypting the same
        // data twice gives different ciphertexts.
        byte[] cipher = encryptByBC((ECKeyParameters) keyParameter, new SecureRandom(), data, 0, data.length);
        return GMSSLByteArrayUtils.base64Encode(cipher);
    }

    /**
     * BC加密
     *
     * @param publicKey        公钥参数
     * @param baseBinarySource 数据
     * @return 加密后数据
     * @throws CryptoException
     * @throws IOException
     */
    public static byte[] encryptByBC(PublicKey publicKey, byte[] baseBinarySource) throws CryptoException, IOException {
        // Always uses Bouncy Castle whatever the global crypto type; encrypt is the entry point
        // that dispatches by type.
        AsymmetricKeyParameter keyParameter = GMSSLX509Utils.convertECPublicKeyParameters(publicKey);
        return encryptByBC((ECKeyParameters) keyParameter, new SecureRandom(), baseBinarySource, 0, baseBinarySource.length);
    }

    /**
     * 云HSM加密
     *
     * @param publicKey        公钥参数
     * @param base64SourceData base64Source数据
     * @return 加密后数据
     * @throws Exception
     */
    public static String encryptByYunhsm(PublicKey publicKey, String base64SourceData) throws Exception {
        // Uses the YUNHSM device type, the same one the XDJA_HSM branch of encrypt passes.
        return encryptBySdf(SdfCryptoType.YUNHSM, publicKey, base64SourceData);
    }


    /**
     * PCIE加密
     *
     * @param publicKey        公钥参数
     * @param base64SourceData base64Source数据
     * @return 加密后数据
     * @throws Exception
     */
    public static String encryptByPcie(PublicKey publicKey, String base64SourceData) throws Exception {
        // Uses the PCIE device type, matching the PCI_E branch of encrypt.
        return encryptBySdf(SdfCryptoType.PCIE, publicKey, base64SourceData);
    }

    /**
     * 使用设备加密
     *
     * @param sdfCryptoType    加密机类型
     * @param publicKey        公钥参数
     * @param base64SourceData base64Source
     * @return 加密后数据
     * @throws Exception
     */
    public static String encryptBySdf(SdfCryptoType sdfCryptoType, PublicKey publicKey, String base64SourceData) throws Exception {
        // Decodes the whole Base64 input and encrypts all of it, from offset 0 for its full
        // length.
        byte[] data = GMSSLByteArrayUtils.base64Decode(base64SourceData);
        byte[] sdfCipher = encryptBySdf(sdfCryptoType, publicKey, data, 0, data.length);
        return GMSSLByteArrayUtils.base64Encode(sdfCipher);
    }


    /**
     * BC解密
     *
     * @param privateKey       私钥
     * @param base64CipherData 加密后数据
     * @return 解密后数据
     * @throws IOException
     * @throws InvalidCipherTextException
     */
    public static String decryptByBC(PrivateKey privateKey,
                                     String base64CipherData) throws IOException, InvalidCipherTextException {
        // The recovered plaintext is returned Base64-encoded, so binary plaintext survives as
        // text.
        AsymmetricKeyParameter keyParameter = GMSSLX509Utils.convertECPrivateKeyKeyParameters(privateKey);
        byte[] data = GMSSLByteArrayUtils.base64Decode(base64CipherData);
        byte[] out = decryptByBC((ECKeyParameters) keyParameter, data, 0, data.length);
        return GMSSLByteArrayUtils.base64Encode(out);
    }

    /**
     * 云HSM解密
     *
     * @param privateKeyIndex    私钥索引
     * @param priKeyPassword     私钥密码
     * @param base64CipherSource base64加密后数据
     * @return 解密后数据
     * @throws Exception
     */
    public static String decryptByYunhsm(int privateKeyIndex, String priKeyPassword, String base64CipherSource) throws Exception {
        // Decrypts on the YUNHSM device type with the key named by index and password.
        return decryptBySdf(SdfCryptoType.YUNHSM, privateKeyIndex, priKeyPassword, base64CipherSource);
    }

    /**
     * PCIE解密
     *
     * @param privateKeyIndex    私钥索引
     * @param priKeyPassword     私钥密码
     * @param base64CipherSource base64加密后数据
     * @return 解密后数据
     * @throws Exception
     */
    public static String decryptByPcie(int privateKeyIndex, String priKeyPassword, String base64CipherSource) throws Exception {
        // Decrypts on the PCIE device type with the key named by index and password.
        return decryptBySdf(SdfCryptoType.PCIE, privateKeyIndex, priKeyPassword, base64CipherSource);
    }

    /**
     * 设备解密
     *
     * @param sdfCryptoType      加密机类型
     * @param privateKeyIndex    私钥索引
     * @param priKeyPassword     私钥密码
     * @param base64CipherSource base64加密后数据
     * @return 解密后数据
     * @throws Exception
     */
    public static String decryptBySdf(SdfCryptoType sdfCryptoType, int privateKeyIndex, String priKeyPassword, String base64CipherSource) throws Exception {
        // Decodes the whole Base64 ciphertext, decrypts it on the device and re-encodes the
        // plaintext.
        byte[] data = GMSSLByteArrayUtils.base64Decode(base64CipherSource);
        byte[] out = decryptBySdf(sdfCryptoType, privateKeyIndex, priKeyPassword, data, 0, data.length);
        return GMSSLByteArrayUtils.base64Encode(out);
    }

    /**
     * BC sm2加密 ASN1
     *
     * @param publicKey        公钥参数
     * @param base64SourceData base64Source数据
     * @return 加密后数据
     * @throws CryptoException
     * @throws IOException
     */
    public static String encryptASN1ByBC(PublicKey publicKey,
                                         String base64SourceData) throws CryptoException,
            IOException {
        // Base64 wrapper around the byte[] ASN.1 encrypt below.
        byte[] data = GMSSLByteArrayUtils.base64Decode(base64SourceData);
        byte[] asn1 = encryptASN1ByBC(publicKey, data);
        return GMSSLByteArrayUtils.base64Encode(asn1);
    }

    /**
     * BC sm2加密 ASN1
     *
     * @param publicKey           公钥参数
     * @param baseBinarySourceData 数据
     * @return 加密后数据
     * @throws CryptoException
     * @throws IOException
     */
    public static byte[] encryptASN1ByBC(PublicKey publicKey, byte[] baseBinarySourceData) throws CryptoException, IOException {
        // Converts the JCA key and encrypts the whole array with a fresh SecureRandom.
        AsymmetricKeyParameter keyParameter = GMSSLX509Utils.convertECPublicKeyParameters(publicKey);
        byte[] out = encryptASN1ByBC((ECKeyParameters) keyParameter, new SecureRandom(), baseBinarySourceData, 0, baseBinarySourceData.length);
        return out;
    }

    /**
     * 使用云加密机加密 ASN1
     *
     * @param publicKey        公钥参数
     * @param base64SourceData base64Source
     * @return 加密后数据
     * @throws Exception
     */
    public static String encryptASN1ByYunhsm(PublicKey publicKey, String base64SourceData) throws Exception {
        // ASN.1 encryption on the YUNHSM device type.
        return encryptASN1BySdf(SdfCryptoType.YUNHSM, publicKey, base64SourceData);
    }

    /**
     * 使用PCIE加密 ASN1
     *
     * @param publicKey        公钥参数
     * @param base64SourceData base64Source
     * @return 加密后数据
     * @throws Exception
     */
    public static String encryptASN1ByPcie(PublicKey publicKey, String base64SourceData) throws Exception {
        // ASN.1 encryption on the PCIE device type.
        return encryptASN1BySdf(SdfCryptoType.PCIE, publicKey, base64SourceData);
    }

    /**
     * 使用设备加密 ASN1
     *
     * @param sdfCryptoType    加密机类型
     * @param publicKey        公钥参数
     * @param base64SourceData base64Source
     * @return 加密后数据
     * @throws Exception
     */
    public static String encryptASN1BySdf(SdfCryptoType sdfCryptoType, PublicKey publicKey, String base64SourceData) throws Exception {
        // Decodes the Base64 plaintext, runs the device's ASN.1 encryption and re-encodes the
        // result.
        byte[] data = GMSSLByteArrayUtils.base64Decode(base64SourceData);
        byte[] sdfCipher = encryptASN1BySdf(sdfCryptoType, publicKey, data, 0, data.length);
        return GMSSLByteArrayUtils.base64Encode(sdfCipher);
    }


    /**
     * BC sm2解密 ASN1
     *
     * @param privateKey       私钥
     * @param base64CipherData 加密后数据
     * @return 解密后数据
     * @throws InvalidCipherTextException
     * @throws IOException
     */
    public static String decryptASN1ByBC(PrivateKey privateKey,
                                         String base64CipherData) throws IOException, InvalidCipherTextException {
        // Expects Base64 of the ASN.1 ciphertext and returns Base64 of the plaintext.
        byte[] data = GMSSLByteArrayUtils.base64Decode(base64CipherData);
        byte[] out = decryptASN1ByBC(privateKey, data);
        return GMSSLByteArrayUtils.base64Encode(out);
    }

    /**
     * BC sm2解密 ASN1
     *
     * @param privateKey       私钥
     * @param baseBinaryCipherData 加密后数据
     * @return 解密后数据
     * @throws InvalidCipherTextException
     * @throws IOException
     */
    public static byte[] decryptASN1ByBC(PrivateKey privateKey, byte[] baseBinaryCipherData) throws IOException, InvalidCipherTextException {
        // Converts the JCA private key and decrypts the whole array as one ASN.1 structure.
        AsymmetricKeyParameter keyParameter = GMSSLX509Utils.convertECPrivateKeyKeyParameters(privateKey);
        byte[] out = decryptASN1ByBC((ECKeyParameters) keyParameter, baseBinaryCipherData, 0, baseBinaryCipherData.length);
        return out;
    }

    /**
     * 使用云加密机解密 ASN1
     *
     * @param privateKeyIndex    私钥索引
     * @param priKeyPassword     私钥密码
     * @param base64CipherSource base64加密后数据
     * @return 解密后数据
     * @throws Exception
     */
    public static String decryptASN1ByYunhsm(int privateKeyIndex, String priKeyPassword, String base64CipherSource) throws Exception {
        // ASN.1 decryption on the YUNHSM device type.
        return decryptASN1BySdf(SdfCryptoType.YUNHSM, privateKeyIndex, priKeyPassword, base64CipherSource);
    }

    /**
     * 使用PCIE解密 ASN1
     *
     * @param privateKeyIndex    私钥索引
     * @param priKeyPassword     私钥密码
     * @param base64CipherSource base64加密后数据
     * @return 解密后数据
     * @throws Exception
     */
    public static String decryptASN1ByPcie(int privateKeyIndex, String priKeyPassword, String base64CipherSource) throws Exception {
        // ASN.1 decryption on the PCIE device type.
        return decryptASN1BySdf(SdfCryptoType.PCIE, privateKeyIndex, priKeyPassword, base64CipherSource);
    }

    /**
     * 使用设备解密 ASN1
     *
     * @param sdfCryptoType      加密机类型
     * @param privateKeyIndex    私钥索引
     * @param priKeyPassword     私钥密码
     * @param base64CipherSource base64加密后数据
     * @return 解密后数据
     * @throws Exception
     */
    public static String decryptASN1BySdf(SdfCryptoType sdfCryptoType, int privateKeyIndex, String priKeyPassword, String base64CipherSource) throws Exception {
        // Decodes the Base64 ciphertext, decrypts it on the device as ASN.1 and re-encodes the
        // plaintext.
        byte[] data = GMSSLByteArrayUtils.base64Decode(base64CipherSource);
        byte[] out = decryptASN1BySdf(sdfCryptoType, privateKeyIndex, priKeyPassword, data, 0, data.length);
        return GMSSLByteArrayUtils.base64Encode(out);
    }

    /**
     * BC sm2加密 mode:C1C2C3
     *
     * @param keyParameter 公钥参数
     * @param src          明文数据
     * @param srcOff       明文数据偏移
     * @param srcLen       明文数据长度
     * @return 加密后数据
     * @throws InvalidCipherTextException
     */
    public static byte[] encryptByBC(ECKeyParameters keyParameter,
                                     SecureRandom secureRandom,
                                     byte[] src,
                                     int srcOff,
                                     int srcLen) throws InvalidCipherTextException {
        // A no-argument SM2Engine uses C1C2C3 order: the uncompressed point C1, then C2 as long as
        // the input, then the 32-byte SM3 hash C3. On a 256-bit curve, 16 bytes of input give 65 +
        // 16 + 32 = 113 bytes.
        SM2Engine sm2Engine = new SM2Engine();
        // true selects encryption. Wrapping the key with the random source is how the engine gets
        // its ephemeral value.
        sm2Engine.init(true, new ParametersWithRandom(keyParameter, secureRandom));
        return sm2Engine.processBlock(src, srcOff, srcLen);
    }

    /**
     * BC sm2解密 mode:C1C2C3
     *
     * @param keyParameter 私钥
     * @param src          加密后数据
     * @param srcOff       加密后数据偏移量
     * @param srcLen       加密后数据长度
     * @return 解密后数据
     * @throws InvalidCipherTextException
     */
    public static byte[] decryptByBC(ECKeyParameters keyParameter, byte[] src, int srcOff, int srcLen) throws InvalidCipherTextException {
        SM2Engine sm2Engine = new SM2Engine();
        // false selects decryption with the private key alone, since no randomness is needed. A C3
        // hash that does not match makes processBlock throw InvalidCipherTextException.
        sm2Engine.init(false, keyParameter);
        return sm2Engine.processBlock(src, srcOff, srcLen);
    }

    /**
     * BC sm2加密 ASN1
     *
     * @param keyParameter 公钥参数
     * @param src          明文数据
     * @param srcOff       明文数据偏移
     * @param srcLen       明文数据长度
     * @return 加密后数据
     * @throws InvalidCipherTextException
     * @throws IOException
     */
    public static byte[] encryptASN1ByBC(ECKeyParameters keyParameter,
                                         SecureRandom secureRandom,
                                         byte[] src,
                                         int srcOff,
                                         int srcLen) throws InvalidCipherTextException, IOException {
        SM2Engine sm2Engine = new SM2Engine();
        sm2Engine.init(true, new ParametersWithRandom(keyParameter, secureRandom));

        // Encrypts into the raw C1C2C3 form first; the rest of the method cuts that output apart
        // into ASN.1 fields.
        byte[] ciphertext = sm2Engine.processBlock(src, srcOff, srcLen);

        ECCurve curve = keyParameter.getParameters().getCurve();

        // Field size in bytes, rounded up: a 256-bit field gives (256 + 7) / 8 = 32, so C1 spans 2
        // * 32 + 1 = 65 bytes.
        int curveLength = (curve.getFieldSize() + 7) / 8;

        //C1
        byte[] c1 = new byte[curveLength * 2 + 1];
        System.arraycopy(ciphertext, 0, c1, 0, c1.length);
        // Decoding C1 and reading its coordinates gives x and y as fixed-width field encodings for
        // the ASN.1 structure.
        ECPoint c1P = curve.decodePoint(c1);
        byte[] xb = c1P.getXCoord().getEncoded();
        byte[] yb = c1P.getYCoord().getEncoded();

        //C2
        SM3Digest digest = new SM3Digest();
        byte[] c2 = new byte[srcLen];
        // C2 is located backwards from the end, just before the digest-sized C3. With 113 bytes of
        // output and srcLen 16, the copy starts at 113 - 16 - 32 = 65.
        System.arraycopy(ciphertext, ciphertext.length - srcLen - digest.getDigestSize(), c2, 0, srcLen);

        //C3
        byte[] c3 = new byte[digest.getDigestSize()];
        // C3 is the last digest-size (32) bytes, which is 81 to 112 in the 113-byte example.
        System.arraycopy(ciphertext, ciphertext.length - digest.getDigestSize(), c3, 0, digest.getDigestSize());

        // Arguments go in the order x, y, hash, ciphertext; decryptASN1ByBC reads them back
        // through the matching getters.
        ASN1SM2Cipher asn1SM2Cipher = new ASN1SM2Cipher(xb, yb, c3, c2);

        // The structure's ASN.1 encoding is the return value, and ASN1SM2Cipher.getInstance
        // reverses it on decryption.
        byte[] result = asn1SM2Cipher.toASN1Primitive().getEncoded();

        return result;
    }

    /**
     * BC sm2解密 ASN1
     *
     * @param keyParameter 私钥
     * @param src          加密后数据
     * @return 解密后数据
     * @throws InvalidCipherTextException
     */
    public static byte[] decryptASN1ByBC(ECKeyParameters keyParameter, byte[] src) throws InvalidCipherTextException {
        // Decrypts the whole array as one ASN.1 structure.
        return decryptASN1ByBC(keyParameter, src, 0, src.length);
    }

    /**
     * BC sm2解密 ASN1
     *
     * @param keyParameter 私钥
     * @param src          加密后数据
     * @param srcOff       加密后数据偏移量
     * @param srcLen       加密后数据长度
     * @return 解密后数据
     * @throws InvalidCipherTextException
     */
    public static byte[] decryptASN1ByBC(ECKeyParameters keyParameter, byte[] src, int srcOff, int srcLen) throws InvalidCipherTextException {
        byte[] sm2CipherASN1 = new byte[srcLen];

        // Copies just the given slice, so the parser sees only the ASN.1 bytes and none of the
        // surrounding buffer.
        System.arraycopy(src, srcOff, sm2CipherASN1, 0, srcLen);

        ASN1SM2Cipher asn1 = ASN1SM2Cipher.getInstance(sm2CipherASN1);

        ECCurve curve = keyParameter.getParameters().getCurve();
        BigInteger x = asn1.getxCoordinate();
        BigInteger y = asn1.getyCoordinate();
        // The coordinates come back as integers that may have lost leading zero bytes. Building
        // the point on the key's curve and encoding it uncompressed restores the full-width 0x04
        // || X || Y form.
        ECPoint point = curve.createPoint(x, y);

        byte[] c1 = point.getEncoded(false);
        byte[] c2 = asn1.getCipherText();
        byte[] c3 = asn1.getHash();

        // Rebuilds C1 || C2 || C3 in the engine's default order, so processBlock can recompute and
        // check the hash in C3.
        byte[] ciphertext = Arrays.concatenate(c1, c2, c3);

        SM2Engine sm2Engine = new SM2Engine();
        sm2Engine.init(false, keyParameter);
        byte[] M = sm2Engine.processBlock(ciphertext, 0, ciphertext.length);
        return M;
    }


    /**
     * 使用设备加密
     *
     * @param sdfCryptoType 加密机类型
     * @param publicKey     公钥参数
     * @param src           明文
     * @param srcOff        明文偏移
     * @param sourceLen     明文长度
     * @return 加密后数据
     * @throws Exception
     */
    public static byte[] encryptBySdf(SdfCryptoType sdfCryptoType, PublicKey publicKey, byte[] src, int srcOff, int sourceLen) throws Exception {
        // Under SANC_HSM the device type argument is ignored and the call goes back through
        // encrypt, which sends it to encryptBySanc.
        if (GMSSLPkiCryptoInit.getCryptoType() == GMSSLCryptoType.SANC_HSM) {
            return encrypt(publicKey, src);
        }
        //非SANC加密机
        SdfECEngine sdfECEngine = new SdfECEngine(sdfCryptoType);
        byte[] sdfCipher;
        try {
            // The public key must be a java.security.interfaces.ECPublicKey, or the cast throws
            // ClassCastException.
            sdfECEngine.init(true, new SdfECKeyParameters((ECPublicKey) publicKey));
            sdfCipher = sdfECEngine.processBlock(src, srcOff, sourceLen);
        } finally {
            // release sits in finally, so the device engine is freed whether init or processBlock
            // throws.
            sdfECEngine.release();
        }
        return sdfCipher;
    }

    /**
     * 使用设备解密
     *
     * @param sdfCryptoType      加密机类型
     * @param privateKeyIndex    私钥索引
     * @param priKeyPassword     私钥密码
     * @param sourceData         加密后数据
     * @param sourceOff          加密后数据偏移量
     * @param sourceLen          加密后数据长度
     * @return 解密后数据
     * @throws Exception
     */
    public static byte[] decryptBySdf(SdfCryptoType sdfCryptoType, int privateKeyIndex, String priKeyPassword, byte[] sourceData, int sourceOff, int sourceLen) throws Exception {
        if (GMSSLPkiCryptoInit.getCryptoType() == GMSSLCryptoType.SANC_HSM) {
            // Under SANC_HSM the index and password are wrapped in a new SdfPrivateKey and passed
            // to decrypt, which sends them to decryptBySanc.
            return decrypt(new SdfPrivateKey(privateKeyIndex, priKeyPassword), sourceData);
        }
        SdfECEngine sdfECEngineDecrypt = new SdfECEngine(sdfCryptoType);
        // The key object comes from GMSSLSM2KeyUtils using the index and password, and the engine
        // is initialised for decryption before processing.
        SdfPrivateKey sdfPrivateKey = GMSSLSM2KeyUtils.genSdfPrivateKey(privateKeyIndex, priKeyPassword);
        sdfECEngineDecrypt.init(false, new SdfECKeyParameters(sdfPrivateKey));
        byte[] out;
        try {
            out = sdfECEngineDecrypt.processBlock(sourceData, sourceOff, sourceLen);
        } finally {
            // Frees the device engine whether processBlock succeeds or throws.
            sdfECEngineDecrypt.release();
        }
        return out;
    }

    /**
     * 使用设备加密 ASN1
     *
     * @param sdfCryptoType 加密机类型
     * @param publicKey     公钥参数
     * @param src           明文数据
     * @param srcOff        明文数据偏移
     * @param srcLen        明文数据长度
     * @return 加密后数据
     * @throws Exception
     */
    public static byte[] encryptASN1BySdf(SdfCryptoType sdfCryptoType, PublicKey publicKey, byte[] src, int srcOff, int srcLen) throws Exception {
        if (GMSSLPkiCryptoInit.getCryptoType() == GMSSLCryptoType.SANC_HSM) {
            // Under SANC_HSM the call goes back through encryptAsn1Data, which sends it to
            // encryptAsn1BySanc.
            return encryptAsn1Data(publicKey, src);
        }
        //非SANC加密机
        SdfECEngine sdfECEngine = new SdfECEngine(sdfCryptoType);
        byte[] sdfCipher;
        try {
            sdfECEngine.init(true, new SdfECKeyParameters((ECPublicKey) publicKey));
            // processBlockASN1 is used in place of processBlock, so the device engine produces the
            // ASN.1 form.
            sdfCipher = sdfECEngine.processBlockASN1(src, srcOff, srcLen);
        } finally {
            sdfECEngine.release();
        }
        return sdfCipher;
    }

    /**
     * 使用设备解密 ASN1
     *
     * @param sdfCryptoType      加密机类型
     * @param privateKeyIndex    私钥索引
     * @param priKeyPassword     私钥密码
     * @param sourceData         加密后数据
     * @param sourceOff          加密后数据偏移量
     * @param sourceLen          加密后数据长度
     * @return 解密后数据
     * @throws Exception
     */
    public static byte[] decryptASN1BySdf(SdfCryptoType sdfCryptoType, int privateKeyIndex, String priKeyPassword, byte[] sourceData, int sourceOff, int sourceLen) throws Exception {
        if (GMSSLPkiCryptoInit.getCryptoType() == GMSSLCryptoType.SANC_HSM) {
            // Under SANC_HSM the index and password become an SdfPrivateKey passed to
            // decryptAsn1Cipher, which sends it to decryptAsn1BySanc.
            return decryptAsn1Cipher(new SdfPrivateKey(privateKeyIndex, priKeyPassword), sourceData);
        }
        SdfECEngine sdfECEngineDecrypt = new SdfECEngine(sdfCryptoType);
        SdfPrivateKey sdfPrivateKey = GMSSLSM2KeyUtils.genSdfPrivateKey(privateKeyIndex, priKeyPassword);
        sdfECEngineDecrypt.init(false, new SdfECKeyParameters(sdfPrivateKey));
        byte[] out;
        try {
            // Runs the device engine's ASN.1 decryption on the given slice, then releases the
            // engine in finally.
            out = sdfECEngineDecrypt.processBlockASN1(sourceData, sourceOff, sourceLen);
        } finally {
            sdfECEngineDecrypt.release();
        }
        return out;
    }

}
