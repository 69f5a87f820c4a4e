/*
 * Builds RSA public keys from a Base64-encoded modulus and classifies RSA key sizes. The static
 * block registers the Bouncy Castle provider when the class loads, and the "BC" key factory lookup
 * depends on that registration. getRsaPublicKey decodes the modulus as an unsigned big-endian
 * integer and pairs it with either a given exponent or the fixed 65537. The two length methods
 * take either the Base64 modulus or a PublicKey. They map a modulus of exactly 1024 or 2048 bits
 * to RsaLengthEnum values and return 0 for any other bit length.
 */
package com.ralvalor.pki.ca.core.ca.util.gm.cert;

import com.ralvalor.pki.ca.core.common.Result;

import java.math.BigInteger;
import java.security.KeyFactory;
import java.security.NoSuchAlgorithmException;
import java.security.NoSuchProviderException;
import java.security.PublicKey;
import java.security.Security;
import java.security.interfaces.RSAPublicKey;
import java.security.spec.InvalidKeySpecException;
import java.security.spec.RSAPublicKeySpec;

import org.bouncycastle.jce.provider.BouncyCastleProvider;
import org.bouncycastle.util.BigIntegers;
import org.bouncycastle.util.encoders.Base64;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * rsa相关util工具类
 */
public class RsaAlgUtils {

    /**
     * logger对象
     */
    public static Logger logger = LoggerFactory.getLogger(RsaAlgUtils.class);
    static {
        // Runs once when the class is loaded, so that KeyFactory.getInstance("RSA", "BC") below
        // can find the provider; the JCA ignores an attempt to add a provider that is already
        // installed, so another registration elsewhere does not create a duplicate.
        Security.addProvider(new BouncyCastleProvider());
    }

    /**
     * 系统固定的算法指数
     */
    public static final BigInteger PUBLICNT_EXPONENT = BigInteger.valueOf(65537L);
    /**
     * rsa算法类型
     */
    public static final Integer RSA_ALG = 1;
 
    /**
     * sm2 算法
     */
    public static final Integer SM2_ALG = 2;
    /**
     * nist 算法
     */
    public static final Integer NIST_ALG = 3;
    
    /**
     * These are bit lengths compared against BigInteger.bitLength(). Because the comparison is
     * with an int, the Integer is unboxed, so the test is numeric rather than a reference
     * comparison.
     */
    public static final Integer RSA_1024_PWD_LENGTH =1024;
    
    public static final Integer RSA_2048_PWD_LENGTH =2048;
    
    /**
     * 通过BASE64编码的模以及指数来生成公钥
     * @param modulus 模 base64编码
     * @param publicExponent 公钥指数
     * @return
     * @throws InvalidKeySpecException
     * @throws NoSuchProviderException
     * @throws NoSuchAlgorithmException
     */
    public static PublicKey getRsaPublicKey( String modulus, BigInteger publicExponent ) throws InvalidKeySpecException, NoSuchProviderException,
            NoSuchAlgorithmException {
        byte[] publicKeyByte = Base64.decode(modulus );
        // Reads the bytes as unsigned, so a modulus whose first byte is 0x80 or above stays
        // positive instead of being taken as a negative two's-complement value.
        BigInteger bigIntModulus = BigIntegers.fromUnsignedByteArray(publicKeyByte);
        RSAPublicKeySpec keySpec = new RSAPublicKeySpec( bigIntModulus, publicExponent );
        // Depends on the BC provider registered in the static block; a modulus or exponent the
        // provider rejects surfaces as InvalidKeySpecException from generatePublic.
        KeyFactory keyFactory = KeyFactory.getInstance( "RSA", "BC" );
        PublicKey publicKey = keyFactory.generatePublic( keySpec );
        return publicKey;
    }

    /**
     * 通过BASE64编码的模以及系统固定指数来生成公钥
     * @param modulus 模 base64编码
     * @return
     * @throws InvalidKeySpecException
     * @throws NoSuchProviderException
     * @throws NoSuchAlgorithmException
     */
    public static PublicKey getRsaPublicKey( String modulus ) throws InvalidKeySpecException, NoSuchProviderException,
            NoSuchAlgorithmException {
        return getRsaPublicKey(modulus,PUBLICNT_EXPONENT );
    }


    /**
     * 计算公钥长度（1024、2048）
     * @param modulus
     * @return
     */
    public static Integer getRsaAlgLengthByPublicKey(String modulus) {
        // Only an exact bit length matches. A 128-byte modulus with its top bit set gives 1024,
        // and a 129-byte encoding with a leading zero byte also gives 1024 because leading zeros
        // are not counted. A 1023-bit modulus falls through to 0.
        int length = BigIntegers.fromUnsignedByteArray(Base64.decode(modulus)).bitLength();
        if(RSA_1024_PWD_LENGTH == length){
            return RsaLengthEnum.RSA_1024.value;
        }else if(RSA_2048_PWD_LENGTH == length){
            return RsaLengthEnum.RSA_2048.value;
        }
        return 0;
    }

    /**
     * 计算模的长度（字节数）
     * @param modulus
     * @return
     */
    public static Integer getAlgLength(String modulus) {
        // Counts raw decoded bytes, leading zero bytes included, so a 2048-bit modulus stored with
        // a sign byte yields 257 rather than 256.
        byte[] publicKeyByte = Base64.decode(modulus );
        return (publicKeyByte.length);
    }
    
    /**
     * 入参检查
     * @param publicKey
     * @param keyAlg
     * @param keySize
     * @return Result.success()
     */
    public static Result checkPublicParams( PublicKey publicKey, Integer keyAlg, Integer keySize ) {
        return Result.success();
    }
    
    /**
     * 计算公钥的长度（1024、2048）
     * @param publicKey
     * @return
     */
    public static Integer getRsaAlgLength(PublicKey publicKey) {
        // Throws ClassCastException for any key that is not an RSAPublicKey, for example an EC
        // key.
        RSAPublicKey rsapubkey = (RSAPublicKey)publicKey;
        int keyLength = rsapubkey.getModulus().bitLength();
        if(RSA_1024_PWD_LENGTH==keyLength){
            return RsaLengthEnum.RSA_1024.value;
        }else if(RSA_2048_PWD_LENGTH==keyLength){
            return RsaLengthEnum.RSA_2048.value;
        }
        return 0;  
    }
}
