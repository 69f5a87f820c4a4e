/*
 * Tests the certificate support code: parsing and normalising subject names, then checking them
 * for supported keywords, value length and RDN order. They also cover the shared CommonVariable
 * state for encryption keys, the key password and cached super CA certificates, and loading a
 * password-protected PEM private key. Several tests change process-wide static state: the DN
 * styles, CommonVariable, and the PathConstants path. The results can therefore depend on what ran
 * before, and later tests see these changes.
 */
package com.ralvalor.pki.ra.core.util.cert;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.ralvalor.pki.ra.core.common.CommonVariable;
import com.ralvalor.pki.ra.core.commonenum.ErrorEnum;
import com.ralvalor.pki.ra.core.config.Config;
import com.ralvalor.pki.ra.core.constant.Constants;
import com.ralvalor.pki.ra.core.constant.PathConstants;
import com.ralvalor.pki.ra.core.util.SignUtils;

import java.io.File;
import java.io.FileWriter;
import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.cert.X509Certificate;
import java.security.interfaces.ECPrivateKey;
import java.util.Date;

import javax.naming.NamingException;

import org.bouncycastle.asn1.x500.X500Name;
import org.bouncycastle.cert.jcajce.JcaX509CertificateConverter;
import org.bouncycastle.cert.jcajce.JcaX509v3CertificateBuilder;
import org.bouncycastle.jce.provider.BouncyCastleProvider;
import org.bouncycastle.openssl.jcajce.JcaPEMWriter;
import org.bouncycastle.openssl.jcajce.JcePEMEncryptorBuilder;
import org.bouncycastle.operator.jcajce.JcaContentSignerBuilder;
import org.bouncycastle.util.encoders.Base64;
import org.junit.jupiter.api.Test;

/**
 * 证书主体按系统支持的关键字和顺序规则校验
 */
class DnCheckTest {

    @Test
    void dnIsNormalisedAndCheckedAgainstKeywordAndOrderRules() throws Exception {
        // Lower-case keywords in the input come back upper-cased while the RDNs keep their given
        // order. This shows getRFC4519X500Name normalises keyword case but does not reorder.
        X500Name ok = DnUtil.getRFC4519X500Name("cn=张三,ou=研发,o=测试,l=西安,st=陕西,E=user@mail.example,c=CN");
        assertEquals("CN=张三,OU=研发,O=测试,L=西安,ST=陕西,E=user@mail.example,C=CN", ok.toString());
        assertTrue(CertDnVerifyUtils.checkDn(ok).isSuccess());
        assertTrue(CertDnVerifyUtils.checkCertDnSort(ok).isSuccess());

        // Each ordering rule is tested on its own with a subject that breaks only that rule: CN
        // must come first, C must come last, and OU must come before O.
        assertEquals(ErrorEnum.CERT_DN_CN_IS_NOT_FIRST,
                CertDnVerifyUtils.checkCertDnSort(DnUtil.getRFC4519X500Name("O=测试,CN=张三,C=CN")).getError());
        assertEquals(ErrorEnum.CERT_DN_C_IS_NOT_LAST,
                CertDnVerifyUtils.checkCertDnSort(DnUtil.getRFC4519X500Name("CN=张三,C=CN,O=测试")).getError());
        assertEquals(ErrorEnum.CERT_DN_OU_IS_NOT_BEFORE_O,
                CertDnVerifyUtils.checkCertDnSort(DnUtil.getRFC4519X500Name("CN=张三,O=测试,OU=研发,C=CN")).getError());
    }

    @Test
    void unsupportedKeywordIsRejectedUntilConfiguredAsCustomOid() throws Exception {
        // An unregistered numeric OID makes DnUtil parsing throw. The upper-case style on its own
        // parses the same text, which lets checkDn be tested directly against the unsupported
        // keyword.
        assertThrows(NamingException.class, () -> DnUtil.getRFC4519X500Name("CN=张三,1.2.3.4.5=abc,C=CN"));
        X500Name parsed = new X500Name(RFC4519StyleUpperCase.INSTANCE, "CN=张三,1.2.3.4.5=abc,C=CN");
        assertEquals(ErrorEnum.CERT_DN_KEYWORD_IS_NOT_SUPPORT, CertDnVerifyUtils.checkDn(parsed).getError());

        // The OID must be registered with both the style and DnUtil before DnUtil accepts it. The
        // registration is static, so it stays in effect for the rest of the run.
        RFC4519StyleUpperCase.addCustomOidRDN("1.2.3.4.5");
        DnUtil.addCustomOidRDN("1.2.3.4.5");
        X500Name custom = DnUtil.getRFC4519X500Name("CN=张三,1.2.3.4.5=abc,C=CN");
        assertEquals("CN=张三,1.2.3.4.5=abc,C=CN", custom.toString());
        assertTrue(CertDnVerifyUtils.checkDn(custom).isSuccess());
        // Twenty-two copies of one CJK character already exceed the limit, even though that is
        // fewer than 64 characters. So the length checked here is not the plain character count.
        assertEquals(ErrorEnum.CERT_DN_KEY_VALUE_IS_OVER_64,
                CertDnVerifyUtils.checkDn(DnUtil.getRFC4519X500Name("CN=" + new String(new char[22]).replace('\0', '中')))
                        .getError());
    }

    @Test
    void encryptionKeyStaysOutOfConfigTextAndClearDropsItsCachedState() throws Exception {
        // With HSM mode on and a key, key index and RA public key all set, the shared state
        // reports encryption as on. The key text must not appear in Config's toString output.
        Config config = Config.getConfigInit();
        config.setIsHsm(1);
        CommonVariable.setConfig(config);
        CommonVariable.setEncryptKey("a2V5");
        CommonVariable.setEncryptKeyIndex(5);
        CommonVariable.setRaEncPublicKey(KeyPairGenerator.getInstance("EC").generateKeyPair().getPublic());
        assertEquals(Constants.DATA_IS_ENCRYPTION_1, CommonVariable.getIsEncrypt());
        assertFalse(config.toString().contains("a2V5"));

        // clear resets each piece of encryption state set above: encryption off, index 0, and a
        // null key and public key.
        CommonVariable.clear();
        assertEquals(Constants.DATA_NOT_ENCRYPTION_0, CommonVariable.getIsEncrypt());
        assertEquals(0, CommonVariable.getEncryptKeyIndex());
        assertNull(CommonVariable.getEncryptKey());
        assertNull(CommonVariable.getRaEncPublicKey());
    }

    @Test
    void passwordProtectedPemKeyIsLoadedWithItsPassword() throws Exception {
        // The key pair is written as PEM encrypted with AES-128-CBC under the password. Loading it
        // back with the same password must recover the same private scalar S.
        KeyPair pair = KeyPairGenerator.getInstance("EC", new BouncyCastleProvider()).generateKeyPair();
        File pem = File.createTempFile("ra-key", ".pem");
        pem.deleteOnExit();
        try (JcaPEMWriter writer = new JcaPEMWriter(new FileWriter(pem))) {
            writer.writeObject(pair, new JcePEMEncryptorBuilder("AES-128-CBC").build("secret".toCharArray()));
        }
        assertEquals(((ECPrivateKey) pair.getPrivate()).getS(),
                ((ECPrivateKey) SignUtils.getPrivateKey(pem.getPath(), "secret".toCharArray())).getS());
    }

    @Test
    void keyPasswordSetWithoutEncryptionKeyReachesConfig() {
        // setKeyPwd must write through to the private key password held by the config last passed
        // to setConfig, replacing the value "old".
        Config config = Config.getConfigInit();
        config.getRaServerConfig().setPriKeyPwd("old");
        CommonVariable.setConfig(config);
        CommonVariable.setKeyPwd("new");
        assertEquals("new", CommonVariable.getConfig().getRaServerConfig().getPriKeyPwd());
    }

    @Test
    void caCertFileThatDoesNotParseIsSkippedAndTheOthersKept() throws Exception {
        // A one-day self-signed EC certificate is written Base64-encoded next to a file of plain
        // text. Loading the directory must keep the valid certificate and skip the other file
        // without failing.
        KeyPair pair = KeyPairGenerator.getInstance("EC").generateKeyPair();
        X500Name name = new X500Name("CN=Test CA");
        X509Certificate cert = new JcaX509CertificateConverter().getCertificate(new JcaX509v3CertificateBuilder(name,
                BigInteger.ONE, new Date(), new Date(System.currentTimeMillis() + 86400000L), name, pair.getPublic())
                .build(new JcaContentSignerBuilder("SHA256withECDSA").build(pair.getPrivate())));
        File dir = Files.createTempDirectory("caCerts").toFile();
        Files.write(new File(dir, "caCert-1.cer").toPath(), Base64.encode(cert.getEncoded()));
        Files.write(new File(dir, "caCert-2.cer").toPath(), "not a certificate".getBytes(StandardCharsets.UTF_8));
        // The directory is set through a public static field, with a trailing separator. clear is
        // called after this so getSuperCaCerts reads the new directory rather than returning an
        // earlier cached list.
        PathConstants.SUPER_CA_CERTS_FILE_PATH = dir.getPath() + "/";
        CommonVariable.clear();
        X509Certificate[] certs = CommonVariable.getSuperCaCerts();
        assertEquals(1, certs.length);
        assertEquals(cert, certs[0]);
    }
}
