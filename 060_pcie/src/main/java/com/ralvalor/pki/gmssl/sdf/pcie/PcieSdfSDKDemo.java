/*
 * Drives a PCIe cryptographic card through PcieSdfSDK from the command line: the first argument
 * picks one demo, or "all" runs a fixed sequence of them. Each demo opens the device with init,
 * does its work and closes it with release, so several demos can run one after another on the same
 * SDK object. The SM2 demos share the static key slot and PIN, and they wrap private-key
 * operations between checkPrivateKeyAccessRight and releasePrivateKeyAccessRight. Results are
 * logged as hex and, where a known answer or the original plaintext exists, compared with
 * Arrays.equals and reported at info or error level.
 */
package com.ralvalor.pki.gmssl.sdf.pcie;

import com.ralvalor.pki.gmssl.core.utils.GMSSLByteArrayUtils;
import com.ralvalor.pki.gmssl.core.utils.GMSSLX509Utils;
import com.ralvalor.pki.gmssl.sdf.SdfSDKException;
import com.ralvalor.pki.gmssl.sdf.bean.SdfAlgIdHash;
import com.ralvalor.pki.gmssl.sdf.bean.SdfAlgIdSymmetric;
import com.ralvalor.pki.gmssl.sdf.bean.SdfECCCipher;
import com.ralvalor.pki.gmssl.sdf.bean.SdfECCKeyPair;
import com.ralvalor.pki.gmssl.sdf.bean.SdfECCPublicKey;
import com.ralvalor.pki.gmssl.sdf.bean.SdfECCSignature;

import java.io.IOException;
import java.math.BigInteger;
import java.security.InvalidAlgorithmParameterException;
import java.security.KeyPair;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.NoSuchProviderException;
import java.security.cert.CertificateException;
import java.util.Arrays;

import org.bouncycastle.util.Strings;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * 密码卡使用demo，
 */
public class PcieSdfSDKDemo {
    private static Logger logger = LoggerFactory.getLogger(PcieSdfSDKDemo.class.getName());
    /**
     * PIN bytes given to checkPrivateKeyAccessRight, internalSignECC and internalDecryptECC;
     * getBytes uses the platform default charset.
     */
    private static byte[] pwd = "PIN_PLACEHOLDER".getBytes();
    /**
     * Default key slot: every SM2 demo imports into or reads from it, and the export demos fall
     * back to it when no usable second argument is given.
     */
    private static int sm2Index = 2;

    public static void main(String[] args) throws Exception {
        // With no arguments the usage text is printed and the method returns before any SDK object
        // is created.
        if (args.length == 0 || args[0] == null) {
            System.out.println("Please insert method, Example: all. getinfo. exportenc. exportsign. random, " +
                    "sm1enc. gensm2key.  sm2sign. sm2enc. sm4enc. sm3hash. sm3hmac. sm4mac,sm2signTest,sm2encTest");
            return;
        } else {
            System.out.println("You want to test: " + args[0]);
        }

        // A single SDK object serves every demo in the chosen case; each helper does its own init
        // and release on it.
        PcieSdfSDK sdfSDK = new PcieSdfSDK();
        switch (args[0]) {
            // "all" covers neither sm1enc nor the two Test variants; the export helpers still get
            // the full args, so a second argument picks their slot here too.
            case "all":
                System.out.println("*************** getDeviceInfo ***************");
                getDeviceInfo(sdfSDK);
                System.out.println("*************** random ***************");
                random(sdfSDK);
                System.out.println("*************** generateKeyPairEcc ***************");
                sdfSDK.generateKeyPairEcc();
                System.out.println("*************** exportsign ***************");
                exportSignKey(sdfSDK, args);
                System.out.println("*************** exportenc ***************");
                exportEncKey(sdfSDK, args);
                System.out.println("*************** sm2SignDemo ***************");
                sm2SignDemo(sdfSDK);
                System.out.println("*************** sm2EncDemo ***************");
                sm2EncDemo(sdfSDK);
                System.out.println("*************** sm4EncDemo ***************");
                sm4EncDemo(sdfSDK);
                System.out.println("*************** sm3HashDemoWithPublicKey ***************");
                sm3HashDemoWithPublicKey(sdfSDK);
                System.out.println("*************** sm3HashDemo ***************");
                sm3HashDemo(sdfSDK);
                System.out.println("*************** sm3HmacDemo ***************");
                sm3HmacDemo(sdfSDK);
                System.out.println("*************** sm4MacDemo ***************");
                sm4MacDemo(sdfSDK);
                break;
            case "getinfo":
                getDeviceInfo(sdfSDK);
                break;
            case "random":
                random(sdfSDK);
                break;
            case "gensm2key":
                generateKeyPairEcc(sdfSDK);
                break;
            case "exportsign":
                exportSignKey(sdfSDK, args);
                break;
            case "exportenc":
                exportEncKey(sdfSDK, args);
                break;
            case "sm1enc":
                sm1EncDemo(sdfSDK);
                break;
            case "sm2sign":
                sm2SignDemo(sdfSDK);
                break;
            case "sm2enc":
                sm2EncDemo(sdfSDK);
                break;
            case "sm4enc":
                sm4EncDemo(sdfSDK);
                break;
            case "sm3hash":
                System.out.println("*************** sm3HashDemoWithPublicKey ***************");
                sm3HashDemoWithPublicKey(sdfSDK);
                System.out.println("*************** sm3HashDemo ***************");
                sm3HashDemo(sdfSDK);
                break;
            case "sm3hmac":
                sm3HmacDemo(sdfSDK);
                break;
            case "sm4mac":
                sm4MacDemo(sdfSDK);
                break;
            case "sm2signTest":
                sm2SignDemoTest(sdfSDK);
                break;
            case "sm2encTest":
                sm2EncDemoTest(sdfSDK);
                break;
            // String switch matching is case-sensitive, so for example "SM2SIGN" lands here.
            default:
                System.out.println("不支持的命令！");
        }
    }

    private static void getDeviceInfo(PcieSdfSDK sdfSDK) throws SdfSDKException {
        logger.info("*************** getDeviceInfo ***************");
        sdfSDK.init();
        sdfSDK.getDeviceInfo();
        sdfSDK.release();
    }

    private static void exportSignKey(PcieSdfSDK sdfSDK, String[] args) throws SdfSDKException {
        logger.info("*************** exportSM2Key ***************");
        sdfSDK.init();

        // Slot starts at sm2Index and is replaced only if args[1] parses as an int; a missing
        // argument or non-numeric text throws inside the try and leaves 2, so "exportsign 5" reads
        // slot 5 and "exportsign" reads slot 2.
        int index = sm2Index;
        try {
            index = Integer.valueOf(args[1]);
        } catch (Exception ex) {
        }

        System.out.println(index);

        // X and Y coordinates of the signing public key in that slot are logged as separate hex
        // strings.
        SdfECCPublicKey signPublicKeyEcc = sdfSDK.exportSignPublicKeyEcc(index);
        GMSSLByteArrayUtils.printHexBinary(logger, "signPublicKeyEcc getX()", signPublicKeyEcc.getX());
        GMSSLByteArrayUtils.printHexBinary(logger, "signPublicKeyEcc getY()", signPublicKeyEcc.getY());
        sdfSDK.release();
    }



    /**
     * Same steps as exportSignKey, but reads the encryption public key of the slot instead of the
     * signing one.
     */
    private static void exportEncKey(PcieSdfSDK sdfSDK, String[] args) throws SdfSDKException {
        logger.info("*************** exportSM2Key ***************");
        sdfSDK.init();

        int index = sm2Index;
        try {
            index = Integer.valueOf(args[1]);
        } catch (Exception ex) {
        }
        System.out.println(index);

        SdfECCPublicKey eccPublicKey = sdfSDK.exportEncPublicKeyEcc(index);
        GMSSLByteArrayUtils.printHexBinary(logger, "eccPublicKey getX()", eccPublicKey.getX());
        GMSSLByteArrayUtils.printHexBinary(logger, "eccPublicKey getY()", eccPublicKey.getY());
        sdfSDK.release();
    }

    private static void generateKeyPairEcc(PcieSdfSDK sdfSDK) throws SdfSDKException {
        logger.info("*************** generateKeyPairEccDemo ***************");
        sdfSDK.init();

        // The pair is generated on the device; only the public half is printed.
        SdfECCKeyPair sdfECCKeyPair = sdfSDK.generateKeyPairEcc();
        SdfECCPublicKey sdfECCPublicKey = sdfECCKeyPair.getSdfECCPublicKey();
        GMSSLByteArrayUtils.printHexBinary(logger, "SdfECCPublicKey getX  ", sdfECCPublicKey.getX());
        GMSSLByteArrayUtils.printHexBinary(logger, "SdfECCPublicKey getY  ", sdfECCPublicKey.getY());

        sdfSDK.release();
    }

    private static void random(PcieSdfSDK sdfSDK) throws SdfSDKException {
        logger.info("*************** randomDemo ***************");
        sdfSDK.init();

        // Requests 28 random bytes from the device and logs them.
        final int len = 28;
        byte[] out = sdfSDK.generateRandom(len);
        GMSSLByteArrayUtils.printHexBinary(logger, "generateRandom out", out);

        sdfSDK.release();
    }

    /**
     * Key and plaintext are both one 16-byte block. CBC and ECB are checked against the same
     * expected cipher because symmetricEncDemo uses an all-zero IV: with a single block, CBC XORs
     * it with zeros before encrypting, so its output equals ECB's.
     */
    public static void sm1EncDemo(PcieSdfSDK sdfSDK) throws SdfSDKException {
        final byte[] key = GMSSLByteArrayUtils.hexDecode("0123456789abcdeffedcba9876543210");

        final byte[] data = GMSSLByteArrayUtils.hexDecode("0123456789abcdeffedcba9876543210");
        final byte[] cipher = GMSSLByteArrayUtils.hexDecode("9203a010b50c4e3ca2897308a9d48c2e");

        logger.info(" sm1 CBC encrypt demo ");
        symmetricEncDemo(sdfSDK, SdfAlgIdSymmetric.SGD_SM1_CBC, key, data, cipher);
        logger.info(" sm1 ECB encrypt demo ");

        symmetricEncDemo(sdfSDK, SdfAlgIdSymmetric.SGD_SM1_ECB, key, data, cipher);
    }

    /**
     * Unlike sm2SignDemo, no key is imported here, so the signature is made with whatever signing
     * key the card already holds in slot sm2Index.
     */
    private static void sm2SignDemoTest(PcieSdfSDK sdfSDK) throws SdfSDKException, NoSuchProviderException, KeyStoreException, InvalidAlgorithmParameterException, NoSuchAlgorithmException, IOException, CertificateException {
        logger.info("*************** sm2SignDemoTest ***************");
        sdfSDK.init();

        // sign prepare
        final byte[] data = "12345678123456781234567812345678".getBytes();

        GMSSLX509Utils.generateSM2KeyPair();
        // Access to the slot's private key is opened with the PIN before internal signing and
        // released again after verification, before the device is closed.
        sdfSDK.checkPrivateKeyAccessRight(sm2Index, pwd);

        // sign
        SdfECCSignature sdfECCSignature = sdfSDK.internalSignECC(sm2Index, pwd, data);
        // The signature comes back as separate r and s values.
        GMSSLByteArrayUtils.printHexBinary(logger, "sdf sign r", sdfECCSignature.getR());
        GMSSLByteArrayUtils.printHexBinary(logger, "sdf sign s", sdfECCSignature.getS());

        // verify
        SdfECCPublicKey sdfECCPublicKey = sdfSDK.exportSignPublicKeyEcc(sm2Index);
        // The public key read back from the same slot is used for verification, so the success log
        // is reached only if externalVerifyECC returns without throwing.
        sdfSDK.externalVerifyECC(sdfECCPublicKey, data, sdfECCSignature);
        logger.info("sm2Sign is success");
        sdfSDK.releasePrivateKeyAccessRight(sm2Index);
        sdfSDK.release();
    }

    private static void sm2SignDemo(PcieSdfSDK sdfSDK) throws SdfSDKException, NoSuchProviderException, KeyStoreException, InvalidAlgorithmParameterException, NoSuchAlgorithmException, IOException, CertificateException {
        logger.info("*************** sm2SignDemo ***************");
        sdfSDK.init();

        // sign prepare
        final byte[] data = "12345678123456781234567812345678".getBytes();

        // A fresh SM2 pair is created in software and written into the slot, public key first. The
        // flag true here pairs with a later exportSignPublicKeyEcc read, while sm2EncDemo passes
        // false and reads through exportEncPublicKeyEcc.
        KeyPair keyPair = GMSSLX509Utils.generateSM2KeyPair();
        sdfSDK.importSM2PublicKey(keyPair.getPublic(), sm2Index, true);
        sdfSDK.importSM2PrivateKey(keyPair.getPrivate(), sm2Index, true);
        sdfSDK.checkPrivateKeyAccessRight(sm2Index, pwd);

        // sign
        SdfECCSignature sdfECCSignature = sdfSDK.internalSignECC(sm2Index, pwd, data);
        GMSSLByteArrayUtils.printHexBinary(logger, "sdf sign r", sdfECCSignature.getR());
        GMSSLByteArrayUtils.printHexBinary(logger, "sdf sign s", sdfECCSignature.getS());

        // verify
        SdfECCPublicKey sdfECCPublicKey = sdfSDK.exportSignPublicKeyEcc(sm2Index);
        sdfSDK.externalVerifyECC(sdfECCPublicKey, data, sdfECCSignature);
        logger.info("sm2Sign is success");
        sdfSDK.releasePrivateKeyAccessRight(sm2Index);
        sdfSDK.release();
    }


    /**
     * Like sm2EncDemo but without importing, so it round-trips through the encryption key already
     * stored in slot sm2Index.
     */
    private static void sm2EncDemoTest(PcieSdfSDK sdfSDK) throws Exception {
        logger.info("*************** sm2EncDemoTest ***************");
        sdfSDK.init();

        // enc prepare
        final byte[] data = "12345678123456781234567812345678".getBytes();

        GMSSLX509Utils.generateSM2KeyPair();
        SdfECCPublicKey sdfECCPublicKey = sdfSDK.exportEncPublicKeyEcc(sm2Index);

        // enc
        SdfECCCipher sdfECCCipher = sdfSDK.externalEncryptECC(sdfECCPublicKey, data);

        // dec
        sdfSDK.checkPrivateKeyAccessRight(sm2Index, pwd);
        // The expected plaintext length is taken from the cipher's C part, which in SM2 is the
        // message XORed with a derived keystream and so has the same length, 32 bytes for this
        // data.
        byte[] plaintext = sdfSDK.internalDecryptECC(sm2Index, pwd, sdfECCCipher.getC().length, sdfECCCipher);

        // validate
        sdfSDK.releasePrivateKeyAccessRight(sm2Index);
        sdfSDK.release();
        if (Arrays.equals(plaintext, data)) {
            logger.info("decrypt data is equals with plain data");
        } else {
            logger.error("decrypt data is not equals with plain data");
        }
    }

    private static void sm2EncDemo(PcieSdfSDK sdfSDK) throws Exception {
        logger.info("*************** sm2EncDemo ***************");
        sdfSDK.init();

        // enc prepare
        final byte[] data = "12345678123456781234567812345678".getBytes();
        KeyPair keyPair = GMSSLX509Utils.generateSM2KeyPair();
        // The imported pair goes into the slot as an encryption key (flag false), matching the
        // exportEncPublicKeyEcc read that follows.
        sdfSDK.importSM2PublicKey(keyPair.getPublic(), sm2Index, false);
        sdfSDK.importSM2PrivateKey(keyPair.getPrivate(), sm2Index, false);
        SdfECCPublicKey sdfECCPublicKey = sdfSDK.exportEncPublicKeyEcc(sm2Index);

        // enc
        SdfECCCipher sdfECCCipher = sdfSDK.externalEncryptECC(sdfECCPublicKey, data);

        // dec
        sdfSDK.checkPrivateKeyAccessRight(sm2Index, pwd);
        // Length argument comes from the C part, equal to the 32-byte message length, as in
        // sm2EncDemoTest.
        byte[] plaintext = sdfSDK.internalDecryptECC(sm2Index, pwd, sdfECCCipher.getC().length, sdfECCCipher);

        // validate
        sdfSDK.releasePrivateKeyAccessRight(sm2Index);
        sdfSDK.release();
        if (Arrays.equals(plaintext, data)) {
            logger.info("decrypt data is equals with plain data");
        } else {
            logger.error("decrypt data is not equals with plain data");
        }
    }

    /**
     * Same single-block setup as sm1EncDemo, so the CBC and ECB runs share one expected cipher
     * block for the same zero-IV reason.
     */
    public static void sm4EncDemo(PcieSdfSDK sdfSDK) throws SdfSDKException {
        final byte[] key = GMSSLByteArrayUtils.hexDecode("0123456789abcdeffedcba9876543210");

        final byte[] data = GMSSLByteArrayUtils.hexDecode("0123456789abcdeffedcba9876543210");
        final byte[] cipher = GMSSLByteArrayUtils.hexDecode("681edf34d206965e86b3e94f536e4246");

        logger.info(" sm4 CBC encrypt demo ");
        symmetricEncDemo(sdfSDK, SdfAlgIdSymmetric.SGD_SM4_CBC, key, data, cipher);
        logger.info(" sm4 ECB encrypt demo ");
        symmetricEncDemo(sdfSDK, SdfAlgIdSymmetric.SGD_SM4_ECB, key, data, cipher);
    }

    /**
     * Hashing is a three-step session (hashInit, hashUpdate, hashFinal) on one open device; here
     * the 3-byte input "111" is hashed and 32, the SM3 digest length, is requested.
     */
    public static void sm3HashDemo(PcieSdfSDK sdfSDK) throws SdfSDKException {
        sdfSDK.init();
        sdfSDK.hashInit(SdfAlgIdHash.SGD_SM3);

        sdfSDK.hashUpdate("111".getBytes());

        byte[] out = sdfSDK.hashFinal(32);
        sdfSDK.release();
        GMSSLByteArrayUtils.printHexBinary(logger, "out", out);
    }

    /**
     * Known-answer test: the hex inputs contain spaces between groups and are decoded by
     * hexDecode, and the device digest is compared with a fixed expected value.
     */
    public static void sm3HashDemoWithPublicKey(PcieSdfSDK sdfSDK) throws SdfSDKException {
        byte[] xa = GMSSLByteArrayUtils.hexDecode("09F9DF31 1E5421A1 50DD7D16 1E4BC5C6 72179FAD 1833FC07 6BB08FF3 56F35020");
        byte[] ya = GMSSLByteArrayUtils.hexDecode("CCEA490C E26775A5 2DC6EA71 8CC1AA60 0AED05FB F35E084A 6632F607 2DA9AD13");
        byte[] ID_A = Strings.toByteArray("1234567812345678");
        byte[] msg = Strings.toByteArray("message digest");
        byte[] expecteds = GMSSLByteArrayUtils.hexDecode("F0B43E94 BA45ACCA ACE692ED 534382EB 17E6AB5A 19CE7B31 F4486FDF C0D28640");

        GMSSLByteArrayUtils.printHexBinary(logger, "xa", xa);
        GMSSLByteArrayUtils.printHexBinary(logger, "ya", ya);
        GMSSLByteArrayUtils.printHexBinary(logger, "ID_A", ID_A);
        GMSSLByteArrayUtils.printHexBinary(logger, "message digest", msg);
        sdfSDK.init();
        // This hashInit overload also receives the ID bytes and a public key built from the two
        // coordinates, so the digest depends on them as well as on msg.
        sdfSDK.hashInit(SdfAlgIdHash.SGD_SM3, ID_A, SdfECCPublicKey.getInstance(new BigInteger(xa), new BigInteger(ya)));
        sdfSDK.hashUpdate(msg);
        // The final call returns the 32-byte digest, which is compared with the expected value
        // after the device is released.
        byte[] actuals = sdfSDK.hashFinal(32);
        sdfSDK.release();
        GMSSLByteArrayUtils.printHexBinary(logger, "expecteds", expecteds);
        GMSSLByteArrayUtils.printHexBinary(logger, "actuals", actuals);
        //校验结果
        if (Arrays.equals(expecteds, actuals)) {
            logger.info("expecteds data is equals with actuals data");
        } else {
            logger.error("expecteds data is not equals with actuals data");
        }
    }

    /**
     * Data and key are both the same 32-byte ASCII string; the MAC is only logged, not compared
     * with an expected value.
     */
    public static void sm3HmacDemo(PcieSdfSDK sdfSDK) throws SdfSDKException {
        sdfSDK.init();

        //待运算数据
        byte[] data = "12345678123456781234567812345678".getBytes();
        //待运算密钥
        byte[] key = "12345678123456781234567812345678".getBytes();
        byte[] mac = sdfSDK.sm3Hmac(data, key);
        GMSSLByteArrayUtils.printHexBinary(logger, "sdfSDK.sm3Hmac", mac);

        sdfSDK.release();

    }

    /**
     * Opens the device, calls calculateMac with argument 1 and closes it; no result is kept,
     * printed or checked here.
     */
    public static void sm4MacDemo(PcieSdfSDK sdfSDK) throws SdfSDKException {
        sdfSDK.init();
        sdfSDK.calculateMac(1);

        sdfSDK.release();
    }

    /**
     * Shared body of the SM1 and SM4 demos: the raw key is imported once and the returned handle
     * array drives both encryption and decryption under the same algorithm ID and IV.
     */
    private static void symmetricEncDemo(PcieSdfSDK sdfSDK, SdfAlgIdSymmetric symmetric, byte[] key, byte[] data, byte[] cipher) throws SdfSDKException {
        sdfSDK.init();

        long[] handle = sdfSDK.importKey(key);
        // One 16-byte block of zeros, reused unchanged for decryption so CBC can undo its own
        // chaining.
        byte[] iv = GMSSLByteArrayUtils.hexDecode("00000000000000000000000000000000");

        byte[] c = sdfSDK.encrypt(handle, symmetric, iv, data);
        GMSSLByteArrayUtils.printHexBinary(logger, "encrypt c", c);
        byte[] p = sdfSDK.decrypt(handle, symmetric, iv, c);
        GMSSLByteArrayUtils.printHexBinary(logger, "decrypt p", p);

        // Two independent checks: the round trip can pass even if the ciphertext differs from the
        // expected block, and each result is only logged, never thrown.
        if (Arrays.equals(data, p)) {
            logger.info("decrypt data is equals with plain data");
        } else {
            logger.error("decrypt data is not equals with plain data");
        }
        if (Arrays.equals(cipher, c)) {
            logger.info("encrypt data is equals with expect cipher data");
        } else {
            logger.error("encrypt data is not equals with expect cipher data");
        }

        // Device is closed only after both comparisons have been logged.
        sdfSDK.release();
    }


}
