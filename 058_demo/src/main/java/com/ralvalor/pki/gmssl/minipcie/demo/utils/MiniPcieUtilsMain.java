/*
 * Runs a command-line demo of SM1, SM2, SM3 and SM4 operations, SM2 key generation and import,
 * certificate issuance and random-number generation on a MiniPcie card. main picks one test, or a
 * fixed sequence, from args[0]. Before each batch of calls, a test calls
 * GMSSLPkiCryptoInit.getMiniPcieInstance() or getBCInstance(), then cross-checks the card's
 * results against the BouncyCastle ones. All tests share state held on the card: SM2 keys and
 * certificates at indexes 1 and 2, opened with the password "111111". Tests that read those keys
 * need them written first by importKey or genKeyPair, in an earlier run or earlier in the same
 * run.
 */
package com.ralvalor.pki.gmssl.minipcie.demo.utils;

import com.ralvalor.SafeKey.bean.MiniPcieIndexEnum;
import com.ralvalor.SafeKey.utils.MiniPcieXKFUtils;
import com.ralvalor.pki.gmssl.core.utils.GMSSLByteArrayUtils;
import com.ralvalor.pki.gmssl.core.utils.GMSSLX509Utils;
import com.ralvalor.pki.gmssl.crypto.init.GMSSLPkiCryptoInit;
import com.ralvalor.pki.gmssl.crypto.sdf.SdfPrivateKey;
import com.ralvalor.pki.gmssl.crypto.sdf.SdfSymmetricKeyParameters;
import com.ralvalor.pki.gmssl.crypto.utils.GMSSLECKeyUtils;
import com.ralvalor.pki.gmssl.crypto.utils.GMSSLECSignUtils;
import com.ralvalor.pki.gmssl.crypto.utils.GMSSLRandomUtils;
import com.ralvalor.pki.gmssl.crypto.utils.GMSSLSM1ECBEncryptUtils;
import com.ralvalor.pki.gmssl.crypto.utils.GMSSLSM2EncryptUtils;
import com.ralvalor.pki.gmssl.crypto.utils.GMSSLSM3DigestUtils;
import com.ralvalor.pki.gmssl.crypto.utils.GMSSLSM4ECBEncryptUtils;
import com.ralvalor.pki.gmssl.x509.utils.GMSSLCertUtils;
import com.ralvalor.pki.gmssl.x509.utils.GMSSLExtensionUtils;
import com.ralvalor.pki.gmssl.x509.utils.bean.GMSSLSignatureAlgorithm;

import java.math.BigInteger;
import java.security.KeyPair;
import java.security.PrivateKey;
import java.security.PublicKey;
import java.security.cert.X509Certificate;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.bouncycastle.asn1.x509.Extension;
import org.bouncycastle.util.encoders.Hex;
import org.junit.Assert;

/**
 * Static demo driver with no instance state; every method reaches the card through the static
 * GMSSL utilities.
 */
public class MiniPcieUtilsMain {
    /**
     * Each constant is an accepted value of args[0]; the "all" case is matched by a literal, not
     * by a constant.
     */
    public static final String SM1_TEST = "sm1";
    public static final String SM2_ENCRYPT = "sm2Encrypt";
    public static final String SM2_SIGN = "sm2Sign";
    public static final String SM3_TEST = "sm3";
    public static final String SM4_TEST = "sm4";
    public static final String GEN_KEY_PAIR = "genKeyPair";
    public static final String READ_PUBLIC_KEY = "readPublickey";
    public static final String GEN_KEY_IN_CONTAINER = "genKeyInContainer";
    public static final String IMPORT_KEY = "importKey";
    public static final String IMPORT_CERT = "importCert";
    public static final String GENERATE_RANDOM = "random";

    /**
     * With no arguments, args[0] throws ArrayIndexOutOfBoundsException before any test runs. An
     * unknown name only prints a message and does not fail.
     */
    public static void main(String[] args) throws Exception {
        switch (args[0]) {
            // 算法测试
            case SM1_TEST:
                testSM1();
                break;
            case SM2_ENCRYPT:
                // The same index-1 key pair is tested twice: once with raw ciphertext and once
                // with ASN.1-encoded ciphertext.
                testSm2Encrypt();
                testSm2ASN1Encrypt();
                break;
            case SM2_SIGN:
                testSM2Sign();
                break;
            case SM3_TEST:
                testSM3Digest();
                break;
            case SM4_TEST:
                // NoPadding runs first. It encrypts exactly one 16-byte block, so it exercises the
                // cipher without any padding logic.
                testSM4NoPadding();
                testSM4PKCS7();
                break;
            // 密钥、证书与随机数相关测试
            case GEN_KEY_PAIR:
                testGenerateKeyPair();
                break;
            case READ_PUBLIC_KEY:
                getPublicKeyFromHardware();
                break;
            case GEN_KEY_IN_CONTAINER:
                genKeyPair();
                break;
            case IMPORT_KEY:
                // This case has no break, so it falls through to IMPORT_CERT. The certificate is
                // then signed with the index-1 key that importKey has just written, and checked
                // against the index-1 public key read back from the card.
                importKey();
                // 导入密钥后继续生成并导入证书
            case IMPORT_CERT:
                testGenerateCertByMiniPcie();
                break;
            case GENERATE_RANDOM:
                // The MiniPcie provider is selected before generateRandom, so the card produces
                // the bytes. 32 bytes print as 64 hex characters.
                GMSSLPkiCryptoInit.getMiniPcieInstance();
                byte[] bytes = GMSSLRandomUtils.generateRandom(32);
                System.out.println(Hex.toHexString(bytes));
                break;
            case "all":
                // --- 运算机调用 ---
                testSM1();
                testSM2Sign();
                testSM3Digest();
                testSM4NoPadding();
                testSM4PKCS7();

                // --- 加密机调用 ---
                testGenerateKeyPair();     // 软件生成公私钥范例
                importKey();               // 导入公私钥范例
                testGenerateCertByMiniPcie();     // 导入证书范例
                GMSSLPkiCryptoInit.getMiniPcieInstance();
                byte[] byteA = GMSSLRandomUtils.generateRandom(32);
                System.out.println(Hex.toHexString(byteA));   // 生成随机数

                // The tests after this point read indexes 1 and 2 after genKeyPair has run. The
                // certificate tests for index 2 also depend on it, because importKey alone is the
                // only other writer of index 2 in this sequence.
                genKeyPair();              // 在卡内生成1号、2号公私钥
                testSm2Encrypt();
                testSm2ASN1Encrypt();
                testGenerateCertByMiniPcieSign();  // 使用2号密钥签发证书并写入（签名）
                testGenerateCertByMiniPcieEnc();   // 使用2号密钥签发证书并写入（加密）
                break;
            default:
                System.out.println("un support the method " + args[0]);
        }
    }



    /**
     * For file ids 1 and 2, makes two SM2 key pairs on the card, four calls in all. The signing
     * pair and the encryption pair each go to the public/private index pair that
     * MiniPcieIndexEnum.getInfoFromIndex returns. No provider is selected here; MiniPcieXKFUtils
     * is called directly.
     */
    private static void genKeyPair() throws Exception{
        int fileId = 1;
        MiniPcieXKFUtils.generateSm2KeyPairInContent(MiniPcieIndexEnum.getInfoFromIndex(fileId).getSignPublicKeyIndex(),MiniPcieIndexEnum.getInfoFromIndex(fileId).getSignPrivateIndex());
        MiniPcieXKFUtils.generateSm2KeyPairInContent(MiniPcieIndexEnum.getInfoFromIndex(fileId).getEncPublicKeyIndex(),MiniPcieIndexEnum.getInfoFromIndex(fileId).getEncPrivateIndex());
        // Reusing fileId keeps the four calls identical apart from the id. A third id would need
        // the same two calls repeated.
        fileId = 2;
        MiniPcieXKFUtils.generateSm2KeyPairInContent(MiniPcieIndexEnum.getInfoFromIndex(fileId).getSignPublicKeyIndex(),MiniPcieIndexEnum.getInfoFromIndex(fileId).getSignPrivateIndex());
        MiniPcieXKFUtils.generateSm2KeyPairInContent(MiniPcieIndexEnum.getInfoFromIndex(fileId).getEncPublicKeyIndex(),MiniPcieIndexEnum.getInfoFromIndex(fileId).getEncPrivateIndex());
    }

    /**
     * Makes four SM2 key pairs in software and writes them to indexes 1 and 2 with password
     * "111111". Each index gets one pair with the flag true, which the encryption tests read, and
     * one with false, which the signing and certificate tests read.
     */
    public static void importKey() throws Exception {
        GMSSLPkiCryptoInit.getMiniPcieInstance();
        //SM2 1号密钥对导入到加密机
        KeyPair keyPair = GMSSLECKeyUtils.generateECKeyPair(GMSSLECKeyUtils.SM2p256);
        // Each write must finish before keyPair is reassigned. After the write, the software copy
        // is dropped and only the card holds the private key.
        GMSSLECKeyUtils.writeKeyPairToHardWare(1, "111111", keyPair,true);

        keyPair = GMSSLECKeyUtils.generateECKeyPair(GMSSLECKeyUtils.SM2p256);
        GMSSLECKeyUtils.writeKeyPairToHardWare(1, "111111", keyPair,false);

        //SM2 2号密钥对导入到加密机
        keyPair = GMSSLECKeyUtils.generateECKeyPair(GMSSLECKeyUtils.SM2p256);
        GMSSLECKeyUtils.writeKeyPairToHardWare(2, "111111", keyPair,true);

        keyPair = GMSSLECKeyUtils.generateECKeyPair(GMSSLECKeyUtils.SM2p256);
        GMSSLECKeyUtils.writeKeyPairToHardWare(2, "111111", keyPair,false);

        System.out.println("##########Import KeyPair Success ###########");
    }

    /**
     * Reads all four combinations of index (1, 2) and flag (true, false) and prints them. A
     * missing slot shows up here before any cryptographic test runs.
     */
    public static void getPublicKeyFromHardware() throws Exception {
        GMSSLPkiCryptoInit.getMiniPcieInstance();
        PublicKey publicKey1 = GMSSLECKeyUtils.getPublicKeyFromHardware(1, GMSSLECKeyUtils.SM2p256,true);
        PublicKey publicKey2 = GMSSLECKeyUtils.getPublicKeyFromHardware(1, GMSSLECKeyUtils.SM2p256,false);
        PublicKey publicKey3 = GMSSLECKeyUtils.getPublicKeyFromHardware(2, GMSSLECKeyUtils.SM2p256,true);
        PublicKey publicKey4 = GMSSLECKeyUtils.getPublicKeyFromHardware(2, GMSSLECKeyUtils.SM2p256,false);
        System.out.println(publicKey1);
        System.out.println(publicKey2);
        System.out.println(publicKey3);
        System.out.println(publicKey4);
        System.out.println("##########Read Public Key Success ###########");
    }

    /**
     * The pair is made in software while the MiniPcie provider is selected. It is only printed and
     * never written to the card.
     */
    public static void testGenerateKeyPair() throws Exception {
        GMSSLPkiCryptoInit.getMiniPcieInstance();
        KeyPair keyPair = GMSSLECKeyUtils.generateECKeyPair(GMSSLECKeyUtils.SM2p256);
        System.out.println(keyPair.getPublic());
        System.out.println(keyPair.getPrivate());
        System.out.println("##########testGenerateKeyPair Success ###########");
    }

    /**
     * Encrypts with the card, decrypts on the card, then decrypts the same ciphertext with
     * BouncyCastle. Both results must equal the plaintext, which shows the card's SSL3 padding is
     * compatible with the software implementation.
     */
    public static void testSM4SSLV3() throws Exception {
        GMSSLPkiCryptoInit.getMiniPcieInstance();
        byte[] data = "test sm2 sign ".getBytes();
        // 测试过程，密钥都从软件读取
        byte[] key = Hex.decode("11aa1234567abcdef123456789abcdef");
        byte[] encrypt = GMSSLSM4ECBEncryptUtils.encrypt(key, data, SdfSymmetricKeyParameters.PaddingType.SSL3Padding);
        byte[] decrypt1 = GMSSLSM4ECBEncryptUtils.decrypt(key, encrypt, SdfSymmetricKeyParameters.PaddingType.SSL3Padding);
        // The provider is switched after the ciphertext exists, so BouncyCastle decrypts bytes the
        // card produced.
        GMSSLPkiCryptoInit.getBCInstance();
        byte[] decrypt3 = GMSSLSM4ECBEncryptUtils.decrypt(key, encrypt, SdfSymmetricKeyParameters.PaddingType.SSL3Padding);
        Assert.assertArrayEquals(decrypt1, data);
        Assert.assertArrayEquals(decrypt3, data);
        System.out.println(new String(decrypt1));
        System.out.println(new String(decrypt3));
        System.out.println("##########SM4 SSL3Padding ENCRYPT Success ###########");

    }

    /**
     * The plaintext "test sm2 sign " is 14 bytes, so PKCS7 adds two bytes of 0x02 to fill one
     * 16-byte block. Both decryptions must strip them back to the 14 bytes.
     */
    public static void testSM4PKCS7() throws Exception {
        GMSSLPkiCryptoInit.getMiniPcieInstance();
        byte[] data = "test sm2 sign ".getBytes();
        // 测试过程，密钥都从软件读取
        byte[] key = Hex.decode("11123456789abcdef123456789abcdef");
        byte[] encrypt = GMSSLSM4ECBEncryptUtils.encrypt(key, data, SdfSymmetricKeyParameters.PaddingType.PKCS7Padding);
        byte[] decrypt1 = GMSSLSM4ECBEncryptUtils.decrypt(key, encrypt, SdfSymmetricKeyParameters.PaddingType.PKCS7Padding);
        GMSSLPkiCryptoInit.getBCInstance();
        byte[] decrypt3 = GMSSLSM4ECBEncryptUtils.decrypt(key, encrypt, SdfSymmetricKeyParameters.PaddingType.PKCS7Padding);
        Assert.assertArrayEquals(decrypt1, data);
        Assert.assertArrayEquals(decrypt3, data);
        System.out.println(new String(decrypt1));
        System.out.println(new String(decrypt3));
        System.out.println("##########SM4 PKCS7Padding ENCRYPT Success ###########");
    }

    public static void testSM4NoPadding() throws Exception {
        GMSSLPkiCryptoInit.getMiniPcieInstance();
        byte[] key = Hex.decode("11123456789abcdef123456789abcdef");
        // The key itself is the plaintext. It is exactly 16 bytes, one whole block, which is what
        // NoPadding needs.
        byte[] encrypt = GMSSLSM4ECBEncryptUtils.encrypt(key, key, SdfSymmetricKeyParameters.PaddingType.NoPadding);
        byte[] decrypt1 = GMSSLSM4ECBEncryptUtils.decrypt(key, encrypt, SdfSymmetricKeyParameters.PaddingType.NoPadding);
        GMSSLPkiCryptoInit.getBCInstance();
        byte[] decrypt2 = GMSSLSM4ECBEncryptUtils.decrypt(key, encrypt, SdfSymmetricKeyParameters.PaddingType.NoPadding);
        Assert.assertArrayEquals(decrypt1, key);
        Assert.assertArrayEquals(decrypt2, key);
        System.out.println(Hex.toHexString(decrypt1));
        System.out.println(Hex.toHexString(decrypt2));
        System.out.println("##########SM4 NoPadding ENCRYPT Success ###########");
    }


    /**
     * SM2 encryption draws a fresh random value on each call, so encrypt and encrypt1 differ and
     * are never compared. Only the two decrypted plaintexts are checked against data.
     */
    public static void testSm2ASN1Encrypt() throws Exception {
        GMSSLPkiCryptoInit.getMiniPcieInstance();
        byte[] data = "test sm2 sign ".getBytes();
        SdfPrivateKey sdfPrivateKey = new SdfPrivateKey(1,"111111");
        // The public key is read with the flag true, matching the pair importKey writes for
        // encryption. SdfPrivateKey(1, "111111") refers to that pair's private half on the card.
        PublicKey publicKey = GMSSLECKeyUtils.getPublicKeyFromHardware(1, GMSSLECKeyUtils.SM2p256,true);
        byte[] encrypt = GMSSLSM2EncryptUtils.encryptAsn1Data(publicKey, data);
        GMSSLPkiCryptoInit.getBCInstance();
        byte[] encrypt1 = GMSSLSM2EncryptUtils.encryptAsn1Data(publicKey, data);
        // The provider is switched back before decrypting because both ciphertexts, including the
        // BouncyCastle one, are decrypted with the card key reference.
        GMSSLPkiCryptoInit.getMiniPcieInstance();
        byte[] decrypt = GMSSLSM2EncryptUtils.decryptAsn1Cipher(sdfPrivateKey, encrypt);
        byte[] decrypt1 = GMSSLSM2EncryptUtils.decryptAsn1Cipher(sdfPrivateKey, encrypt1);

        System.out.println(Hex.toHexString(encrypt));
        System.out.println(Hex.toHexString(encrypt1));
        System.out.println(Hex.toHexString(decrypt));
        System.out.println(new String(decrypt));
        System.out.println(Hex.toHexString(decrypt1));
        Assert.assertArrayEquals(decrypt, data);
        Assert.assertArrayEquals(decrypt1, data);
        System.out.println("##########SM2 ASN1 ENCRYPT Success ###########");
    }


    private static void testSM3Digest() throws Exception {
        GMSSLPkiCryptoInit.getMiniPcieInstance();
        byte[] data = "12352355345345334534534535236746545635345354345354".getBytes();
        // SM3 is deterministic, so the card digest and the BouncyCastle digest of the same bytes
        // must be byte-for-byte equal. Unlike the other tests, this one needs no key on the card.
        byte[] digest = GMSSLSM3DigestUtils.digest(data);
        GMSSLPkiCryptoInit.getBCInstance();
        byte[] digest1 = GMSSLSM3DigestUtils.digest(data);
        Assert.assertArrayEquals(digest, digest1);
        System.out.println("##########SM3 Digest Success ###########");
    }

    /**
     * Same flow as testSm2ASN1Encrypt, using the raw ciphertext format. Both ciphertexts are
     * printed before decryption so a failing assertion can be matched to its input.
     */
    private static void testSm2Encrypt() throws Exception {
        GMSSLPkiCryptoInit.getMiniPcieInstance();
        byte[] data = "test sm2 sign ".getBytes();
        SdfPrivateKey sdfPrivateKey = new SdfPrivateKey(1,"111111");
        PublicKey publicKey = GMSSLECKeyUtils.getPublicKeyFromHardware(1, GMSSLECKeyUtils.SM2p256,true);
        byte[] encrypt = GMSSLSM2EncryptUtils.encrypt(publicKey, data);
        GMSSLPkiCryptoInit.getBCInstance();
        byte[] encrypt1 = GMSSLSM2EncryptUtils.encrypt(publicKey, data);
        GMSSLByteArrayUtils.printHexBinary(null, "encrypt by mini pcie", encrypt);
        GMSSLByteArrayUtils.printHexBinary(null, "encrypt by bc", encrypt1);
        GMSSLPkiCryptoInit.getMiniPcieInstance();
        byte[] decrypt = GMSSLSM2EncryptUtils.decrypt(sdfPrivateKey, encrypt);
        byte[] decrypt1 = GMSSLSM2EncryptUtils.decrypt(sdfPrivateKey, encrypt1);
        Assert.assertArrayEquals(decrypt, data);
        Assert.assertArrayEquals(decrypt1, data);
        System.out.println("##########SM2 Encrypt Success ###########");
    }

    /**
     * Signs once on the card with index-1 key, then verifies that single signature under both
     * providers. Agreement shows the card's SM3withSM2 output is a standard signature.
     */
    private static void testSM2Sign() throws Exception {
        GMSSLPkiCryptoInit.getMiniPcieInstance();
        byte[] data = "test sm2 sign ".getBytes();
        SdfPrivateKey sdfPrivateKey = new SdfPrivateKey(1,"111111");
        // The flag false selects the signing pair at index 1, the public half of the key
        // SdfPrivateKey(1, "111111") signs with.
        PublicKey publicKey = GMSSLECKeyUtils.getPublicKeyFromHardware(1, GMSSLECKeyUtils.SM2p256,false);
        byte[] sign = GMSSLECSignUtils.sign(sdfPrivateKey, data, null, GMSSLSignatureAlgorithm.SM3_WITH_SM2.getSigAlgName());
        boolean verify = GMSSLECSignUtils.verify(publicKey, data, sign, null, GMSSLSignatureAlgorithm.SM3_WITH_SM2.getSigAlgName());
        GMSSLPkiCryptoInit.getBCInstance();
        boolean verify1 = GMSSLECSignUtils.verify(publicKey, data, sign, null, GMSSLSignatureAlgorithm.SM3_WITH_SM2.getSigAlgName());
        Assert.assertTrue(verify);
        Assert.assertTrue(verify1);
        System.out.println("##########SM2 Sign Success ###########");
    }

    /**
     * SM1 is checked only on the card, with no BouncyCastle cross-check. encrypt and decrypt1 are
     * reused for the three padding modes, so each assertion only covers the mode just run.
     */
    private static void testSM1() throws Exception {
        GMSSLPkiCryptoInit.getMiniPcieInstance();
        byte[] data = "test sm2 sign ".getBytes();
        // 测试过程，密钥都从软件读取
        byte[] key = Hex.decode("11aa1234567abcdef123456789abcdef");
        byte[] encrypt = GMSSLSM1ECBEncryptUtils.encrypt(key, data, SdfSymmetricKeyParameters.PaddingType.SSL3Padding);
        byte[] decrypt1 = GMSSLSM1ECBEncryptUtils.decrypt(key, encrypt, SdfSymmetricKeyParameters.PaddingType.SSL3Padding);
        Assert.assertArrayEquals(decrypt1, data);
        System.out.println("##########SM1 SSL3Padding Success ###########");
        encrypt = GMSSLSM1ECBEncryptUtils.encrypt(key, data, SdfSymmetricKeyParameters.PaddingType.PKCS7Padding);
        decrypt1 = GMSSLSM1ECBEncryptUtils.decrypt(key, encrypt, SdfSymmetricKeyParameters.PaddingType.PKCS7Padding);
        Assert.assertArrayEquals(decrypt1, data);
        System.out.println("##########SM1 PKCS7Padding Success ###########");
        // As in testSM4NoPadding, the 16-byte key doubles as a single-block plaintext.
        encrypt = GMSSLSM1ECBEncryptUtils.encrypt(key, key, SdfSymmetricKeyParameters.PaddingType.NoPadding);
        decrypt1 = GMSSLSM1ECBEncryptUtils.decrypt(key, encrypt, SdfSymmetricKeyParameters.PaddingType.NoPadding);
        Assert.assertArrayEquals(decrypt1, key);
        System.out.println("##########SM1 NoPadding Success ###########");
    }

    /**
     * Issues a certificate for a software-generated subject key, signs it with the card's index-1
     * private key, and verifies it under the card, then BouncyCastle, then the card again. It then
     * stores the certificate at index 1 and reads it back.
     */
    public static void testGenerateCertByMiniPcie() throws Exception {

        KeyPair keyPair = GMSSLX509Utils.generateSM2KeyPair();
        PublicKey subjectKey = keyPair.getPublic();
        // The issuer key is a card key reference made from index 1 and the password, so signing
        // must run while the MiniPcie provider is selected.
        PrivateKey issuerKey = GMSSLECKeyUtils.genSdfPrivateKey(1, "111111");
        String issuer = "CN=ca, O=exampleorg, C=cn";
        String subject = "CN=user0, O=exampleorg, C=cn";
        BigInteger serial = BigInteger.valueOf(1);
        Date notBefore = new Date();
        Date notAfter = new Date();

        // Three extensions are added in order: basic constraints, an LDAP
        // authority-information-access location, and the signature-certificate key usage.
        List<Extension> extensions = new ArrayList<>();
        Extension ext_bc = GMSSLExtensionUtils.genBasicConstraintsExtension(1);
        extensions.add(ext_bc);
        Extension ext_aia = GMSSLExtensionUtils.genAuthorityInfoAccessExtension("ldap://203.0.113.11:389?cACertificate;binary,crossCertificatePair;binary");
        extensions.add(ext_aia);
        Extension ext_sck = GMSSLExtensionUtils.genSignatureCertKeyUsageExtension();
        extensions.add(ext_sck);


        // 使用卡内私钥签发证书
        GMSSLPkiCryptoInit.getMiniPcieInstance();
        X509Certificate cert = GMSSLCertUtils.generateCert(issuer, subject, serial, notBefore, notAfter, issuerKey, subjectKey, GMSSLSignatureAlgorithm.SM3_WITH_SM2.getSigAlgName(), extensions, true);

        // The verifying key is the index-1 signing public key, the pair of the private key that
        // issued the certificate.
        PublicKey publicKeyFromHardware = GMSSLECKeyUtils.getPublicKeyFromHardware(1, GMSSLECKeyUtils.SM2p256,false);
        // The first result is only printed. The BouncyCastle and second card verifications are the
        // ones asserted.
        boolean b = GMSSLCertUtils.verifyCert(publicKeyFromHardware, cert);
        System.out.println(b);
        GMSSLPkiCryptoInit.getBCInstance();
        b = GMSSLCertUtils.verifyCert(publicKeyFromHardware, cert);
        System.out.println(b);
        Assert.assertTrue(b);

        GMSSLPkiCryptoInit.getMiniPcieInstance();
        b = GMSSLCertUtils.verifyCert(publicKeyFromHardware, cert);
        System.out.println(b);
        Assert.assertTrue(b);

        // Write and read use the same index and flag, so the read returns the slot just written
        // and its printout shows what the card stored.
        GMSSLCertUtils.writeCertToHardWare(1, "111111", cert,false);
        X509Certificate cert1 = GMSSLCertUtils.readCertFromHardWare(1,false);
        System.out.println(cert1);
    }


    /**
     * Same flow as testGenerateCertByMiniPcie, but both the issuing key and the storage slot are
     * at index 2. The index-2 keys must be on the card first.
     */
    public static void testGenerateCertByMiniPcieSign() throws Exception {

        KeyPair keyPair = GMSSLX509Utils.generateSM2KeyPair();
        PublicKey subjectKey = keyPair.getPublic();
        PrivateKey issuerKey = GMSSLECKeyUtils.genSdfPrivateKey(2, "111111");
        String issuer = "CN=ca, O=exampleorg, C=cn";
        String subject = "CN=user0, O=exampleorg, C=cn";
        BigInteger serial = BigInteger.valueOf(1);
        Date notBefore = new Date();
        Date notAfter = new Date();

        List<Extension> extensions = new ArrayList<>();
        Extension ext_bc = GMSSLExtensionUtils.genBasicConstraintsExtension(2);
        extensions.add(ext_bc);
        Extension ext_aia = GMSSLExtensionUtils.genAuthorityInfoAccessExtension("ldap://203.0.113.11:389?cACertificate;binary,crossCertificatePair;binary");
        extensions.add(ext_aia);
        Extension ext_sck = GMSSLExtensionUtils.genSignatureCertKeyUsageExtension();
        extensions.add(ext_sck);


        // 使用卡内私钥签发证书
        GMSSLPkiCryptoInit.getMiniPcieInstance();
        X509Certificate cert = GMSSLCertUtils.generateCert(issuer, subject, serial, notBefore, notAfter, issuerKey, subjectKey, GMSSLSignatureAlgorithm.SM3_WITH_SM2.getSigAlgName(), extensions, true);

        // Index 2 with the flag false is the pair of the private key that genSdfPrivateKey(2, ...)
        // refers to, so the signatures can match.
        PublicKey publicKeyFromHardware = GMSSLECKeyUtils.getPublicKeyFromHardware(2, GMSSLECKeyUtils.SM2p256,false);
        boolean b = GMSSLCertUtils.verifyCert(publicKeyFromHardware, cert);
        System.out.println(b);

        GMSSLPkiCryptoInit.getBCInstance();
        b = GMSSLCertUtils.verifyCert(publicKeyFromHardware, cert);
        System.out.println(b);
        Assert.assertTrue(b);

        GMSSLPkiCryptoInit.getMiniPcieInstance();
        b = GMSSLCertUtils.verifyCert(publicKeyFromHardware, cert);
        System.out.println(b);
        Assert.assertTrue(b);


        // The flag false stores this certificate in the slot that the Enc variant's flag true
        // keeps separate, so both can live at index 2.
        GMSSLCertUtils.writeCertToHardWare(2, "111111", cert,false);
        X509Certificate cert1 = GMSSLCertUtils.readCertFromHardWare(2,false);
        System.out.println(cert1);
    }


    /**
     * Signed by the index-2 private key like the Sign variant. Here the certificate is written and
     * read back with the flag true.
     */
    public static void testGenerateCertByMiniPcieEnc() throws Exception {

        KeyPair keyPair = GMSSLX509Utils.generateSM2KeyPair();
        PublicKey subjectKey = keyPair.getPublic();
        PrivateKey issuerKey = GMSSLECKeyUtils.genSdfPrivateKey(2, "111111");
        String issuer = "CN=ca, O=exampleorg, C=cn";
        String subject = "CN=user0, O=exampleorg, C=cn";
        BigInteger serial = BigInteger.valueOf(1);
        Date notBefore = new Date();
        Date notAfter = new Date();

        List<Extension> extensions = new ArrayList<>();
        Extension ext_bc = GMSSLExtensionUtils.genBasicConstraintsExtension(2);
        extensions.add(ext_bc);
        Extension ext_aia = GMSSLExtensionUtils.genAuthorityInfoAccessExtension("ldap://203.0.113.11:389?cACertificate;binary,crossCertificatePair;binary");
        extensions.add(ext_aia);
        Extension ext_sck = GMSSLExtensionUtils.genSignatureCertKeyUsageExtension();
        extensions.add(ext_sck);


        // 使用卡内私钥签发证书
        GMSSLPkiCryptoInit.getMiniPcieInstance();
        // Issuance is identical to the Sign variant, so any change in behaviour comes only from
        // the storage flag used later.
        X509Certificate cert = GMSSLCertUtils.generateCert(issuer, subject, serial, notBefore, notAfter, issuerKey, subjectKey, GMSSLSignatureAlgorithm.SM3_WITH_SM2.getSigAlgName(), extensions, true);

        // Verification uses the signing public key of index 2, the pair of the key that signed.
        PublicKey publicKeyFromHardware = GMSSLECKeyUtils.getPublicKeyFromHardware(2, GMSSLECKeyUtils.SM2p256,false);
        boolean b = GMSSLCertUtils.verifyCert(publicKeyFromHardware, cert);
        System.out.println(b);

        GMSSLPkiCryptoInit.getBCInstance();
        b = GMSSLCertUtils.verifyCert(publicKeyFromHardware, cert);
        System.out.println(b);
        Assert.assertTrue(b);

        GMSSLPkiCryptoInit.getMiniPcieInstance();
        b = GMSSLCertUtils.verifyCert(publicKeyFromHardware, cert);
        System.out.println(b);
        Assert.assertTrue(b);


        // The flag true is used both to write and to read, so the certificate read back comes from
        // the same slot it was written to, not from the one the Sign variant fills.
        GMSSLCertUtils.writeCertToHardWare(2, "111111", cert,true);
        X509Certificate cert1 = GMSSLCertUtils.readCertFromHardWare(2,true);
        System.out.println(cert1);
    }

}
