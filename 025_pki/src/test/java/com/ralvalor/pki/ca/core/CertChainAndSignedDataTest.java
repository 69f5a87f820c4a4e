/*
 * Tests chain import and signed-data parsing against a two-level EC chain built once for the
 * class: a self-signed root and a subordinate signed by the root key. The chain tests wrap
 * certificates into a p7b with P7bUtils. They expect CertUtils.verifyCertChain to return the chain
 * leaf first, to reject a certificate not signed by the root, and to report unparseable bytes as a
 * conversion error. The signed-data test builds CMS SignedData with the subordinate key. It checks
 * that SignedDataUtil.resolve returns the content, the digest OID, and a signature that verifies
 * under the subordinate's key but not under the root's.
 */
package com.ralvalor.pki.ca.core;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.PrivateKey;
import java.security.PublicKey;
import java.security.Security;
import java.security.Signature;
import java.security.cert.X509Certificate;
import java.util.Arrays;
import java.util.Date;
import java.util.List;

import com.ralvalor.pki.ca.core.common.ErrorEnum;
import com.ralvalor.pki.ca.core.common.Result;
import com.ralvalor.pki.ca.core.pkcs7.P7bUtils;
import com.ralvalor.pki.ca.core.pkcs7.SignedDataInfo;
import com.ralvalor.pki.ca.core.pkcs7.SignedDataUtil;
import com.ralvalor.pki.ca.core.util.CertUtils;

import org.bouncycastle.asn1.nist.NISTObjectIdentifiers;
import org.bouncycastle.asn1.x500.X500Name;
import org.bouncycastle.asn1.x509.BasicConstraints;
import org.bouncycastle.asn1.x509.Extension;
import org.bouncycastle.cert.jcajce.JcaCertStore;
import org.bouncycastle.cert.jcajce.JcaX509CertificateConverter;
import org.bouncycastle.cert.jcajce.JcaX509v3CertificateBuilder;
import org.bouncycastle.cms.CMSProcessableByteArray;
import org.bouncycastle.cms.CMSSignedDataGenerator;
import org.bouncycastle.cms.jcajce.JcaSignerInfoGeneratorBuilder;
import org.bouncycastle.jce.provider.BouncyCastleProvider;
import org.bouncycastle.operator.jcajce.JcaContentSignerBuilder;
import org.bouncycastle.operator.jcajce.JcaDigestCalculatorProviderBuilder;
import org.bouncycastle.util.encoders.Base64;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/**
 * 导入证书链时的验证、排序，以及管理员登录签名数据（PKCS#7）的解析
 */
class CertChainAndSignedDataTest {

    /**
     * Shared by every test and set once in issueChain.
     */
    private static KeyPair rootKey;
    private static KeyPair subKey;
    private static X509Certificate root;
    private static X509Certificate sub;

    @BeforeAll
    static void issueChain() throws Exception {
        // Registers Bouncy Castle, which issue, CertUtils and the signature checks all request by
        // the provider name "BC".
        Security.addProvider(new BouncyCastleProvider());
        KeyPairGenerator generator = KeyPairGenerator.getInstance("EC", "BC");
        // 256-bit EC keys, matching the SHA256withECDSA signatures used throughout.
        generator.initialize(256);
        rootKey = generator.generateKeyPair();
        subKey = generator.generateKeyPair();
        // Root: issuer equals subject, it is signed with its own private key, and its serial is 1.
        root = issue("CN=root,C=CN", "CN=root,C=CN", rootKey.getPublic(), rootKey.getPrivate(), 1);
        // Subordinate: the root name is the issuer, the subordinate public key is the subject key,
        // and the root private key signs it.
        sub = issue("CN=root,C=CN", "CN=sub,O=acme,C=CN", subKey.getPublic(), rootKey.getPrivate(), 2);
    }

    /**
     * Issues a CA certificate with critical basicConstraints and cA true, valid from one minute
     * ago to one day ahead, signed with signKey. The issuer name and signKey are independent,
     * which lets a test forge a certificate that names the root as its issuer.
     */
    private static X509Certificate issue(String issuer, String subject, PublicKey publicKey, PrivateKey signKey, long sn) throws Exception {
        Date now = new Date();
        JcaX509v3CertificateBuilder builder = new JcaX509v3CertificateBuilder(new X500Name(issuer), BigInteger.valueOf(sn),
                new Date(now.getTime() - 60000L), new Date(now.getTime() + 86400000L), new X500Name(subject), publicKey);
        builder.addExtension(Extension.basicConstraints, true, new BasicConstraints(true));
        return new JcaX509CertificateConverter().setProvider("BC")
                .getCertificate(builder.build(new JcaContentSignerBuilder("SHA256withECDSA").setProvider("BC").build(signKey)));
    }

    @Test
    void importedChainIsVerifiedAndSortedLeafFirst() throws Exception {
        // Certificates go in root first, yet the verified chain must come back with the
        // subordinate at index 0 and the root at index 1.
        byte[] p7b = P7bUtils.createCertChainByCerts(Arrays.asList(root, sub)).getBytes(StandardCharsets.UTF_8);
        Result result = CertUtils.verifyCertChain(p7b);
        assertTrue(result.isSuccess());
        List<?> chain = (List<?>) result.getInfo();
        assertEquals(sub, chain.get(0));
        assertEquals(root, chain.get(1));
    }

    @Test
    void chainWithForeignIssuerSignatureIsRejected() throws Exception {
        // Same issuer and subject names as the real subordinate, but signed with the subordinate's
        // own key. The chain therefore parses, and CA_CHAIN_VERIFY_FAIL is expected because the
        // root key did not sign it.
        X509Certificate forged = issue("CN=root,C=CN", "CN=sub,O=acme,C=CN", subKey.getPublic(), subKey.getPrivate(), 3);
        byte[] p7b = P7bUtils.createCertChainByCerts(Arrays.asList(root, forged)).getBytes(StandardCharsets.UTF_8);
        assertEquals(ErrorEnum.CA_CHAIN_VERIFY_FAIL, CertUtils.verifyCertChain(p7b).getError());
        // Bytes that are not a chain must fail while parsing, with CONVERT_CERT_ERROR, not during
        // verification.
        assertEquals(ErrorEnum.CONVERT_CERT_ERROR, CertUtils.verifyCertChain("not a chain".getBytes(StandardCharsets.UTF_8)).getError());
    }

    @Test
    void signedChallengeIsResolvedToContentSignatureAndAlgorithms() throws Exception {
        byte[] challenge = "challenge-123".getBytes(StandardCharsets.UTF_8);
        CMSSignedDataGenerator generator = new CMSSignedDataGenerator();
        // setDirectSignature(true) leaves out signed attributes, so the signature covers the
        // content itself. That is what lets the plain Signature check below verify the challenge
        // bytes directly.
        generator.addSignerInfoGenerator(new JcaSignerInfoGeneratorBuilder(
                new JcaDigestCalculatorProviderBuilder().setProvider("BC").build())
                .setDirectSignature(true)
                .build(new JcaContentSignerBuilder("SHA256withECDSA").setProvider("BC").build(subKey.getPrivate()), sub));
        generator.addCertificates(new JcaCertStore(Arrays.asList(sub)));
        // The true argument encapsulates the content, which SignedDataUtil.resolve needs in order
        // to read it as an OCTET STRING.
        String signed = Base64.toBase64String(generator.generate(new CMSProcessableByteArray(challenge), true).getEncoded());

        SignedDataInfo info = SignedDataUtil.resolve(signed);
        assertArrayEquals(challenge, info.getContent());
        // The digest OID is SHA-256, taken from the SHA256withECDSA signer.
        assertEquals(NISTObjectIdentifiers.id_sha256.getId(), info.getDigestAlgOId());
        Signature verifier = Signature.getInstance("SHA256withECDSA", "BC");
        verifier.initVerify(sub.getPublicKey());
        verifier.update(info.getContent());
        assertTrue(verifier.verify(info.getSignData()));
        // The same signature must fail under the root key, showing that it is bound to the
        // subordinate's key.
        verifier.initVerify(root.getPublicKey());
        verifier.update(info.getContent());
        assertFalse(verifier.verify(info.getSignData()));
    }
}
