/*
 * Creates a root CA and separate sign and enc SM2 key pairs and certificates, then stores them
 * under neutral aliases in a BKS key store. The key store feeds a SunX509 key manager, which
 * generateCredentials receives together with a server context whose handshake parameters are set
 * by hand. The test then checks that each certificate landed in its role. It verifies the server
 * key exchange signature with the sign certificate's public key. Finally it round-trips a random
 * 48-byte premaster secret through encryption to the enc certificate and decryption by the
 * credential.
 */
package org.bouncycastle.tls;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.ralvalor.pki.gmssl.crypto.utils.GMSSLSM2EncryptUtils;
import com.ralvalor.pki.gmssl.crypto.utils.GMSSLSM2KeyUtils;
import com.ralvalor.pki.gmssl.keystore.utils.GMSSLKeyStoreUtils;
import com.ralvalor.pki.gmssl.x509.utils.GMSSLCertUtils;
import com.ralvalor.pki.gmssl.x509.utils.GMSSLExtensionUtils;

import java.math.BigInteger;
import java.security.KeyPair;
import java.security.KeyStore;
import java.security.SecureRandom;
import java.security.Signature;
import java.security.cert.X509Certificate;
import java.util.Collections;
import java.util.Date;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.X509KeyManager;

import org.bouncycastle.asn1.x509.Extension;
import org.bouncycastle.tls.crypto.impl.bc.BcDefaultTlsCredentialedECCSM2;
import org.bouncycastle.tls.crypto.impl.bc.BcTlsCrypto;
import org.junit.jupiter.api.Test;

/**
 * GMSSLUtils.generateCredentials builds the sign+enc server credential from a key manager: the
 * certificates are told apart by key usage, the credential signs with the sign key (SM2 with SM3)
 * and decrypts the premaster secret with the enc key.
 */
class GMSSLUtilsTest {

    @Test
    void credentialSignsWithSignKeyAndDecryptsWithEncKey() throws Exception {
        KeyPair root = GMSSLSM2KeyUtils.generateSM2KeyPairByBC();
        KeyPair sign = GMSSLSM2KeyUtils.generateSM2KeyPairByBC();
        KeyPair enc = GMSSLSM2KeyUtils.generateSM2KeyPairByBC();
        // Self-signed: the root key pair is both issuer and subject.
        X509Certificate ca = cert(root, root, "CN=GM Root", GMSSLExtensionUtils.genRootCertKeyUsageExtension());
        // Both leaf certificates have subject CN=server and are signed by the root key; only their
        // key-usage extensions differ.
        X509Certificate signCert = cert(root, sign, "CN=server", GMSSLExtensionUtils.genSignatureCertKeyUsageExtension());
        X509Certificate encCert = cert(root, enc, "CN=server", GMSSLExtensionUtils.genEncryptCertKeyUsageExtension());
        // aliases other than "sign" and "enc", so only the key usages tell the two apart
        KeyStore keyStore = GMSSLKeyStoreUtils.generateGMSSLKeyStoreWithType("password", Collections.singletonList(ca),
                "a", enc.getPrivate(), encCert, "b", sign.getPrivate(), signCert, "BKS");
        // generateCredentials is given the first key manager from this factory, cast to
        // X509KeyManager.
        KeyManagerFactory keyManagerFactory = KeyManagerFactory.getInstance("SunX509");
        keyManagerFactory.init(keyStore, "password".toCharArray());
        BcTlsCrypto crypto = new BcTlsCrypto(new SecureRandom());

        TlsServerContextImpl context = new TlsServerContextImpl(crypto);
        // The braces create an anonymous subclass; handshakeBeginning sets up the handshake
        // security parameters read on the next line.
        context.handshakeBeginning(new DefaultTlsServer(crypto) {
        });
        SecurityParameters securityParameters = context.getSecurityParametersHandshake();
        // No real handshake runs, so the version and both randoms are filled in directly. The
        // client random is left as a fresh 32-byte array, and the server random is filled with
        // random bytes.
        securityParameters.negotiatedVersion = ProtocolVersion.TLSv12;
        securityParameters.clientRandom = new byte[32];
        securityParameters.serverRandom = new byte[32];
        new SecureRandom().nextBytes(securityParameters.serverRandom);

        // The cast means generateCredentials must return the SM2 credential class when given EC
        // keys.
        BcDefaultTlsCredentialedECCSM2 credentials = (BcDefaultTlsCredentialedECCSM2) GMSSLUtils.generateCredentials("EC",
                crypto, (X509KeyManager) keyManagerFactory.getKeyManagers()[0],
                new SignatureAndHashAlgorithm((short) 7, (short) 4), context);

        assertEquals(3, credentials.getCertificate().getLength());
        // Matching encodings show the sign certificate was chosen by key usage, even though it
        // sits under alias b.
        assertArrayEquals(signCert.getEncoded(), credentials.getSignatureCertificate().getEncoded());
        assertArrayEquals(encCert.getEncoded(), credentials.getEncryptionCertificate().getEncoded());

        // the server key exchange signature: SM2 with SM3 over both randoms and the enc certificate
        byte[] signature = GMSSLUtils.generateECCSM2ServerKeyExchangeSignature(context, credentials,
                credentials.getEncryptionCertificate());
        Signature verifier = Signature.getInstance("SM3withSM2", "BC");
        verifier.initVerify(signCert.getPublicKey());
        // calculateSignatureECCSM2 rebuilds the signed bytes from the same context and
        // certificate. The verifier hashes them itself with SM3, so the check passes only if the
        // sign key produced the signature.
        verifier.update(GMSSLUtils.calculateSignatureECCSM2(context, credentials.getEncryptionCertificate()));
        assertTrue(verifier.verify(signature));

        byte[] preMasterSecret = new byte[48];
        new SecureRandom().nextBytes(preMasterSecret);
        // Encrypted to the enc public key in ASN.1 form. Only the enc private key inside the
        // credential can recover it.
        byte[] encrypted = GMSSLSM2EncryptUtils.encryptASN1ByBC(encCert.getPublicKey(), preMasterSecret);
        assertArrayEquals(preMasterSecret, credentials.decrypt(null, encrypted).extract());
    }

    /**
     * Every certificate names CN=GM Root as issuer. System.nanoTime gives each call its own
     * serial, and validity runs from one minute before now to one hour after.
     */
    private static X509Certificate cert(KeyPair issuer, KeyPair subject, String subjectDn, Extension keyUsage) throws Exception {
        return GMSSLCertUtils.generateCertByBC("CN=GM Root", subjectDn, BigInteger.valueOf(System.nanoTime()),
                new Date(System.currentTimeMillis() - 60000), new Date(System.currentTimeMillis() + 3600000),
                issuer.getPrivate(), subject.getPublic(), "SM3withSM2", Collections.singletonList(keyUsage));
    }
}
