/*
 * SM2 public-key encryption and decryption on BouncyCastle's SM2Engine, in two wire formats: the
 * engine's raw concatenated ciphertext, and an ASN.1 structure built by slicing that raw output
 * into the curve point C1, the ciphertext C2 and the SM3 hash C3. Each call builds and initialises
 * its own engine, so calls share no state. encryptASN1 and decryptASN1 are inverses: one splits
 * the raw bytes and encodes the pieces, and the other parses the structure and rejoins them before
 * decrypting.
 */
package com.ralvalor.pki.gmssl.crypto.utils;

import com.ralvalor.pki.gmssl.asn1.crypto.ASN1SM2Cipher;

import java.io.IOException;
import java.math.BigInteger;
import java.security.SecureRandom;
import java.security.Security;

import org.bouncycastle.crypto.InvalidCipherTextException;
import org.bouncycastle.crypto.digests.SM3Digest;
import org.bouncycastle.crypto.engines.SM2Engine;
import org.bouncycastle.crypto.params.ECKeyParameters;
import org.bouncycastle.crypto.params.ParametersWithRandom;
import org.bouncycastle.jce.provider.BouncyCastleProvider;
import org.bouncycastle.math.ec.ECCurve;
import org.bouncycastle.math.ec.ECPoint;
import org.bouncycastle.util.Arrays;

/**
 * @ClassName GMSSLBCSM2EncryptUtils
 * @Description SM2加解密操作
 **/
public class GMSSLBCSM2EncryptUtils {

    static {
        // Registers the BouncyCastle provider once, when the class loads; the check skips
        // registration if another class has already added it.
        if (Security.getProvider(BouncyCastleProvider.PROVIDER_NAME) == null) {
            Security.addProvider(new BouncyCastleProvider());
        }
    }

    /**
     * SM2加密算法
     * SM2 加解密使用BouncyCastle国密算法包进行国密算法的加解密
     *
     * @param keyParameter 公钥
     * @param secureRandom 随机数生成器
     * @return 密文
     */
    public static byte[] encrypt(ECKeyParameters keyParameter, SecureRandom secureRandom, byte[] input, int inOff, int length) throws InvalidCipherTextException {
        SM2Engine sm2Engine = new SM2Engine();
        // The random source drives the ephemeral key, so encrypting the same input twice gives
        // different ciphertexts.
        sm2Engine.init(true, new ParametersWithRandom(keyParameter, secureRandom));
        return sm2Engine.processBlock(input, inOff, length);
    }

    /**
     * 解密方法。
     *
     * @param keyParameter 私钥
     * @return 明文
     */
    public static byte[] decrypt(ECKeyParameters keyParameter, byte[] input, int inOff, int length) throws InvalidCipherTextException {
        SM2Engine sm2Engine = new SM2Engine();
        sm2Engine.init(false, keyParameter);
        return sm2Engine.processBlock(input, inOff, length);
    }

    /**
     * SM2加密算法，结果为ASN1编码
     *
     * @param keyParameter 公钥
     * @param secureRandom 随机数生成器
     * @return ASN1编码的密文
     */
    public static byte[] encryptASN1(ECKeyParameters keyParameter, SecureRandom secureRandom, byte[] input, int inOff, int length)
            throws InvalidCipherTextException, IOException {
        SM2Engine sm2Engine = new SM2Engine();
        sm2Engine.init(true, new ParametersWithRandom(keyParameter, secureRandom));
        byte[] ciphertext = sm2Engine.processBlock(input, inOff, length);
        // 过程：1.从C1C2C3密文中取C1字段\2.对C1字段解码并取XY坐标\3.切取C2和C3
        ECCurve curve = keyParameter.getParameters().getCurve();
        // C1本来是uncompress的点，即0x04+x+y
        // 获得x和y的大小，乘2后加1得到C1字节的大小
        int curveLength = (curve.getFieldSize() + 7) / 8;
        // C1 is an uncompressed point, a 0x04 prefix plus x and y; for a 256-bit field curveLength
        // is (256+7)/8 = 32, so C1 is 2*32+1 = 65 bytes.
        byte[] c1 = new byte[2 * curveLength + 1];
        System.arraycopy(ciphertext, 0, c1, 0, c1.length);
        // Decoding the copied prefix yields the point, so its coordinates can be re-encoded as
        // field-length byte arrays for the ASN.1 fields.
        ECPoint c1P = curve.decodePoint(c1);
        byte[] xb = c1P.getXCoord().getEncoded();
        byte[] yb = c1P.getYCoord().getEncoded();
        SM3Digest digest = new SM3Digest();
        byte[] c2 = new byte[length];
        // C2 is as long as the plaintext and sits just before the trailing hash; with a 10-byte
        // input and a 32-byte SM3 hash, the raw output is 65+10+32 = 107 bytes and C2 starts at
        // 107-10-32 = 65. This slicing assumes the engine emits C1, C2, C3 in that order.
        System.arraycopy(ciphertext, ciphertext.length - length - digest.getDigestSize(), c2, 0, length);
        byte[] c3 = new byte[digest.getDigestSize()];
        // C3 is the last digestSize bytes, which is 32 for SM3.
        System.arraycopy(ciphertext, ciphertext.length - digest.getDigestSize(), c3, 0, digest.getDigestSize());
        // 将C1C2C3的数据格式添加对应的ASN1编码
        // 此处使用的为{@link ASN1SM2Cipher}
        ASN1SM2Cipher asn1SM2Cipher = new ASN1SM2Cipher(xb, yb, c3, c2);
        // The structure takes the hash ahead of the ciphertext, and decryptASN1 reads them back by
        // field through getHash and getCipherText, so the argument order here must stay matched to
        // those getters.
        byte[] result = asn1SM2Cipher.toASN1Primitive().getEncoded();
        return result;
    }

    /**
     * 解密方法。
     * 本方法将ASN1编码的密文还原为C1C2C3后进行解密。
     *
     * @param keyParameter 私钥
     * @return 明文
     */
    public static byte[] decryptASN1(ECKeyParameters keyParameter, byte[] input, int inOff, int length) throws InvalidCipherTextException {
        // 还原ASN1编码 -> C1C2C3
        // see {@link #encryptASN1}
        byte[] sm2CipherASN1 = new byte[length];
        // Only the slice from inOff to inOff+length is parsed.
        System.arraycopy(input, inOff, sm2CipherASN1, 0, length);
        ASN1SM2Cipher asn1 = ASN1SM2Cipher.getInstance(sm2CipherASN1);
        ECCurve curve = keyParameter.getParameters().getCurve();
        BigInteger x = asn1.getxCoordinate();
        BigInteger y = asn1.getyCoordinate();
        // createPoint rebuilds C1 from the parsed coordinates, and getEncoded(false) then emits
        // the uncompressed 0x04, x, y form that the engine expects, 65 bytes on a 256-bit curve.
        ECPoint point = curve.createPoint(x, y);
        byte[] c1 = point.getEncoded(false);
        byte[] c2 = asn1.getCipherText();
        byte[] c3 = asn1.getHash();
        // 使用还原后的c1c2c3对数据进行解密
        byte[] ciphertext = Arrays.concatenate(c1, c2, c3);
        SM2Engine sm2Engine = new SM2Engine();
        sm2Engine.init(false, keyParameter);
        // Rejoining as C1, C2, C3 mirrors the order in which encryptASN1 sliced the raw output; if
        // C2 or C3 has been altered, the engine's hash check fails and processBlock throws
        // InvalidCipherTextException.
        byte[] M = sm2Engine.processBlock(ciphertext, 0, ciphertext.length);
        return M;
    }

}
