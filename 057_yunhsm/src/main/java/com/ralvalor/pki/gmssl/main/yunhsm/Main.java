/*
 * Command-line tool that takes a base64 SM1 key, a row index and two SM2 private keys (sign and
 * enc), and prints an SQL update statement holding a protected form of each key. main chooses the
 * key source from args[0]: hex text after "S: " in a plain file (getKey), or a PKCS#12 file with
 * password (getKeyWithP12). generateHSMKey turns each private scalar into a key pair and asks
 * generateCipherKey for a 96-byte blob. It then has generateSM3Hash digest that blob. Each of
 * those two helpers opens its own YunhsmSdfSDK session and releases it before returning.
 */
package com.ralvalor.pki.gmssl.main.yunhsm;

import com.ralvalor.pki.gmssl.core.utils.GMSSLByteArrayUtils;
import com.ralvalor.pki.gmssl.core.utils.GMSSLX509Utils;
import com.ralvalor.pki.gmssl.crypto.utils.GMSSLSM2SignUtils;
import com.ralvalor.pki.gmssl.sdf.SdfSDKException;
import com.ralvalor.pki.gmssl.sdf.bean.SdfAlgIdHash;
import com.ralvalor.pki.gmssl.sdf.bean.SdfAlgIdSymmetric;
import com.ralvalor.pki.gmssl.sdf.yunhsm.YunhsmSdfSDK;

import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.security.KeyPair;
import java.security.cert.X509Certificate;
import java.security.interfaces.ECPrivateKey;
import java.security.interfaces.ECPublicKey;
import java.util.List;

import org.apache.commons.io.IOUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class Main {

    private Logger logger = LoggerFactory.getLogger(getClass());

    public static void main(String[] args) throws Exception {
        Main main = new Main();
        // With no arguments it prints usage and the OS name and stops. args[1] and args[2] are
        // read before the switch, so every mode needs at least three arguments or the array access
        // throws.
        if(args.length == 0 || args[0] == null) {
            System.out.println("Please insert method Example: genCipherKey, genKeyWithP12");
            System.out.println("genCipherKey $base64SM1Key $index $signPrivateKeyFile $encPrivateKeyFile");
            System.out.println("genKeyWithP12 $base64SM1Key $index $signPrivateKeyP12File $signPrivateKeyP12FilePWD $encPrivateKeyP12File $encPrivateKeyP12FilePWD");

            String os = System.getProperty("os.name");
            System.out.println("System Property is " + os);
            return;
        }

        String base64SM1Key = args[1];
        byte[] sm1Key = GMSSLByteArrayUtils.base64Decode(base64SM1Key);

        // The index stays a string and is pasted verbatim into the WHERE clause of the printed
        // SQL.
        String index = args[2];

        switch (args[0]) {
            case "genCipherKey":
                System.out.println("*************** sign ***************");
                byte[] signPrivateKey = main.getKey(args[3]);
                System.out.println("*************** enc ***************");
                byte[] encPrivateKey = main.getKey(args[4]);
                main.generateHSMKey(sm1Key, index, signPrivateKey, encPrivateKey);
                break;

            case "genKeyWithP12":
                System.out.println("*************** sign ***************");
                // This mode reads args[3] to args[6]: sign file and password, then enc file and
                // password.
                byte[] signPrivateKeyP12 = main.getKeyWithP12(args[3], args[4].toCharArray());
                System.out.println("*************** enc ***************");
                byte[] encPrivateKeyP12 = main.getKeyWithP12(args[5], args[6].toCharArray());
                main.generateHSMKey(sm1Key, index, signPrivateKeyP12, encPrivateKeyP12);
                break;

            default:
                System.out.println("unSupport ");
                break;
        }
    }

    private byte[] getKey(String path) throws IOException {
        byte[] signBytes = readFile(path);
        String signString = new String(signBytes);
        // Keeps everything after the first "S: ", e.g. "S: 0A1B" gives "0A1B", which decodes to
        // {0x0A, 0x1B}. If the marker is absent, indexOf gives -1 and the substring starts at
        // index 2, dropping only the first two characters.
        String key = signString.substring(signString.indexOf("S: ")+3);
        logger.debug("read key s, length {}", key.length());
        return GMSSLByteArrayUtils.hexDecode(key);
    }

    private byte[] getKeyWithP12(String path, char[] pw) throws Exception {
        // Both keys come from the same P12 file and are cast to EC types, so a non-EC entry fails
        // with ClassCastException.
        ECPrivateKey privateKey = (ECPrivateKey)GMSSLX509Utils.readPrivateKeyFromP12(path, pw); System.out.println(privateKey);
        ECPublicKey publicKey = (ECPublicKey)GMSSLX509Utils.readPublicKeyFromP12(path, pw); System.out.println(publicKey);

        // Signs and verifies a fixed message to show whether the private and public keys match.
        // The result is only printed, so false does not stop processing.
        byte[] data = "test".getBytes();
        byte[] sign = GMSSLSM2SignUtils.signByBC(privateKey, data);
        boolean b = GMSSLSM2SignUtils.verifyByBC(publicKey, data, sign); System.out.println("**** verify sign *** "+b);

        // Each certificate in the P12 is printed and also written as PEM to the current directory.
        List<X509Certificate> list = GMSSLX509Utils.readCertificatesFromP12(path, pw);
        for(X509Certificate cert : list) {
            System.out.println(cert);
            GMSSLX509Utils.writeCertificateToPem(".", path, cert);
        }

        // BigInteger.toByteArray gives minimal big-endian two's-complement bytes, so a coordinate
        // with its top bit set comes out as 33 bytes led by 0x00. Here x and y are only logged.
        byte[] x = GMSSLByteArrayUtils.transformByteArrayTo32InHead(publicKey.getW().getAffineX().toByteArray());
        GMSSLByteArrayUtils.printHexBinary(logger, "x", x);

        byte[] y = GMSSLByteArrayUtils.transformByteArrayTo32InHead(publicKey.getW().getAffineY().toByteArray());
        GMSSLByteArrayUtils.printHexBinary(logger, "y", y);

        byte[] s = privateKey.getS().toByteArray();

        // Only the private scalar is returned; convertSM2KeyPair later rebuilds the whole key pair
        // from it.
        return GMSSLByteArrayUtils.transformByteArrayTo32InHead(s);
    }

    private static byte[] readFile(String path) throws IOException {
        // try-with-resources closes the file even when the copy throws.
        try (FileInputStream fileInputStream = new FileInputStream(path)) {
            ByteArrayOutputStream bos = new ByteArrayOutputStream();
            IOUtils.copy(fileInputStream, bos);
            return bos.toByteArray();
        }
    }

    /**
     * Sign and enc keys go through identical steps with the same SM1 key, and the resulting SQL is
     * printed, not executed.
     */
    private void generateHSMKey(byte[] key, String index, byte[] signPrivateKey, byte[] encPrivateKey) throws Exception {
        System.out.println("*************** generate hsm key sign ***************");
        KeyPair signKeyPair = GMSSLX509Utils.convertSM2KeyPair(signPrivateKey);
        byte[] signCipherKey = generateCipherKey(signKeyPair, key);
        GMSSLByteArrayUtils.printBase64Binary(logger, "signCipherKey", signCipherKey);
        byte[] signHash = generateSM3Hash(signCipherKey);
        GMSSLByteArrayUtils.printHexBinary(logger, "signHash", signHash);

        System.out.println("*************** generate hsm key enc ***************");
        KeyPair encKeyPair = GMSSLX509Utils.convertSM2KeyPair(encPrivateKey);
        byte[] encCipherKey = generateCipherKey(encKeyPair, key);
        GMSSLByteArrayUtils.printBase64Binary(logger, "encCipherKey", encCipherKey);
        byte[] encHash = generateSM3Hash(encCipherKey);
        GMSSLByteArrayUtils.printHexBinary(logger, "encHash", encHash);

        // String.replace substitutes every occurrence of a placeholder. Ciphertexts go in as
        // base64 and hashes as hex.
        String sql = "update t_userkey set c_sign_key_ciphertext=\"$$SIGN_KEY_CIPHER$$\",  c_sign_key_hash=\"$$SIGN_KEY_HASH$$\", c_enc_key_ciphertext=\"$$ENC_KEY_CIPHER$$\", c_enc_key_hash=\"$$ENC_KEY_HASH$$\" where n_index=$$INDEX$$;";
        sql = sql.replace("$$SIGN_KEY_CIPHER$$", GMSSLByteArrayUtils.base64Encode(signCipherKey));
        sql = sql.replace("$$SIGN_KEY_HASH$$", GMSSLByteArrayUtils.hexEncode(signHash));
        sql = sql.replace("$$ENC_KEY_CIPHER$$", GMSSLByteArrayUtils.base64Encode(encCipherKey));
        sql = sql.replace("$$ENC_KEY_HASH$$", GMSSLByteArrayUtils.hexEncode(encHash));
        sql = sql.replace("$$INDEX$$", index);
        System.out.println(sql);
    }

    private byte[] generateSM3Hash(byte[] data) throws SdfSDKException {
        YunhsmSdfSDK sdfSDK = new YunhsmSdfSDK();
        sdfSDK.init();

        sdfSDK.hashInit(SdfAlgIdHash.SGD_SM3);
        sdfSDK.hashUpdate(data);
        // Asks the HSM for a 32-byte SM3 digest of the whole 96-byte blob.
        byte[] out = sdfSDK.hashFinal(32);

        sdfSDK.release();

        return out;
    }



    public byte[] generateCipherKey(KeyPair keyPair, byte[] key) throws SdfSDKException {
        YunhsmSdfSDK sdfSDK = new YunhsmSdfSDK();
        sdfSDK.init();

        ECPublicKey publicKey = (ECPublicKey)keyPair.getPublic();
        ECPrivateKey privateKey = (ECPrivateKey)keyPair.getPrivate();

        byte[] x = GMSSLByteArrayUtils.transformByteArrayTo32InHead(publicKey.getW().getAffineX().toByteArray());
        GMSSLByteArrayUtils.printHexBinary(logger, "x", x);

        byte[] y = GMSSLByteArrayUtils.transformByteArrayTo32InHead(publicKey.getW().getAffineY().toByteArray());
        GMSSLByteArrayUtils.printHexBinary(logger, "y", y);

        byte[] s = GMSSLByteArrayUtils.transformByteArrayTo32InHead(privateKey.getS().toByteArray());

        byte[] c;
        try {
            // The imported key handle is destroyed in the inner finally, while the session is
            // still open. The session itself is released in the outer finally, after the handle.
            long[] handle = sdfSDK.importKey(key);
            try {
                byte[] iv = GMSSLByteArrayUtils.hexDecode("00000000000000000000000000000000");
                // Encrypts the 32-byte scalar s, two 16-byte blocks, with SM1 in ECB mode. Only
                // the first 32 bytes of c are copied below.
                c = sdfSDK.encrypt(handle, SdfAlgIdSymmetric.SGD_SM1_ECB, iv, s);
            } finally {
                sdfSDK.destroyKey(handle);
            }
        } finally {
            sdfSDK.release();
        }

        // layout: x (32) | y (32) | SM1-encrypted s (32)
        byte[] cipherKey = new byte[96];
        // Each arraycopy reads 32 bytes, so a source array shorter than 32 makes it throw.
        System.arraycopy(x, 0, cipherKey, 0, 32);
        System.arraycopy(y, 0, cipherKey, 32, 32);
        System.arraycopy(c, 0, cipherKey, 64, 32);

        return cipherKey;
    }

}
