/*
 * Builds an SM2/SM4 certificate envelope in memory, writes it to a temporary file and decrypts it
 * through SingleFileCryptoApi with a software private key and certificate. The path variant must
 * return the plaintext, while a certificate that differs only in serial number and an unrelated
 * private key must both be refused. The File variant must then replace the file content with the
 * plaintext.
 */
package com.ralvalor.datamigration.fileapi;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.ralvalor.datamigration.fileapi.exception.SingleFileCryptoException;
import com.ralvalor.datamigration.fileapi.param.IParamSpecDecryptByBC;
import com.ralvalor.datamigration.fileapi.utils.XdEnvelopedDataUtils;
import com.ralvalor.pki.gmssl.crypto.sdf.SdfSymmetricKeyParameters.PaddingType;
import com.ralvalor.pki.gmssl.crypto.utils.GMSSLSM2EncryptUtils;
import com.ralvalor.pki.gmssl.crypto.utils.GMSSLSM2KeyUtils;
import com.ralvalor.pki.gmssl.crypto.utils.GMSSLSM4CBCEncryptUtils;
import com.ralvalor.pki.gmssl.x509.utils.GMSSLCertUtils;

import java.io.File;
import java.math.BigInteger;
import java.nio.file.Files;
import java.security.KeyPair;
import java.security.PrivateKey;
import java.security.SecureRandom;
import java.security.cert.X509Certificate;
import java.util.Collections;
import java.util.Date;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * The software (BC) decryption of a certificate envelope written to a file. The envelope is built
 * as transEncrypt builds it (SM4-CBC content, session key SM2-encrypted to the certificate).
 */
class SingleFileCryptoApiTest {

    @TempDir
    File dir;

    /**
     * The certificate is signed with the receiver's own key and is valid from one minute before
     * now (60000 ms) to one day after (86400000 ms); the serial is a parameter so a second
     * certificate can differ from the first only there.
     */
    private static X509Certificate cert(KeyPair keyPair, long serial) throws Exception {
        return GMSSLCertUtils.generateCertByBC("CN=ca,O=example,C=CN", "CN=receiver,O=example,C=CN", BigInteger.valueOf(serial),
                new Date(System.currentTimeMillis() - 60000L), new Date(System.currentTimeMillis() + 86400000L),
                keyPair.getPrivate(), keyPair.getPublic(), "SM3withSM2", Collections.emptyList());
    }

    private static IParamSpecDecryptByBC param(PrivateKey privateKey, X509Certificate certificate) {
        return new IParamSpecDecryptByBC() {
            @Override
            public PrivateKey privateKey() {
                return privateKey;
            }

            @Override
            public X509Certificate encryptCertificate() {
                return certificate;
            }
        };
    }

    @Test
    void decryptEnvelopeFileByBC() throws Exception {
        KeyPair receiver = GMSSLSM2KeyUtils.generateSM2KeyPairByBC();
        X509Certificate certificate = cert(receiver, 7);
        // 5000 bytes is not a multiple of the 16-byte SM4 block (5000 = 312 × 16 + 8), so PKCS7
        // padding adds 8 bytes and the ciphertext is 5008 bytes.
        byte[] content = new byte[5000];
        new SecureRandom().nextBytes(content);
        byte[] sessionKey = new byte[16];
        byte[] iv = new byte[16];
        new SecureRandom().nextBytes(sessionKey);
        new SecureRandom().nextBytes(iv);
        // The content is SM4-CBC encrypted under the session key, the session key is SM2-encrypted
        // to the receiver's public key, and the envelope ties both to the certificate.
        byte[] envelope = XdEnvelopedDataUtils.buildEnvelopedData(
                GMSSLSM4CBCEncryptUtils.encrypt(sessionKey, content, iv, PaddingType.PKCS7Padding),
                GMSSLSM2EncryptUtils.encryptASN1ByBC(receiver.getPublic(), sessionKey), iv, certificate).getEncoded();
        File file = new File(dir, "data.bin");
        Files.write(file.toPath(), envelope);

        // The path call returns the plaintext and leaves the file holding the envelope, which the
        // calls below rely on.
        assertArrayEquals(content, SingleFileCryptoApi.decryptFilePathByBC(file.getPath(), param(receiver.getPrivate(), certificate)));
        // Same key pair but serial 8 instead of 7; the mismatch is reported with a message
        // containing "cert is incorrect".
        SingleFileCryptoException otherCert = assertThrows(SingleFileCryptoException.class,
                () -> SingleFileCryptoApi.decryptFileByBC(file, param(receiver.getPrivate(), cert(receiver, 8))));
        assertTrue(otherCert.getMessage().contains("cert is incorrect"));
        // The right certificate paired with a freshly generated private key that does not match
        // it.
        assertThrows(SingleFileCryptoException.class, () -> SingleFileCryptoApi.decryptFileByBC(file,
                param(GMSSLSM2KeyUtils.generateSM2KeyPairByBC().getPrivate(), certificate)));

        // The File variant returns true and overwrites the file with the plaintext, which is
        // checked by reading the file back.
        assertTrue(SingleFileCryptoApi.decryptFileByBC(file, param(receiver.getPrivate(), certificate)));
        assertArrayEquals(content, Files.readAllBytes(file.toPath()));
    }
}
