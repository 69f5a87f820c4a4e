/*
 * Encrypts and decrypts database text with SM4 through the Bouncy Castle provider, carrying
 * ciphertext as Base64. Both public methods go through formatData, which builds a new cipher on
 * each call, keyed by getPassword from the fixed secret string. On any failure, encrypt and
 * decrypt return their input unchanged. main performs the same encryption from the command line.
 */
package com.ralvalor.pki.dao;

import java.security.Key;
import java.security.Security;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

import org.bouncycastle.crypto.digests.SM3Digest;
import org.bouncycastle.jce.provider.BouncyCastleProvider;
import org.bouncycastle.util.encoders.Base64;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * 对数据库中的文本进行SM4加密
 */
public class EncryptUtils {

    public final static String SAFE_SECRET_STRING = "EXAMPLE-SECRET";

    public final static String PADDING_NAME = "SM4/ECB/PKCS5Padding";

    private static final String SM4_ALGORITHM = "SM4";

    private static Logger logger = LoggerFactory.getLogger(EncryptUtils.class);

    static {
        // The cipher lookups ask for provider "BC", so it must be registered before them; the
        // static block does this on first use of the class.
        Security.addProvider(new BouncyCastleProvider());
    }

    /**
     * SM4解密，失败时返回原数据
     */
    public static String decrypt(String data) {
        try {
            return new String(formatData(false, Base64.decode(data)));
        } catch (Exception e) {
            logger.warn("数据库未采用加密方式存储:{}", e.getMessage());
            // Values stored as plain text fail Base64 decoding or SM4 unpadding, so they pass
            // through unchanged.
            return data;
        }
    }

    /**
     * SM4 加密，失败时返回原数据
     */
    public static String encrypt(String data) {
        try {
            return Base64.toBase64String(formatData(true, data.getBytes()));
        } catch (Exception e) {
            logger.warn("数据库未采用加密方式存储:{}", e.getMessage());
            // A null input also ends here, because getBytes throws and null is returned.
            return data;
        }
    }

    /**
     * 加密、解密的业务处理方法
     *
     * @param encrypted 加密:true, 解密:false
     * @param data      数据信息
     * @return ret信息
     */
    private static byte[] formatData(boolean encrypted, byte[] data) throws Exception {
        Cipher cipher = Cipher.getInstance(PADDING_NAME, "BC");
        Key key = new SecretKeySpec(getPassword().getBytes(), SM4_ALGORITHM);
        cipher.init(encrypted ? Cipher.ENCRYPT_MODE : Cipher.DECRYPT_MODE, key);
        return cipher.doFinal(data);
    }


    /**
     * 取安全字符串SM3摘要的Base64串首6位与末10位作为密钥
     */
    private static String getPassword() {
        SM3Digest sm3Digest = new SM3Digest();
        sm3Digest.update(SAFE_SECRET_STRING.getBytes(), 0, SAFE_SECRET_STRING.getBytes().length);
        byte[] resBuf = new byte[sm3Digest.getDigestSize()];
        sm3Digest.doFinal(resBuf, 0);
        String base64Str = Base64.toBase64String(resBuf);
        // SM3 gives 32 bytes, whose Base64 form is 44 characters; 6 + 10 of them make 16 ASCII
        // bytes, the 128-bit key SM4 requires.
        return base64Str.substring(0, 6) + base64Str.substring(base64Str.length() - 10);
    }

    /**
     * 加密唯一的命令行参数并输出结果
     */
    public static void main(String[] args) throws Exception {
        if (args != null && args.length == 1) {

            System.out.println("需要加密的数据:" + args[0]);
            Cipher cipher = Cipher.getInstance(PADDING_NAME, "BC");
            Key secretKey = new SecretKeySpec(getPassword().getBytes(), SM4_ALGORITHM);

            cipher.init(Cipher.ENCRYPT_MODE, secretKey);
            // Unlike encrypt, a failure here is thrown out of main instead of falling back to the
            // input.
            byte[] buf = cipher.doFinal(args[0].getBytes());
            String data = Base64.toBase64String(buf);
            System.out.println("加密后的数据:" + data);

        } else {
            System.out.println("无效的参数");
        }
    }
}
