/*
 * Command-line exerciser for YunhsmSdfSDK. main initializes one SDK object, runs the demo named by
 * the first argument (or most demos for "all"), and then releases it. Each demo calls the device
 * and logs hex output. The symmetric, SM2 encryption and hash demos compare results with the input
 * or a fixed expected value and log a match or mismatch without throwing. Key indexes and password
 * bytes are fixed in the code, and any SdfSDKException propagates out of main.
 */
package com.ralvalor.pki.gmssl.sdf.yunhsm;

import com.ralvalor.pki.gmssl.core.utils.GMSSLByteArrayUtils;
import com.ralvalor.pki.gmssl.sdf.SdfSDKException;
import com.ralvalor.pki.gmssl.sdf.bean.SdfAlgIdHash;
import com.ralvalor.pki.gmssl.sdf.bean.SdfAlgIdSymmetric;
import com.ralvalor.pki.gmssl.sdf.bean.SdfECCCipher;
import com.ralvalor.pki.gmssl.sdf.bean.SdfECCKeyPair;
import com.ralvalor.pki.gmssl.sdf.bean.SdfECCPublicKey;
import com.ralvalor.pki.gmssl.sdf.bean.SdfECCSignature;

import java.io.IOException;
import java.math.BigInteger;
import java.util.Arrays;

import org.bouncycastle.util.Strings;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * <b>YumhsmSdfDemo class</b><br> hsm test<br>
 */
public class YumhsmSdfDemo {
    private static Logger logger = LoggerFactory.getLogger(YumhsmSdfDemo.class.getName());

    public static void main(String[] args) throws Exception {
        // init runs before the arguments are checked, so even the usage path opens the SDK.
        YunhsmSdfSDK sdfSDK = new YunhsmSdfSDK();
        sdfSDK.init();
        // With no usable first argument, only the usage text is printed.
        if (args.length == 0 || args[0] == null) {
            System.out.println(
                    "Please insert method, Example: all. random. gensm2key. getprikeyacc,sm1enc, exportenc. exportsign. sm2sign. sm2enc. sm4enc. sm3hash.  sm4mac");
            System.out.println(
                    "                    if use 'random' you can add length, Example: random 28, Default: 28");
            System.out.println(
                    "                    if use 'getprikeyacc' you can test getPrivateKeyAccess and releasePrivateKeyAccessRight");
            System.out.println("                    ......");
            return;
        }
        System.out.println("You want to test: " + args[0]);

        // Commands match exactly and case-sensitively. "all" runs every demo except exportsign and
        // exportenc.
        switch (args[0]) {
            case "all":
                System.out.println("*************** random ***************");
                YumhsmSdfDemo.random(sdfSDK, args);
                System.out.println("*************** generateKeyPairEcc ***************");
                YumhsmSdfDemo.generateKeyPairEcc(sdfSDK);
                System.out.println("*************** getPrivateKeyAccess ***************");
                YumhsmSdfDemo.getPrivateKeyAccessRight(sdfSDK);
                System.out.println("*************** sm1EncDemo ***************");
                YumhsmSdfDemo.sm1EncDemo(sdfSDK);
                System.out.println("*************** sm2SignDemo ***************");
                YumhsmSdfDemo.sm2SignDemo(sdfSDK);
                System.out.println("*************** sm2EncDemo ***************");
                YumhsmSdfDemo.sm2EncDemo(sdfSDK);
                System.out.println("*************** sm3HashDemo ***************");
                YumhsmSdfDemo.sm3HashDemo(sdfSDK);
                System.out.println("*************** sm3HashDemoWithPublicKey ***************");
                YumhsmSdfDemo.sm3HashDemoWithPublicKey(sdfSDK);
                System.out.println("*************** sm4EncDemo ***************");
                YumhsmSdfDemo.sm4EncDemo(sdfSDK);
                System.out.println("*************** sm4MacDemo ***************");
                YumhsmSdfDemo.sm4MacDemo(sdfSDK);
                break;
            case "random":
                YumhsmSdfDemo.random(sdfSDK, args);
                break;
            case "getprikeyacc":
                YumhsmSdfDemo.getPrivateKeyAccessRight(sdfSDK);
                break;

            // === 对称加密算法 SM1 ===
            case "sm1enc":
                YumhsmSdfDemo.sm1EncDemo(sdfSDK);
                break;

            // === 非对称加密算法 SM2 ===
            case "exportsign":
                YumhsmSdfDemo.exportSignKey(sdfSDK, args);
                break;
            case "exportenc":
                YumhsmSdfDemo.exportEncKey(sdfSDK, args);
                break;
            case "gensm2key":
                YumhsmSdfDemo.generateKeyPairEcc(sdfSDK);
                break;
            case "sm2sign":
                YumhsmSdfDemo.sm2SignDemo(sdfSDK);
                break;
            case "sm2enc":
                YumhsmSdfDemo.sm2EncDemo(sdfSDK);
                break;

            // === 杂凑算法 SM3 ===
            case "sm3hash":
                System.out.println("*************** sm3HashDemoWithPublicKey ***************");
                YumhsmSdfDemo.sm3HashDemoWithPublicKey(sdfSDK);
                System.out.println("*************** sm3HashDemo ***************");
                YumhsmSdfDemo.sm3HashDemo(sdfSDK);
                break;

            // === 对称加密算法 SM4 ===
            case "sm4enc":
                YumhsmSdfDemo.sm4EncDemo(sdfSDK);
                break;
            case "sm4mac":
                YumhsmSdfDemo.sm4MacDemo(sdfSDK);
                break;
            default:
                System.out.println("不支持的命令！");
                break;
        }
        // Reached only when the chosen demo returns normally.
        sdfSDK.release();
    }


    private static void random(YunhsmSdfSDK sdfSDK, String[] args) throws SdfSDKException {
        // 随机数生成,默认28字节
        int len = 28;
        // Only a second argument changes the length; for example, "random 16" asks for 16 bytes.
        // Under "all" there is no second argument, so 28 is used. A non-numeric value throws
        // NumberFormatException out of main.
        if (args.length == 2) {
            len = Integer.valueOf(args[1]);
            logger.info("random number length is {}", len);
        }
        byte[] out = sdfSDK.generateRandom(len);
        YumhsmSdfDemo.printHexBinary("generateRandom out", out);
    }

    private static void generateKeyPairEcc(YunhsmSdfSDK sdfSDK) throws SdfSDKException {
        // 生成SM2密钥对
        SdfECCKeyPair sdfECCKeyPair = sdfSDK.generateKeyPairEcc();

        // Only the public coordinates are printed; the pair's private part is not shown.
        byte[] x = sdfECCKeyPair.getSdfECCPublicKey().getX();
        byte[] y = sdfECCKeyPair.getSdfECCPublicKey().getY();

        YumhsmSdfDemo.printHexBinary("SdfECCPublicKey().getX()", x);
        YumhsmSdfDemo.printHexBinary("SdfECCPublicKey().getY()", y);
    }

    private static void exportSignKey(YunhsmSdfSDK sdfSDK, String[] args) throws SdfSDKException {
        // 导出SM2签名公钥（外部验签密钥）
        logger.info("*************** exportSM2Key ***************");
        int index = 26;
        try {
            // A missing second argument raises ArrayIndexOutOfBoundsException and a non-numeric
            // one raises NumberFormatException; both are swallowed, leaving 26.
            index = Integer.valueOf(args[1]);
        } catch (Exception e) {
            // 未给出或无法解析索引时使用默认值
        }
        System.out.println(index);
        // Reads the public signing key stored at the chosen index; the encryption-key variant
        // below follows the same steps.
        SdfECCPublicKey signPublicKeyEcc = sdfSDK.exportSignPublicKeyEcc(index);
        GMSSLByteArrayUtils.printHexBinary(logger, "signPublicKeyEcc getX()", signPublicKeyEcc.getX());
        GMSSLByteArrayUtils.printHexBinary(logger, "signPublicKeyEcc getY()", signPublicKeyEcc.getY());
        sdfSDK.release();
    }

    private static void exportEncKey(YunhsmSdfSDK sdfSDK, String[] args) throws SdfSDKException {
        // 导出SM2加密公钥（外部加密密钥）
        logger.info("*************** exportSM2Key ***************");
        int index = 26;
        try {
            index = Integer.valueOf(args[1]);
        } catch (Exception e) {
            // 未给出或无法解析索引时使用默认值
        }
        System.out.println(index);
        SdfECCPublicKey eccPublicKey = sdfSDK.exportEncPublicKeyEcc(index);
        GMSSLByteArrayUtils.printHexBinary(logger, "eccPublicKey getX()", eccPublicKey.getX());
        GMSSLByteArrayUtils.printHexBinary(logger, "eccPublicKey getY()", eccPublicKey.getY());
    }

    private static void getPrivateKeyAccessRight(YunhsmSdfSDK sdfSDK) throws SdfSDKException {
        // 获取使用私钥权限
        logger.info("*************** checkPrivateKeyAccessRight ***************");
        // Uses index 20, the same key the SM2 sign and decrypt demos use. The password is passed
        // as platform-default-charset bytes.
        sdfSDK.checkPrivateKeyAccessRight(20, "<PRIVATE_KEY_PASSWORD>".getBytes());
    }

    /**
     * SM1 encrypt/decrypt test
     *
     * @throws SdfSDKException
     */
    public static void sm1EncDemo(YunhsmSdfSDK sdfSDK) throws SdfSDKException {
        // Key and plaintext are the same 16 bytes, so the data is one cipher block.
        byte[] key = GMSSLByteArrayUtils.hexDecode("0123456789abcdeffedcba9876543210");
        byte[] data = GMSSLByteArrayUtils.hexDecode("0123456789abcdeffedcba9876543210");
        byte[] cipher = GMSSLByteArrayUtils.hexDecode("9203a010b50c4e3ca2897308a9d48c2e");

        logger.info(" sm1 CBC encrypt demo ");
        // For a single block with an all-zero IV, CBC gives the same block as ECB, which is why
        // one expected cipher is checked in both modes.
        symmetricEncDemo(sdfSDK, SdfAlgIdSymmetric.SGD_SM1_CBC, key, data, cipher);
        logger.info(" sm1 ECB encrypt demo ");
        symmetricEncDemo(sdfSDK, SdfAlgIdSymmetric.SGD_SM1_ECB, key, data, cipher);
    }

    /**
     * SM2 sign/verify test
     *
     * @throws Exception
     */
    private static void sm2SignDemo(YunhsmSdfSDK sdfSDK) throws Exception {
        // 导出签名公钥（外验密钥）
        SdfECCPublicKey sdfECCPublicKey = sdfSDK.exportSignPublicKeyEcc(20);

        // 待签名数据
        byte[] in = "12345678123456781234567812345678".getBytes();
        // The input is the 32 ASCII bytes of the repeated digit string, signed as-is by the
        // device.
        YumhsmSdfDemo.printHexBinary("in", in);
        // sm2内部签名
        SdfECCSignature signature = sdfSDK.internalSignECC(20, "<PRIVATE_KEY_PASSWORD>".getBytes(), in);
        YumhsmSdfDemo.printHexBinary("signature r", signature.getR());
        YumhsmSdfDemo.printHexBinary("signature s", signature.getS());
        // sm2验签
        sdfSDK.externalVerifyECC(sdfECCPublicKey, in, signature);
        // Reached only when externalVerifyECC returns normally, after the index-20 private key
        // signed and its exported public key verified.
        logger.info("Yunhsm Verify Success !");
    }

    private static void sm2EncDemo(YunhsmSdfSDK sdfSDK) throws SdfSDKException, IOException {
        // 获取加密公钥
        SdfECCPublicKey sdfECCPublicKey = sdfSDK.exportEncPublicKeyEcc(20);

        // 外部公钥加密数据
        byte[] plain = GMSSLByteArrayUtils.hexDecode("0123456789abcdeffedcba9876543210");
        YumhsmSdfDemo.printHexBinary("plain", plain);
        // Encrypts in software-visible form with the exported index-20 public key. Decryption
        // inside the device then gets the length of the ciphertext part C as the output length,
        // which in SM2 equals the plaintext length.
        SdfECCCipher eccCipher = sdfSDK.externalEncryptECC(sdfECCPublicKey, plain);
        // 内部私钥解密数据
        byte[] decrypt = sdfSDK.internalDecryptECC(20, "<PRIVATE_KEY_PASSWORD>".getBytes(), eccCipher.getC().length, eccCipher);

        YumhsmSdfDemo.printHexBinary("decrypt", decrypt);
        // Round-trip check; a mismatch is only logged.
        if (Arrays.equals(plain, decrypt)) {
            logger.info("decrypt data is equals with plain data");
        } else {
            logger.error("decrypt data is not equals with plain data");
        }
    }

    public static void sm3HashDemo(YunhsmSdfSDK sdfSDK) throws SdfSDKException {
        // Plain SM3 over the three bytes of "111". 32 is the SM3 digest size in bytes.
        sdfSDK.hashInit(SdfAlgIdHash.SGD_SM3);
        sdfSDK.hashUpdate("111".getBytes());
        byte[] out = sdfSDK.hashFinal(32);
        YumhsmSdfDemo.printHexBinary("out", out);
    }

    public static void sm3HashDemoWithPublicKey(YunhsmSdfSDK sdfSDK) throws SdfSDKException {

        BigInteger d =
                new BigInteger("09F9DF311E5421A150DD7D161E4BC5C672179FAD1833FC076BB08FF356F35020", 16);
        BigInteger d2 =
                new BigInteger("CCEA490CE26775A52DC6EA718CC1AA600AED05FBF35E084A6632F6072DA9AD13", 16);

        byte[] xa = GMSSLByteArrayUtils.hexDecode(
            "09F9DF31 1E5421A1 50DD7D16 1E4BC5C6 72179FAD 1833FC07 6BB08FF3 56F35020");
        byte[] ya = GMSSLByteArrayUtils.hexDecode(
            "CCEA490C E26775A5 2DC6EA71 8CC1AA60 0AED05FB F35E084A 6632F607 2DA9AD13");
        byte[] ID_A = Strings.toByteArray("1234567812345678");
        byte[] msg = Strings.toByteArray("message digest");
        byte[] expecteds =
                GMSSLByteArrayUtils.hexDecode("F0B43E94 BA45ACCA ACE692ED 534382EB 17E6AB5A 19CE7B31 F4486FDF C0D28640");

        YumhsmSdfDemo.printHexBinary("xa", xa);
        YumhsmSdfDemo.printHexBinary("ya", ya);
        YumhsmSdfDemo.printHexBinary("ID_A", ID_A);
        YumhsmSdfDemo.printHexBinary("message digest", msg);

        // Unlike sm3HashDemo, init also takes the identifier and public key, so the digest depends
        // on them as well as on the message. The result is compared with the fixed expected value.
        sdfSDK.hashInit(SdfAlgIdHash.SGD_SM3, ID_A,
                SdfECCPublicKey.getInstance(new BigInteger(xa), new BigInteger(ya)));
        sdfSDK.hashUpdate(msg);
        byte[] actuals = sdfSDK.hashFinal(32);

        YumhsmSdfDemo.printHexBinary("expecteds", expecteds);
        YumhsmSdfDemo.printHexBinary("actuals", actuals);
        if (Arrays.equals(expecteds, actuals)) {
            logger.info("expecteds data is equals with actuals data");
        } else {
            logger.error("expecteds data is not equals with actuals data");
        }

    }

    /**
     * SM4 encrypt/decrypt test
     *
     * @throws SdfSDKException
     */
    public static void sm4EncDemo(YunhsmSdfSDK sdfSDK) throws SdfSDKException {
        byte[] key = GMSSLByteArrayUtils.hexDecode("0123456789abcdeffedcba9876543210");
        byte[] data = GMSSLByteArrayUtils.hexDecode("0123456789abcdeffedcba9876543210");
        byte[] cipher = GMSSLByteArrayUtils.hexDecode("681edf34d206965e86b3e94f536e4246");

        logger.info(" sm4 CBC encrypt demo ");
        symmetricEncDemo(sdfSDK, SdfAlgIdSymmetric.SGD_SM4_CBC, key, data, cipher);
        logger.info(" sm4 ECB encrypt demo ");
        symmetricEncDemo(sdfSDK, SdfAlgIdSymmetric.SGD_SM4_ECB, key, data, cipher);
    }

    public static void sm4MacDemo(YunhsmSdfSDK sdfSDK) throws SdfSDKException {
        // Only invokes calculateMac with argument 1. Nothing is printed or compared.
        sdfSDK.calculateMac(1);

    }

    /**
     * Shared by the SM1 and SM4 demos. It imports the raw key to get a handle, encrypts and
     * decrypts with that handle, then checks the round trip and the expected cipher separately and
     * logs each outcome.
     */
    private static void symmetricEncDemo(YunhsmSdfSDK sdfSDK, SdfAlgIdSymmetric symmetric, byte[] key, byte[] data,
            byte[] cipher) throws SdfSDKException {
        long[] handle = sdfSDK.importKey(key);
        // Decrypt must get the same IV, or the first CBC block would come out different.
        byte[] iv = GMSSLByteArrayUtils.hexDecode("00000000000000000000000000000000");
        byte[] c = sdfSDK.encrypt(handle, symmetric, iv, data);
        YumhsmSdfDemo.printHexBinary("encrypt c", c);
        byte[] p = sdfSDK.decrypt(handle, symmetric, iv, c);
        YumhsmSdfDemo.printHexBinary("decrypt p", p);
        if (Arrays.equals(data, p)) {
            logger.info("decrypt data is equals with plain data");
        } else {
            logger.error("decrypt data is not equals with plain data");
        }

        // Checked apart from the round trip, so a correct round trip can still log a cipher
        // mismatch.
        if (Arrays.equals(cipher, c)) {
            logger.info("encrypt data is equals with expect cipher data");
        } else {
            logger.error("encrypt data is not equals with expect cipher data");
        }
    }

    private static void printHexBinary(String message, byte[] data) {
        // Logs the label, byte count and hex. A null array throws NullPointerException here.
        logger.info(message + " >> Hex len : " + data.length + " data : " + GMSSLByteArrayUtils.hexEncode(data));
    }
}
