/*
 * A command-line harness that drives a mini PCIe security device through MiniPcieXKFUtils. The
 * first argument picks a mode: create a file, generate the signing and encryption SM2 key pairs
 * into a numbered file's slots, or run a fixed sequence of device checks. The checks share the
 * static key ids and PIN. In the "all" sequence, sm2Decrypt and sm2Verify read and use the pair at
 * pubkeyId/prikeyId before writeKeyPair rewrites it, so they rely on keys already stored on the
 * device. Each step prints its output and a banner.
 */
package com.ralvalor.pki.gmssl.minipcie.demo;

import com.ralvalor.SafeKey.JNIAPI;
import com.ralvalor.SafeKey.MiniPcieFile;
import com.ralvalor.SafeKey.Sm2PrivateKey;
import com.ralvalor.SafeKey.Sm2PublicKey;
import com.ralvalor.SafeKey.bean.MiniPcieIndexEnum;
import com.ralvalor.SafeKey.utils.MiniPcieXKFUtils;
import com.ralvalor.pki.gmssl.core.utils.GMSSLECUtils;
import com.ralvalor.pki.gmssl.core.utils.GMSSLFileUtils;
import com.ralvalor.pki.gmssl.core.utils.GMSSLX509Utils;

import java.security.KeyPair;
import java.security.cert.X509Certificate;

import org.bouncycastle.jcajce.provider.asymmetric.ec.BCECPrivateKey;
import org.bouncycastle.jcajce.provider.asymmetric.ec.BCECPublicKey;
import org.bouncycastle.util.encoders.Hex;

/**
 * 接口校验 mini pcie接口校验
 */
@SuppressWarnings({"unused","all"})
public class MiniPcieDemo {

    // Two-byte device key ids used by writeKeyPair, sm2Verify, sm2Decrypt and readSm2PublicKey;
    // sign/verify and encrypt/decrypt round trips only succeed when these two slots hold a
    // matching pair.
    private static byte[] pubkeyId = Hex.decode("002a");
    private static byte[] prikeyId = Hex.decode("002b");
    // PIN used by writeCert and sm2Decrypt; other methods pass the literal "111111" directly, so
    // changing this field alone does not change them.
    private static String password = "111111";

    public static final String CREATE_FILE = "createFile";
    public static final String GENERATE_KEYPAIR = "generateKeyPair";
    public static final String ALL = "all";

    // args[0] is matched case-insensitively against three independent ifs, and an unmatched value
    // does nothing. No arguments at all throws ArrayIndexOutOfBoundsException; createFile and
    // generateKeyPair also need args[1] as a decimal file number, which Integer.valueOf rejects
    // with NumberFormatException otherwise.
    public static void main(String[] args) throws Exception {
        if(CREATE_FILE.equalsIgnoreCase(args[0])){
            MiniPcieCreateFile.createFile(Integer.valueOf(args[1]));
        }
        if(GENERATE_KEYPAIR.equalsIgnoreCase(args[0])){
            generateKey(Integer.valueOf(args[1]));

        }
        // Steps run in this order and the first exception ends the run, because main only declares
        // throws Exception.
        if(ALL.equalsIgnoreCase(args[0])){
            generateRandom();
            sm1();
            sm4();
            sm2Decrypt();
            sm2Verify();
            writeCert();
            writeKeyPair();
            testGenerateKeyPair();
            getFileInfo();
        }
    }

    // Resolves fileId to its slot indices and generates two pairs on the device: first the signing
    // pair, then the encryption pair, each into its own public and private slots.
    public static void generateKey(int fileId) throws Exception {
        MiniPcieXKFUtils.generateSm2KeyPairInContent(MiniPcieIndexEnum.getInfoFromIndex(fileId).
                getSignPublicKeyIndex(), MiniPcieIndexEnum.getInfoFromIndex(fileId).getSignPrivateIndex());
        MiniPcieXKFUtils.generateSm2KeyPairInContent(MiniPcieIndexEnum.getInfoFromIndex(fileId).
                getEncPublicKeyIndex(), MiniPcieIndexEnum.getInfoFromIndex(fileId).getEncPrivateIndex());
    }

    /**
     * 生成随机数
     *
     * @throws Exception 异常
     */
    public static void generateRandom() throws Exception {
        System.out.println("开始通过连接池生成随机数");
        // Only the pooled call for 1211 random bytes is timed; the printed difference is in
        // nanoseconds.
        long Time1 = System.nanoTime();
        byte[] bytes = MiniPcieXKFUtils.generateRandom(1211);
        long Time2 = System.nanoTime();
        System.out.println("Time2 - Time1 =" + (Time2 - Time1));
        System.out.println(Hex.toHexString(bytes));

        System.out.println("#################################");
        System.out.println("##########生成随机数需求完成#######");
        System.out.println("#################################");

    }


    // Same 1211-byte request made directly on JNIAPI: enumerate, open device 0, which places the
    // handle in handle[0], then GenRandom fills the buffer through that handle.
    public static void generateRandomWithoutPool() throws Exception {
        JNIAPI jniapi = new JNIAPI();
        int[] dev = new int[1];
        long[] handle = new long[1];
        long Time1 = System.nanoTime();
        jniapi.EnumDev(0, dev);
        long Time3 = System.nanoTime();
        jniapi.OpenDev(0, handle);
        byte[] data = new byte[1211];
        jniapi.GenRandom(handle[0], 1211, data);
        System.out.println(Hex.toHexString(data));
    }

    // Encrypts 32 random bytes under a random 16-byte key, with the same mode value 1 and null
    // fourth argument that sm4 uses, and prints the output and its length.
    public static void sm1() throws Exception {
        byte[] key = MiniPcieXKFUtils.generateRandom(16);
        byte[] data = MiniPcieXKFUtils.generateRandom(32);
        byte[] out = MiniPcieXKFUtils.sm1(key, data, 1, null);
        System.out.println(Hex.toHexString(out));
        System.out.println(out.length);
        System.out.println("#################################");
        System.out.println("##########sm1需求完成#######");
        System.out.println("#################################");
    }

    public static void sm4() throws Exception {
        byte[] key = MiniPcieXKFUtils.generateRandom(16);
        byte[] data = MiniPcieXKFUtils.generateRandom(32);
        byte[] out = MiniPcieXKFUtils.sm4(key, data, 1, null);
        System.out.println(Hex.toHexString(out));
        System.out.println(out.length);
        System.out.println("#################################");
        System.out.println("##########sm4需求完成#######");
        System.out.println("#################################");
    }

    // Loads ca.cer from resources and writes its DER encoding to file 1's encryption-certificate
    // slot under the PIN; readCert reads the same slot back, so this must run first.
    public static void writeCert() throws Exception {
        X509Certificate certificate = GMSSLX509Utils.readCertificateFromCer(
                GMSSLFileUtils.getResourceAsPath("ca.cer"));
        byte[] certIndex = MiniPcieIndexEnum.getInfoFromIndex(1).getEncCertIndex();
        // Prints the raw field and then the getter's value in hex, so the two can be compared.
        System.out.println(MiniPcieIndexEnum.getInfoFromIndex(1).encCertIndex);
        System.out.println(Hex.toHexString(certIndex));
        MiniPcieXKFUtils.writeCert(certificate.getEncoded(), certIndex, password);
        System.out.println("#################################");
        System.out.println("##########写证书需求完成#######");
        System.out.println("#################################");
    }

    // Reads file 1's encryption-certificate slot, parses the bytes as DER and prints the result;
    // it is not compared against the ca.cer loaded above.
    public static void readCert() throws Exception {
        X509Certificate certificate = GMSSLX509Utils.readCertificateFromCer(
                GMSSLFileUtils.getResourceAsPath("ca.cer"));
        byte[] certIndex = MiniPcieIndexEnum.getInfoFromIndex(1).getEncCertIndex();
        System.out.println(MiniPcieIndexEnum.getInfoFromIndex(1).encCertIndex);
        System.out.println(Hex.toHexString(certIndex));
        byte[] bytes = MiniPcieXKFUtils.readCert(MiniPcieIndexEnum.getInfoFromIndex(1).getEncCertIndex());
        X509Certificate x509Certificate = GMSSLX509Utils.readCertificateFromCerByte(bytes);
        System.out.println(x509Certificate);
        System.out.println("#################################");
        System.out.println("##########读证书需求完成#######");
        System.out.println("#################################");

    }

    // Generates an SM2 pair in software, stores the public key at pubkeyId and the private key at
    // prikeyId, then reads the public key back and rebuilds it on SM2p256 so the two printed keys
    // can be compared.
    public static void writeKeyPair() throws Exception {
        KeyPair keyPair = GMSSLX509Utils.generateSM2KeyPair();

        // The PIN is verified before either key is written.
        MiniPcieXKFUtils.verifyPin("111111".getBytes());
        Sm2PublicKey sm2PublicKey = new Sm2PublicKey(keyPair.getPublic());
        MiniPcieXKFUtils.writeSm2PublicKey(pubkeyId, "111111", sm2PublicKey);

        Sm2PrivateKey sm2PrivateKey = new Sm2PrivateKey(keyPair.getPrivate());
        MiniPcieXKFUtils.writeSm2PrivateKey(prikeyId, "111111", sm2PrivateKey);

        System.out.println(keyPair.getPublic());
        Sm2PublicKey export = MiniPcieXKFUtils.readSm2PublicKey(pubkeyId);
        System.out.println(export.getPublicKey(GMSSLECUtils.SM2p256));

        System.out.println(sm2PrivateKey.toString());
        System.out.println("#################################");
        System.out.println("##########写入密钥对需求完成#######");
        System.out.println("#################################");
    }


    /**
     * 验签测试
     *
     * @throws Exception 异常
     */
    public static void sm2Verify() throws Exception {
        byte[] data = "test".getBytes();
        byte[] dataHash = MiniPcieXKFUtils.sm3(data);
        // Signs the raw bytes on the device with the stored pair, which hashes internally;
        // verification then uses the public key read back from the device, so success shows the
        // two slots match.
        byte[] sign = MiniPcieXKFUtils.sm2SignWithInternalHash(data, pubkeyId, prikeyId, "111111");
        System.out.println(Hex.toHexString(sign));
        Sm2PublicKey sm2PublicKey = MiniPcieXKFUtils.readSm2PublicKey(pubkeyId);
        System.out.println(Hex.toHexString(sm2PublicKey.x));
        System.out.println(Hex.toHexString(sm2PublicKey.y));
        boolean b = MiniPcieXKFUtils.sm2VerifyWithInternalHash(data, sign, sm2PublicKey);
        if (b) {
            System.out.println("#################################");
            System.out.println("##########SM2验签需求完成#######");
            System.out.println("#################################");
        } else {
            System.out.println("！！！！！！！！！！！！！！！！！！！！");
            System.out.println("！！！！！！！SM2验签需求失败！！！！！");
            System.out.println("！！！！！！！！！！！！！！！！！！！！");
        }
    }

    // The utility returns a software KeyPair; both halves are printed.
    public static void testGenerateKeyPair() throws Exception {
        KeyPair keyPair = MiniPcieXKFUtils.generateSm2KeyPair();
        System.out.println(keyPair.getPublic());
        System.out.println(keyPair.getPrivate());

        System.out.println("#################################");
        System.out.println("##########生成密钥对需求完成#######");
        System.out.println("#################################");
    }

    // Generates a pair into file 1's encryption slots, the same work as the second half of
    // generateKey(1).
    public static void testGenerateKeyPairInContent() throws Exception {
        MiniPcieXKFUtils.generateSm2KeyPairInContent(
                MiniPcieIndexEnum.getInfoFromIndex(1).getEncPublicKeyIndex(),
                MiniPcieIndexEnum.getInfoFromIndex(1).getEncPrivateIndex()
        );

    }

    /**
     * 单独测试解密
     *
     * @throws Exception 异常
     */
    public static void sm2Decrypt() throws Exception {
        // Encrypts "test" with the public key read from pubkeyId, then decrypts on the device with
        // prikeyId; "test" is printed only if the slots hold a matching pair. Both conversions use
        // the platform default charset.
        Sm2PublicKey sm2PublicKey = MiniPcieXKFUtils.readSm2PublicKey(pubkeyId);
        byte[] data = "test".getBytes();
        byte[] out = MiniPcieXKFUtils.sm2Encrypt(data, sm2PublicKey);
        System.out.println(Hex.toHexString(out));
        byte[] decrypt = MiniPcieXKFUtils.sm2Decrypt(out, prikeyId, password);
        System.out.println(new String(decrypt));
        System.out.println("#################################");
        System.out.println("##########SM2解密需求完成#######");
        System.out.println("#################################");
    }

    public static void writeSm2PrivateKey() throws Exception {
        KeyPair keyPair = GMSSLX509Utils.generateSM2KeyPair();
        byte[] keyId = Hex.decode("0076");
        BCECPrivateKey privateKey = (BCECPrivateKey) keyPair.getPrivate();
        // BigInteger.toByteArray gives big-endian two's complement, so the scalar may not be 32
        // bytes: a d whose top byte is 0x80 or more gets a leading 0x00 (33 bytes), and a d with
        // leading zero bytes comes out shorter.
        Sm2PrivateKey sm2PrivateKey = new Sm2PrivateKey(privateKey.getD().toByteArray());
        boolean b = MiniPcieXKFUtils.writeSm2PrivateKey(keyId, "111111", sm2PrivateKey);
        System.out.println(keyPair.getPublic());
        System.out.println(b);
    }

    // Generates a software pair, writes its public coordinates to pubkeyId, then reads the slot
    // back and prints it.
    public static void readSm2PublicKey() throws Exception {
        KeyPair keyPair = GMSSLX509Utils.generateSM2KeyPair();
        BCECPublicKey publicKey = (BCECPublicKey) keyPair.getPublic();
        MiniPcieXKFUtils.verifyPin("111111".getBytes());
        // Both coordinates go through toByteArray, so either may be 33 bytes or fewer than 32, as
        // with the private scalar.
        Sm2PublicKey sm2PublicKey = new Sm2PublicKey(publicKey.getW().getAffineX().toByteArray(),
                publicKey.getW().getAffineY().toByteArray());
        boolean b = MiniPcieXKFUtils.writeSm2PublicKey(pubkeyId, "111111", sm2PublicKey);
        System.out.println(keyPair.getPublic());
        System.out.println(b);
        Sm2PublicKey export = MiniPcieXKFUtils.readSm2PublicKey(pubkeyId);
        System.out.println(export);
    }

    public static void getFileInfo() throws Exception {
        // Fetches metadata for file 1's signing public-key and signing private-key slots.
        MiniPcieFile fileInfo = MiniPcieXKFUtils.getFileInfo(MiniPcieIndexEnum.getInfoFromIndex(1).getSignPublicKeyIndex());
        System.out.println(fileInfo.toString());
        MiniPcieFile fileInfoA = MiniPcieXKFUtils.getFileInfo(MiniPcieIndexEnum.getInfoFromIndex(1).getSignPrivateIndex());
        System.out.println(fileInfoA);
        System.out.println("#################################");
        System.out.println("##########获取设备信息需求完成#######");
        System.out.println("#################################");
    }


}
