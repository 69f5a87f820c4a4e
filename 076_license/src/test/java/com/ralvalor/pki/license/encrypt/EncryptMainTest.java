/*
 * Runs the licence tool end to end: the test builds a throwaway SM2 key pair and self-signed
 * SM3withSM2 certificate, stores them in a PKCS12 store named lib/caServerSignCert.jks under a
 * temporary directory, and points user.dir there. It then calls EncryptMain with the getLicense
 * command and checks that the output file is non-empty and a whole number of 16-byte blocks.
 */
package com.ralvalor.pki.license.encrypt;

import com.ralvalor.pki.gmssl.crypto.utils.GMSSLSM2KeyUtils;
import com.ralvalor.pki.gmssl.x509.utils.GMSSLCertUtils;
import com.ralvalor.pki.gmssl.x509.utils.bean.GMSSLSignatureAlgorithm;
import com.ralvalor.pki.license.util.EncryptUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.lang.reflect.Method;
import java.math.BigInteger;
import java.nio.file.Path;
import java.security.KeyPair;
import java.security.KeyStore;
import java.security.cert.X509Certificate;
import java.util.Collections;
import java.util.Date;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

class EncryptMainTest {

    @Test
    void getLicenseWritesEncryptedLicenceFile(@TempDir Path dir) throws Exception {
        // a throwaway signing key store where the tool looks for it ($user.dir/lib), under the password the tool derives
        Method password = EncryptUtils.class.getDeclaredMethod("getCertJKSPassword");
        // setAccessible lets the test call the method even if it is not public; invoke(null) works
        // only because the method is static.
        password.setAccessible(true);
        char[] pwd = ((String) password.invoke(null)).toCharArray();
        KeyPair keyPair = GMSSLSM2KeyUtils.generateSM2KeyPairByBC();
        // Issuer and subject are the same name, so the certificate is self-signed; 86400000 ms
        // gives it one day of validity.
        X509Certificate cert = GMSSLCertUtils.generateCertByBC("cn=server,c=cn", "cn=server,c=cn", BigInteger.ONE,
                new Date(), new Date(System.currentTimeMillis() + 86400000L), keyPair.getPrivate(), keyPair.getPublic(),
                GMSSLSignatureAlgorithm.SM3_WITH_SM2.getSigAlgName(), Collections.emptyList());
        // getInstance throws NoSuchProviderException unless the BC provider is already registered.
        KeyStore keyStore = KeyStore.getInstance("PKCS12", "BC");
        keyStore.load(null, null);
        // Alias server_sign, with the key entry protected by the same password as the store
        // itself.
        keyStore.setKeyEntry("server_sign", keyPair.getPrivate(), pwd, new X509Certificate[]{cert});
        File lib = dir.resolve("lib").toFile();
        // mkdirs returns false if the directory already existed, so this also proves the temporary
        // directory starts empty.
        assertTrue(lib.mkdirs());
        try (OutputStream out = new FileOutputStream(new File(lib, "caServerSignCert.jks"))) {
            keyStore.store(out, pwd);
        }

        // The out directory is not created here.
        File licence = dir.resolve("out/device.lic").toFile();
        String userDir = System.getProperty("user.dir");
        // user.dir is swapped so the tool resolves lib relative to the temporary directory; the
        // finally block restores it even if main throws, so later tests are unaffected.
        System.setProperty("user.dir", dir.toString());
        try {
            // The getLicense command followed by its five arguments: a number, a begin date, an
            // end date, a comma-separated list and the output path.
            EncryptMain.main(new String[]{"getLicense", "10000", "2021-03-01", "2022-03-01", "123456,654321", licence.getPath()});
        } finally {
            System.setProperty("user.dir", userDir);
        }

        assertTrue(licence.length() > 0);
        // A length that is a multiple of 16 is consistent with padded output from a cipher that
        // uses 16-byte blocks.
        assertEquals(0, licence.length() % 16);
    }
}
