/*
 * Builds and uses the paired signing and encryption credentials of an SM2 server handshake.
 * generateCredentials picks a signing alias and an encryption alias from the key manager through
 * getAliasWithKeyUsage. It turns each alias's chain into a TLS Certificate with
 * getCertificateMessage, then merges the two chains with makeGMSSLCertificate into one list whose
 * index 0 is the signing leaf and index 1 is the encryption leaf. getSignatureCertificate and
 * getEncryptionCertificate read back those two positions. The server key exchange signature covers
 * both randoms plus the encoded encryption certificate, and calculateSignatureECCSM2 builds that
 * message for both signing and checking. The certificate verify helpers sign or check the final
 * handshake hash directly.
 */
package org.bouncycastle.tls;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.math.BigInteger;
import java.security.PrivateKey;
import java.security.cert.CertificateEncodingException;
import java.security.cert.X509Certificate;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.net.ssl.X509KeyManager;

import org.bouncycastle.asn1.x509.Extensions;
import org.bouncycastle.asn1.x509.KeyUsage;
import org.bouncycastle.tls.crypto.TlsCertificate;
import org.bouncycastle.tls.crypto.TlsCrypto;
import org.bouncycastle.tls.crypto.TlsCryptoParameters;
import org.bouncycastle.tls.crypto.TlsStreamSigner;
import org.bouncycastle.tls.crypto.TlsVerifier;
import org.bouncycastle.tls.crypto.impl.AbstractTlsCrypto;
import org.bouncycastle.tls.crypto.impl.bc.BcDefaultTlsCredentialedECCSM2;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class GMSSLUtils {

    /**
     * Shared by all calls; only verifyCertificateVerify writes to it.
     */
    private static Logger logger = LoggerFactory.getLogger(GMSSLUtils.class.getName());

    public static DefaultTlsCredentialedSigner generateCredentials(String keyType, AbstractTlsCrypto crypto, X509KeyManager keyManager, SignatureAndHashAlgorithm sigAlg, TlsContext context) throws IOException {

        // With exactly one server alias, both lookups return that alias, so signing and encryption
        // share one key and one certificate chain.
        String signatureAlias = GMSSLUtils.getSignatureAlias(keyType, keyManager, crypto);
        String encryptionAlias = GMSSLUtils.getEncryptioneAlias(keyType, keyManager, crypto);
        List<String> aliases = Arrays.asList(keyManager.getServerAliases(keyType , null));
        // When key usage does not settle the signing alias, an alias literally named "sign" is
        // preferred, else the first alias the key manager lists.
        if (signatureAlias==null){
            signatureAlias = "sign";
            if (!aliases.contains(signatureAlias)) {
                signatureAlias = aliases.get(0);
            }
        }
        // Likewise for encryption: "enc" if it is listed, else the second alias in the key
        // manager's order.
        if (encryptionAlias==null){
            encryptionAlias = "enc";
            if (!aliases.contains(encryptionAlias)) {
                encryptionAlias = aliases.get(1);
            }
        }

        if (signatureAlias==null||encryptionAlias==null){
            return null;
        }
        PrivateKey signaturePrivateKey = keyManager.getPrivateKey(signatureAlias);
        PrivateKey encryptionPrivateKey = keyManager.getPrivateKey(encryptionAlias);

        // Each chain keeps its leaf at index 0, which makeGMSSLCertificate relies on when it
        // merges them.
        Certificate signatureCertificate = GMSSLUtils.getCertificateMessage(crypto, keyManager.getCertificateChain(signatureAlias));
        Certificate encryptionCertificate = GMSSLUtils.getCertificateMessage(crypto, keyManager.getCertificateChain(encryptionAlias));

        Certificate gmsslCertificate = GMSSLUtils.makeGMSSLCertificate(signatureCertificate, encryptionCertificate);

        // The combined chain is handed over whole; the new credentials sign with the signature key
        // and decrypt with the encryption key.
        return new BcDefaultTlsCredentialedECCSM2(new TlsCryptoParameters(context), crypto,
                gmsslCertificate, signaturePrivateKey, encryptionPrivateKey, sigAlg);
    }

    /**
     * Result order is signing leaf, encryption leaf, then the signing chain's issuers, then each
     * issuer of the encryption chain whose serial number is not already present. Example: signing
     * chain [S, CA] and encryption chain [E, CA] give [S, E, CA], because the second CA's serial
     * matches. Duplicates are judged by serial number alone.
     */
    public static Certificate makeGMSSLCertificate(Certificate signatureCertificate, Certificate encryptionCertificate) {
        List<TlsCertificate> list = new ArrayList<>();
        // Both inputs need a leaf at index 0, and the two leaves must stay at positions 0 and 1
        // for the getters below.
        list.add(signatureCertificate.getCertificateAt(0));
        list.add(encryptionCertificate.getCertificateAt(0));
        List<BigInteger> sns = new ArrayList<>();
        //i=1 remove signature end certificate
        for (int i = 1; i < signatureCertificate.getLength(); i++) {
            TlsCertificate certificateAt = signatureCertificate.getCertificateAt(i);
            list.add(certificateAt);
            sns.add(certificateAt.getSerialNumber());
        }
        //i=1 remove encryption end certificate
        for (int i = 1; i < encryptionCertificate.getLength(); i++) {
            TlsCertificate certificateAt = encryptionCertificate.getCertificateAt(i);
            if (!sns.contains(certificateAt.getSerialNumber())) {
                list.add(certificateAt);
            }
        }
        TlsCertificate[] tlsCertificates = list.toArray(new TlsCertificate[list.size()]);
        return new Certificate(tlsCertificates);
    }

    /**
     * Relies on the index-0 position set by makeGMSSLCertificate.
     */
    public static TlsCertificate getSignatureCertificate(Certificate gmsslCertificate) {
        return gmsslCertificate.getCertificateAt(0);
    }

    /**
     * Relies on the index-1 position set by makeGMSSLCertificate.
     */
    public static TlsCertificate getEncryptionCertificate(Certificate gmsslCertificate) {
        return gmsslCertificate.getCertificateAt(1);
    }

    public static String getSignatureAlias(String keyType, X509KeyManager keyManager, TlsCrypto crypto) throws IOException {
        // Both digitalSignature and nonRepudiation must be set for an alias to count as the
        // signing one.
        return getAliasWithKeyUsage(keyType, KeyUsage.digitalSignature | KeyUsage.nonRepudiation,
                keyManager, crypto);
    }

    public static String getEncryptioneAlias(String keyType, X509KeyManager keyManager, TlsCrypto crypto) throws IOException {
        // All three of keyEncipherment, dataEncipherment and keyAgreement must be set for an alias
        // to count as the encryption one.
        return getAliasWithKeyUsage(keyType,
                KeyUsage.keyEncipherment | KeyUsage.dataEncipherment | KeyUsage.keyAgreement,
                keyManager, crypto);
    }

    /**
     * Returns the only alias when there is one, and null for zero or more than two. With two
     * aliases, it returns the first whose leaf certificate's key usage contains every bit of
     * keyUsage. A null alias array from the key manager raises IOException.
     */
    public static String getAliasWithKeyUsage(String keyType, int keyUsage, X509KeyManager keyManager, TlsCrypto crypto) throws IOException {
        String[] aliases = keyManager.getServerAliases(keyType , null);
        if (aliases == null) {
            throw new IOException("key manager get aliases is null, check your key manager set!");
        }
        if (aliases.length == 1) {
            return aliases[0];
        }
        if (aliases.length != 2 ) {
            return null;
        }
        for (String alias : aliases) {
            // The leaf is re-encoded and parsed as an ASN.1 certificate, so its extensions can be
            // read.
            Certificate certificate = GMSSLUtils.getCertificateMessage(crypto, keyManager.getCertificateChain(alias));
            TlsCertificate tlsCertificate = certificate.getCertificateAt(0);

            byte[] encoding = tlsCertificate.getEncoded();
            Extensions exts = org.bouncycastle.asn1.x509.Certificate.getInstance(encoding).
                    getTBSCertificate().getExtensions();
            if (exts!=null){
                KeyUsage ku = KeyUsage.fromExtensions(exts);
                if (ku!=null){
                    // Only the first byte of the key usage bit string is read, which holds every
                    // flag used by the two masks above. Example: the signing mask 0x80|0x40 = 0xC0
                    // matches a first byte of 0xC0 or 0xC8, but not 0x80.
                    int bits = ku.getBytes()[0]&0xff;
                    if((bits&keyUsage)==keyUsage){
                        return alias;
                    }
                }
            }
        }
        return null;
    }

    /**
     * A null or empty chain yields Certificate.EMPTY_CHAIN rather than an error. Otherwise, each
     * X509Certificate is re-encoded and parsed by the crypto provider, keeping the chain order.
     */
    public static Certificate getCertificateMessage(TlsCrypto crypto, X509Certificate[] chain) throws IOException {
        if (chain == null || chain.length < 1) {
            return Certificate.EMPTY_CHAIN;
        }

        TlsCertificate[] certificateList = new TlsCertificate[chain.length];
        try {
            for (int i = 0; i < chain.length; i++) {
                certificateList[i] = crypto.createCertificate(chain[i].getEncoded());
            }
        } catch (CertificateEncodingException e) {
            // An encoding failure becomes a fatal internal_error alert.
            throw new TlsFatalAlert(AlertDescription.internal_error, e);
        }

        return new Certificate(certificateList);
    }

    /**
     * Passes the message from calculateSignatureECCSM2 to generateRawSignature as it stands.
     */
    static byte[] generateECCSM2ServerKeyExchangeSignature(TlsContext context,
                                                          TlsCredentialedSigner credentials, TlsCertificate encryptionCertificate) throws IOException {

        byte[] m = calculateSignatureECCSM2(context, encryptionCertificate);
        byte[] signature = credentials.generateRawSignature(m);

        return signature;
    }

    /**
     * Rebuilds the same message on the receiving side, so both sides must use identical randoms
     * and encryption certificate bytes. A mismatch ends the handshake with decrypt_error.
     */
    static void verifyECCSM2ServerKeyExchangeSignature(TlsContext context, TlsVerifier verifier,
                                                       DigitallySigned signedParams, TlsCertificate encryptionCertificate) throws IOException {

        byte[] m = calculateSignatureECCSM2(context, encryptionCertificate);
        boolean verified = verifier.verifyRawSignature(signedParams, m);

        if (!verified) {
            throw new TlsFatalAlert(AlertDescription.decrypt_error);
        }
    }

    /**
     * Layout is client random, then server random, then the encryption certificate's encoding with
     * a 3-byte length prefix. Example: 32-byte randoms and a 500-byte certificate give 32 + 32 + 3
     * + 500 = 567 bytes.
     */
    static byte[] calculateSignatureECCSM2(TlsContext context,
                                          TlsCertificate encryptionCertificate) throws IOException {

        ByteArrayOutputStream output = new ByteArrayOutputStream();
        SecurityParameters securityParameters = context.getSecurityParameters();
        output.write(securityParameters.clientRandom);
        output.write(securityParameters.serverRandom);
        byte[] cb = encryptionCertificate.getEncoded();
        TlsUtils.writeOpaque24(cb, output);

        return output.toByteArray();
    }
    static byte[] generateCertificateVerify(TlsContext context,
                                            TlsCredentialedSigner credentialedSigner, TlsStreamSigner streamSigner, TlsHandshakeHash handshakeHash) throws IOException {
        // The final handshake hash is signed directly by the credentialed signer.
        byte[] hash = handshakeHash.getFinalHash((short) 7);
        byte[] signature = credentialedSigner.generateRawSignature(hash);

        return signature;
    }
    static void verifyCertificateVerify(TlsContext context, CertificateRequest certificateRequest,
                                        Certificate certificate, ByteArrayInputStream buf, TlsHandshakeHash handshakeHash) throws IOException {
        // Reads a signature with a 2-byte length prefix from buf, so the stream must be positioned
        // at the CertificateVerify body.
        byte[] certificateVerify = TlsUtils.readOpaque16(buf);
        byte[] hash = handshakeHash.getFinalHash((short) 7);
        // The client's leaf certificate at index 0 supplies the verifying public key.
        TlsCertificate clientCertificate = certificate.getCertificateAt(0);
        SignatureAndHashAlgorithm algorithm = new SignatureAndHashAlgorithm((short) 7, (short) 4);
        TlsVerifier verifier = clientCertificate.createVerifier((short) 4);
        DigitallySigned signedParams = new DigitallySigned(algorithm, certificateVerify);

        boolean verified = verifier.verifyRawSignature(signedParams, hash);
        // The verification result is logged at info level before any alert is raised.
        logger.info("verify certificate verified: " + verified);
        if (!verified) {
            throw new TlsFatalAlert(AlertDescription.decrypt_error);
        }
    }

}
