package com.ralvalor.pki.ca;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.ralvalor.ca.sdk.CmpApi;
import com.ralvalor.ca.sdk.SdkResult;
import com.ralvalor.ca.vo.UserCertInfo;
import com.ralvalor.km.server.KmServer;
import com.ralvalor.pki.ca.core.ca.util.gm.cert.CertUtil;
import com.ralvalor.pki.gmssl.crypto.utils.GMSSLRSAKeyUtils;
import com.ralvalor.pki.gmssl.crypto.utils.GMSSLSM2EncryptUtils;
import com.ralvalor.pki.gmssl.crypto.utils.GMSSLSM2KeyUtils;
import com.ralvalor.pki.gmssl.crypto.utils.GMSSLSM4ECBEncryptUtils;

import java.math.BigInteger;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.security.KeyPair;
import java.security.cert.X509Certificate;
import java.security.interfaces.ECPublicKey;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;

import org.bouncycastle.asn1.ASN1Sequence;
import org.bouncycastle.asn1.ASN1Set;
import org.bouncycastle.asn1.cms.EncryptedContentInfo;
import org.bouncycastle.asn1.cms.KeyTransRecipientInfo;
import org.bouncycastle.jce.ECNamedCurveTable;
import org.bouncycastle.util.encoders.Base64;
import org.junit.jupiter.api.Order;
import org.junit.jupiter.api.Test;
import org.springframework.http.HttpMethod;
import org.springframework.http.ResponseEntity;

/**
 * The KM settings and key recovery: the CA's KM communication key and request, the certificates
 * the KM (stand-in) issues for it uploaded as an administrator does, for the TCP KM (type 1) and the HTTP KM
 * (type 2); with each, a double certificate over CMP and the recovery of its encryption key for a new signing key.
 */
@Order(5)
class KmTest extends CaServerTestSupport {

    @Test
    void kmConfiguredByUploadsGivesDoubleCertificatesAndRecoversTheirEncryptionKey() throws Exception {
        Admin superAdmin = login(1);
        String p10Name = (String) json(ok(call(superAdmin, HttpMethod.POST, "/v1/config/km/p10", null,
                map("dn", "CN=ca.km.client," + BASE_DN)))).get("p10Name");
        byte[] p10 = ok(call(superAdmin, HttpMethod.GET, "/v1/cert/p10/download/" + p10Name.replace(".p10", ""), null, null))
                .getContentAsByteArray();
        Path dir = Paths.get("target/ca-test/km-upload");
        Files.createDirectories(dir);
        Files.write(dir.resolve("ca.p10"), p10);
        int httpPort = freePort();
        int tcpPort = freePort();
        Thread km = new Thread(() -> {
            try {
                KmServer.main(new String[] {dir.toString(), String.valueOf(httpPort), String.valueOf(tcpPort), dir.resolve("ca.p10").toString()});
            } catch (Exception e) {
                throw new IllegalStateException(e);
            }
        }, "km-stand-in");
        km.setDaemon(true);
        km.start();
        waitForPort(tcpPort, "KM stand-in");

        ResponseEntity<String> saved = uploadOverHttp(superAdmin, "/v1/config/km", map("ip", "127.0.0.1", "port", tcpPort),
                files(dir, "kmCaCert", "kmCaCert.cer", "kmCommCert", "kmCommCert.cer"));
        assertEquals(200, saved.getStatusCodeValue(), saved.getBody());
        assertEquals(tcpPort, json(ok(call(superAdmin, HttpMethod.GET, "/v1/config/km", null, null))).get("port"));
        saved = uploadOverHttp(superAdmin, "/v1/system/ca/config/xdjakm", map("kmIp", "127.0.0.1", "kmPort", httpPort),
                files(dir, "localSignCert", "appSignCert.p7b", "localEncCert", "appEncCert.p7b",
                        "kmServerSignCert", "kmServerSignCert.p7b", "kmServerEncCert", "kmServerEncCert.p7b"));
        assertEquals(200, saved.getStatusCodeValue(), saved.getBody());

        Admin admin = login(2);
        Map<String, Object> template = template(admin, map("name", "user-double", "caId", CertificateTest.userCaId,
                "maxValidity", 365, "type", 1, "certPatterm", 2,
                "extensions", Collections.singletonList(map("extnId", "2.5.29.15", "isCritical", 1, "value", "0,1#2,3,4"))));
        Map<String, Object> rsaTemplate = template(admin, map("name", "user-double-rsa", "caId", CertificateTest.userCaId,
                "maxValidity", 365, "type", 1, "certPatterm", 2, "keyAlg", 1, "keySize", 2048,
                "extensions", Collections.singletonList(map("extnId", "2.5.29.15", "isCritical", 1, "value", "0,1#2,3,4"))));
        ok(call(admin, HttpMethod.POST, "/v1/ra/template", null, map("id", CertificateTest.raId, "templateIds", template.get("id") + "#" + rsaTemplate.get("id"))));
        CmpApi ra = ra(CertificateTest.raServer);
        String caDn = caDn();
        for (int kmType = 1; kmType <= 2; kmType++) {
            ok(call(superAdmin, HttpMethod.POST, "/v1/system/ca/config/km/" + kmType, null, null));
            KeyPair userKey = GMSSLSM2KeyUtils.generateSM2KeyPairByBC();
            UserCertInfo issued = issueOverCmp(ra, "tx-km" + kmType, (String) template.get("code"), userKey, "km" + kmType);
            X509Certificate signCert = CertUtil.getCertFromStr(issued.getSignCert());
            X509Certificate encCert = CertUtil.getCertFromStr(issued.getEncCert());
            BigInteger encKey = openEnvelope(issued.getEncPriKey(), userKey);
            assertEquals(((ECPublicKey) encCert.getPublicKey()).getW().getAffineX(),
                    ECNamedCurveTable.getParameterSpec("sm2p256v1").getG().multiply(encKey).normalize().getAffineXCoord().toBigInteger());

            // the user lost the signing key: a new one, the same encryption key pair from the KM
            KeyPair newKey = GMSSLSM2KeyUtils.generateSM2KeyPairByBC();
            SdkResult recovered = ra.sendRecoveryCertReqMessages("tx-kmr" + kmType, RA_DN, caDn,
                    Base64.toBase64String(newKey.getPublic().getEncoded()), "SM3withSM2", "C=CN,O=RA1,CN=km" + kmType,
                    signCert.getSerialNumber().toString(16), null);
            assertTrue(recovered.isSuccess(), recovered.toString());
            UserCertInfo info = (UserCertInfo) recovered.getInfo();
            assertEquals(newKey.getPublic(), CertUtil.getCertFromStr(info.getSignCert()).getPublicKey());
            assertEquals(encCert, CertUtil.getCertFromStr(info.getEncCert()));
            assertEquals(encKey, openEnvelope(info.getEncPriKey(), newKey));

            // an RSA template on the SM2 CA: the KM is asked for an RSA encryption key pair
            UserCertInfo rsa = issueOverCmp(ra, "tx-kmrsa" + kmType, (String) rsaTemplate.get("code"), GMSSLRSAKeyUtils.generateKeyPairByBC(2048), "kmrsa" + kmType);
            assertEquals("RSA", CertUtil.getCertFromStr(rsa.getEncCert()).getPublicKey().getAlgorithm());
        }

        // the pressure-test API (RA 1, the KM issues the encryption key pair): login required, then issue and revoke
        Map<String, Object> request = map("username", "pressure", "idNum", "1", "tempNo", template.get("code"),
                "p10", certRequest(new Admin("C=CN,O=RA1,CN=pressure"), 0, 365, false).get("p10"));
        assertEquals(401, call(null, HttpMethod.POST, "/openapi/v1/applyCert", null, request).getStatus());
        Map<String, Object> issued = json(ok(call(admin, HttpMethod.POST, "/openapi/v1/applyCert", null, request)));
        X509Certificate signCert = CertUtil.getCertFromStr((String) issued.get("signCert"));
        assertEquals(signCert.getSubjectX500Principal(), CertUtil.getCertFromStr((String) issued.get("encCert")).getSubjectX500Principal());
        String sn = signCert.getSerialNumber().toString(16);
        ok(call(admin, HttpMethod.DELETE, "/openapi/v1/revokeCert", map("sn", sn, "reason", 1), null));
        assertEquals(404, call(admin, HttpMethod.DELETE, "/openapi/v1/revokeCert", map("sn", sn, "reason", 1), null).getStatus());
    }

    private static Map<String, byte[]> files(Path dir, String... partsAndNames) throws Exception {
        Map<String, byte[]> files = new LinkedHashMap<>();
        for (int i = 0; i < partsAndNames.length; i += 2) {
            files.put(partsAndNames[i], Files.readAllBytes(dir.resolve(partsAndNames[i + 1])));
        }
        return files;
    }

    /** SignedAndEnvelopedData: the session key from the recipient info (SM2), then the private value (SM4-ECB). */
    private static BigInteger openEnvelope(String envelope, KeyPair user) throws Exception {
        ASN1Sequence data = ASN1Sequence.getInstance(Base64.decode(envelope));
        KeyTransRecipientInfo recipient = KeyTransRecipientInfo.getInstance(ASN1Set.getInstance(data.getObjectAt(1)).getObjectAt(0));
        byte[] sessionKey = GMSSLSM2EncryptUtils.decryptAsn1Cipher(user.getPrivate(), recipient.getEncryptedKey().getOctets());
        byte[] content = EncryptedContentInfo.getInstance(data.getObjectAt(3)).getEncryptedContent().getOctets();
        return new BigInteger(1, GMSSLSM4ECBEncryptUtils.decryptByBCWithNoPadding(sessionKey, content));
    }
}
