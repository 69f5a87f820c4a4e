/*
 * Issues a signing and encryption certificate pair whose encryption key comes from a KM server
 * started in-process on free local ports: over TCP for system type 1 and over HTTP for type 2. The
 * test points the CA's KM config at that server, then issues and confirms through the CMP service.
 * It then opens the returned envelope with the user's signing key and matches the recovered
 * private value against the encryption certificate. The ports are static, so later calls reuse the
 * running server. A second test checks that the HTTP KM config read-back omits the key password.
 */
package com.ralvalor.pki.ca;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

import com.ralvalor.km.server.KmServer;
import com.ralvalor.pki.ca.certmanager.service.racert.OpenApiCMPService;
import com.ralvalor.pki.ca.certmanager.service.racert.bean.RACertResponseVO;
import com.ralvalor.pki.ca.core.Constants;
import com.ralvalor.pki.ca.core.ca.util.gm.cert.CertUtil;
import com.ralvalor.pki.ca.core.configBasic.bean.KmConfigBean;
import com.ralvalor.pki.ca.core.configBasic.bean.XdjaKmConfigBean;
import com.ralvalor.pki.ca.core.vo.CaInfoVO;
import com.ralvalor.pki.ca.manager.core.configfile.ConfigFileService;
import com.ralvalor.pki.ca.securitymanager.service.init.SystemConfigService;
import com.ralvalor.pki.gmssl.crypto.utils.GMSSLSM2EncryptUtils;
import com.ralvalor.pki.gmssl.crypto.utils.GMSSLSM4ECBEncryptUtils;

import java.math.BigInteger;
import java.net.ServerSocket;
import java.net.Socket;
import java.security.KeyPair;
import java.security.cert.X509Certificate;
import java.security.interfaces.ECPublicKey;
import java.util.Map;

import org.bouncycastle.asn1.ASN1OctetString;
import org.bouncycastle.asn1.ASN1Sequence;
import org.bouncycastle.asn1.ASN1Set;
import org.bouncycastle.asn1.cms.EncryptedContentInfo;
import org.bouncycastle.asn1.cms.KeyTransRecipientInfo;
import org.bouncycastle.asn1.x500.X500Name;
import org.bouncycastle.jce.ECNamedCurveTable;
import org.bouncycastle.math.ec.ECPoint;
import org.bouncycastle.util.encoders.Base64;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.params.ParameterizedTest;
import org.junit.jupiter.params.provider.ValueSource;
import org.springframework.beans.factory.annotation.Autowired;

/**
 * 双证书：加密密钥对由KM（替身，本机端口）产生，私钥以用户签名公钥做数字信封返回；1 经TCP（kmsQuatetixService），
 * 2 经HTTP（kmsXdjaHttpService）
 */
class KmDoubleCertTest extends CaServicesTestBase {

    /**
     * Zero until startKm runs; a non-zero httpPort is half of the check that lets startKm skip
     * starting again.
     */
    private static int httpPort;
    private static int tcpPort;

    @Autowired
    OpenApiCMPService cmpService;
    @Autowired
    SystemConfigService systemConfigService;
    @Autowired
    ConfigFileService configFileService;

    @ParameterizedTest
    @ValueSource(ints = {2, 1})
    void issuesDoubleCertWithKmKey(int kmSystemType) throws Exception {
        initCa(2, false);
        passLicence();
        startKm();
        Object[] setup = userCaWithRa(2, 2);
        ok(systemConfigService.chooseKmSystem(kmSystemType));
        CaInfoVO caInfo = Constants.CA_INFO.get(Constants.ADMIN_CA_ID);
        // Type 2 fills the HTTP config and type 1 the TCP KmConfigBean; each is saved to the
        // config file and also set on the cached admin CaInfoVO, so the in-memory copy matches.
        if (kmSystemType == 2) {
            XdjaKmConfigBean km = new XdjaKmConfigBean();
            km.setKmIp("127.0.0.1");
            km.setKmPort(httpPort);
            configFileService.saveXdjaKmConfigBean(km);
            caInfo.setXdjaKmConfigBean(km);
        } else {
            KmConfigBean km = new KmConfigBean();
            km.setIp("127.0.0.1");
            km.setPort(tcpPort);
            configFileService.saveKmConfig(km);
            caInfo.setKmConfigBean(km);
        }
        KeyPair user = keyPair(2);

        // Request id 301 or 302, distinct per parameter, is reused for the confirmation below.
        RACertResponseVO response = (RACertResponseVO) ok(cmpService.issueUserCert(user.getPublic(),
                new X500Name("CN=ivan," + setup[4]), (String) setup[0], "[]", validity(1), (Long) setup[1],
                "30" + kmSystemType)).getInfo();
        ok(cmpService.doAckCertIssueStatus("30" + kmSystemType));

        X509Certificate sign = CertUtil.getCertFromStr(response.getSignCert());
        X509Certificate enc = CertUtil.getCertFromStr(response.getEncCert());
        assertEquals(user.getPublic(), sign.getPublicKey());
        assertEquals(sign.getSubjectX500Principal(), enc.getSubjectX500Principal());
        // Counts confirmed rows whose pair_cert_sn names one of the pair's serials, so both the
        // sign and enc rows must be linked and acknowledged.
        assertEquals(2, jdbc().queryForObject("SELECT COUNT(*) FROM cert WHERE pair_cert_sn IN (?, ?) AND confirmation_status = ?",
                Integer.class, sign.getSerialNumber().toString(16), enc.getSerialNumber().toString(16), Constants.ISSUE_CERT_OK_ACK));
        // The user's signing key opens the envelope; the private value in it belongs to the encryption certificate.
        BigInteger d = openEnvelope(response.getEncPriKey(), user);
        // Multiplying the sm2p256v1 generator by d gives the public point for that private value;
        // only the x coordinates are compared.
        ECPoint q = ECNamedCurveTable.getParameterSpec("sm2p256v1").getG().multiply(d).normalize();
        assertEquals(((ECPublicKey) enc.getPublicKey()).getW().getAffineX(), q.getAffineXCoord().toBigInteger());
    }

    @Test
    void readsXdjaKmConfigWithoutKeyPin() throws Exception {
        initCa(2, false);
        XdjaKmConfigBean km = new XdjaKmConfigBean();
        km.setKmIp("127.0.0.1");
        km.setKeyIndex(1);
        km.setPriKeyPwd("11111111");
        configFileService.saveXdjaKmConfigBean(km);

        // getInfo returns an Object, hence the unchecked cast; kmIp must come back while the
        // password set above must not.
        Map<String, Object> config = (Map<String, Object>) ok(systemConfigService.getXdjaKmConfig()).getInfo();

        assertEquals("127.0.0.1", config.get("kmIp"));
        assertNull(config.get("priKeyPwd"));
    }

    /** SignedAndEnvelopedData: the session key from the recipient info (SM2), then the content (SM4-ECB). */
    private static BigInteger openEnvelope(String envelope, KeyPair user) throws Exception {
        // Element 1 of the sequence is the recipient-info set and element 3 the encrypted content
        // info; only the first recipient is read.
        ASN1Sequence data = ASN1Sequence.getInstance(Base64.decode(envelope));
        KeyTransRecipientInfo recipient = KeyTransRecipientInfo.getInstance(ASN1Set.getInstance(data.getObjectAt(1)).getObjectAt(0));
        byte[] sessionKey = GMSSLSM2EncryptUtils.decryptAsn1Cipher(user.getPrivate(), recipient.getEncryptedKey().getOctets());
        ASN1OctetString content = EncryptedContentInfo.getInstance(data.getObjectAt(3)).getEncryptedContent();
        // Signum 1 keeps d positive even when the first decrypted byte has its high bit set.
        return new BigInteger(1, GMSSLSM4ECBEncryptUtils.decryptByBCWithNoPadding(sessionKey, content.getOctets()));
    }

    /** The KM stand-in as its README start runs it: keys and certificates under config.path/km, HTTP and TCP on free ports. */
    private static synchronized void startKm() throws Exception {
        // Synchronized, and returns early once a server has started and written its signing
        // certificate file under the config directory.
        if (httpPort != 0 && CONFIG.resolve("km/appSignCert.p7b").toFile().exists()) {
            return;
        }
        httpPort = freePort();
        tcpPort = freePort();
        Thread km = new Thread(() -> {
            try {
                KmServer.main(new String[] {CONFIG.toString(), String.valueOf(httpPort), String.valueOf(tcpPort)});
            } catch (Exception e) {
                // An exception ends only this thread; the caller sees it as the connection loop
                // below timing out.
                throw new IllegalStateException(e);
            }
        }, "km-stand-in");
        // A daemon thread does not keep the JVM alive once the tests finish.
        km.setDaemon(true);
        km.start();
        // Up to 100 connection attempts 100 ms apart, about 10 s; the first successful TCP connect
        // returns and closes its socket.
        for (int i = 0; i < 100; i++) {
            try (Socket socket = new Socket("127.0.0.1", tcpPort)) {
                return;
            } catch (Exception e) {
                Thread.sleep(100);
            }
        }
        throw new IllegalStateException("KM stand-in did not start");
    }

    private static int freePort() throws Exception {
        // Port 0 lets the OS choose a free port; the socket is closed before returning, so the
        // port is free but not held.
        try (ServerSocket socket = new ServerSocket(0)) {
            return socket.getLocalPort();
        }
    }
}
