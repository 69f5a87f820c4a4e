/*
 * Integration tests that drive the RA server through MockMvc for SCEP enrolment, audit log review
 * and archiving, middleware issuance and rekey, CMP on the normal and TBox endpoints, and the
 * monitor endpoints. Every test first calls initialized(), then acts as the admin, auditor or
 * operator user, or with null in place of a user, through the base class helpers send, ok and
 * signed. Results are checked on the HTTP response and also by direct SQL on tables such as
 * user_cert and audit_log. Each CMP exchange first fetches a nonce for a fresh transId, and the
 * confirm reuses that same transId and nonce.
 */
package com.ralvalor.pki.ra;

import static com.ralvalor.pki.ra.support.OpenApiClient.HMAC_SHA256;
import static com.ralvalor.pki.ra.support.OpenApiClient.SHA256_RSA;
import static com.ralvalor.pki.ra.support.OpenApiClient.certConfirm;
import static com.ralvalor.pki.ra.support.OpenApiClient.certRequest;
import static com.ralvalor.pki.ra.support.OpenApiClient.firstCert;
import static com.ralvalor.pki.ra.support.OpenApiClient.header;
import static com.ralvalor.pki.ra.support.OpenApiClient.hmacMessage;
import static com.ralvalor.pki.ra.support.OpenApiClient.revocationRequest;
import static com.ralvalor.pki.ra.support.OpenApiClient.revocationStatus;
import static com.ralvalor.pki.ra.support.OpenApiClient.scepRequest;
import static com.ralvalor.pki.ra.support.OpenApiClient.scepStatus;
import static com.ralvalor.pki.ra.support.OpenApiClient.sign;
import static com.ralvalor.pki.ra.support.OpenApiClient.signedMessage;
import static com.ralvalor.pki.ra.support.OpenApiClient.withFreeText;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.get;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.post;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.ralvalor.pki.ra.core.util.cert.CertUtils;
import com.ralvalor.pki.ra.support.RaServerTestBase;
import com.ralvalor.pki.ra.support.TestCaServer;

import java.io.ByteArrayInputStream;
import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.security.KeyPair;
import java.security.MessageDigest;
import java.security.PrivateKey;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;

import org.bouncycastle.asn1.DEROctetString;
import org.bouncycastle.asn1.DERSequence;
import org.bouncycastle.asn1.cmp.CertConfirmContent;
import org.bouncycastle.asn1.cmp.CertStatus;
import org.bouncycastle.asn1.cmp.PKIBody;
import org.bouncycastle.asn1.cmp.PKIHeader;
import org.bouncycastle.asn1.cmp.PKIMessage;
import org.bouncycastle.asn1.cmp.PKIStatus;
import org.bouncycastle.asn1.cmp.PKIStatusInfo;
import org.bouncycastle.asn1.x500.X500Name;
import org.bouncycastle.operator.jcajce.JcaContentSignerBuilder;
import org.bouncycastle.pkcs.jcajce.JcaPKCS10CertificationRequestBuilder;
import org.bouncycastle.util.encoders.Base64;
import org.junit.jupiter.api.Test;
import org.springframework.http.HttpMethod;
import org.springframework.http.MediaType;
import org.springframework.mock.web.MockHttpServletResponse;

/**
 * SCEP设备与SCEP注册，审计（审计日志、归档、审计参数、周期审计、审计员日志、字典），中间件接口，
 * 开放接口（/v1/normal/cmp、/v1/tbox/cmp 与TBox设备注册），备份与恢复，系统监控
 */
class OpenApiAuditSystemTest extends RaServerTestBase {
    /**
     * 应答的PKIMessage（Base64）
     */
    private PKIMessage cmp(String uri, PKIMessage request, boolean base64Request) throws Exception {
        // The DER is sent raw or Base64-encoded according to base64Request; the TBox calls pass
        // true and the normal calls pass false.
        byte[] der = request.getEncoded();
        // The RA answers with the PKIMessage as Base64 text, so the body is decoded before
        // parsing.
        MockHttpServletResponse response = send(post(uri).contentType(MediaType.APPLICATION_OCTET_STREAM)
                .content(base64Request ? Base64.encode(der) : der), null);
        // The response body is the assertion message, so a rejected request shows the server's
        // error.
        assertEquals(200, response.getStatus(), body(response));
        // 成功的证书确认没有应答体
        return response.getContentAsByteArray().length == 0 ? null
                : PKIMessage.getInstance(Base64.decode(response.getContentAsByteArray()));
    }

    // ---------------------------------------------------------------- 作业

    @Test
    void scepDeviceIsRegisteredAndEnrolsOverScep() throws Exception {
        // Every test here starts with this call before it touches any endpoint.
        initialized();
        // The scepChallenge sent here is not the one used for enrolment; the value read back from
        // the device list is used instead.
        ok(signed(HttpMethod.POST, "/v1/device/scep", "{\"scepName\":\"router1\",\"scepIp\":\"127.0.0.1\","
                + "\"scepChallenge\":\"pass1234\",\"tempNo\":\"T_USER\",\"scepContact\":\"13800138000\"}", admin), admin);
        // 挑战值由RA生成
        String challenge = JSON.parseObject(ok(get("/v1/device/scep?pageNo=1&pageSize=10&scepName=router1"), admin))
                .getJSONArray("datas").getJSONObject(0).getString("scepChallenge");
        // GetCACert must return a non-empty body before any PKIOperation is attempted.
        assertTrue(send(get("/v1/scep?operation=GetCACert"), null).getContentAsByteArray().length > 0);

        // The cert_type 2 row holds PEM text; the regex removes the armour lines and all
        // whitespace so that only the Base64 body is decoded. This certificate is then passed to
        // scepRequest as its first argument.
        X509Certificate ra = (X509Certificate) CertificateFactory.getInstance("X.509")
                .generateCertificate(new ByteArrayInputStream(Base64.decode(jdbc.queryForObject(
                        "SELECT cert_info FROM ra_cert WHERE cert_type = 2", String.class).replaceAll("-----[A-Z ]+-----|\\s", ""))));
        // PKIOperation goes as a GET with the Base64 message as a query parameter, using a fresh
        // RSA key and the transaction id "scep-1".
        MockHttpServletResponse response = send(get("/v1/scep").param("operation", "PKIOperation").param("message",
                Base64.toBase64String(scepRequest(ra, challenge, "CN=router1,O=Test,C=CN", TestCaServer.rsa(), "scep-1"))), null);
        assertEquals(200, response.getStatus());
        // In SCEP a pkiStatus of "0" means success, so this asserts the device was enrolled, not
        // merely answered.
        assertEquals("0", scepStatus(response.getContentAsByteArray()));
        // Exactly one user_cert row may match; the DN is matched with LIKE because the stored DN
        // form may differ from the requested one.
        assertEquals(1, (int) jdbc.queryForObject("SELECT COUNT(*) FROM user_cert WHERE cert_dn LIKE '%router1%'", Integer.class));
    }

    @Test
    void auditorReviewsVerifiesAndArchivesTheAuditLog() throws Exception {
        initialized();
        // The list must already hold records, which the setup in initialized() produced.
        JSONObject list = JSON.parseObject(ok(get("/v1/auditlog/list?pageNo=1&pageSize=100"), auditor));
        assertTrue(list.getIntValue("recordCount") > 0);
        // The first listed record is the one audited, verified and archived below.
        long id = list.getJSONArray("datas").getJSONObject(0).getLongValue("id");
        // After an audit with isVerify 1, the row's is_audit must read 2, as the next assertion
        // checks.
        ok(signed(HttpMethod.PUT, "/v1/auditlog/audit", "{\"id\":" + id + ",\"auditNote\":\"ok\",\"isVerify\":1}", auditor), auditor);
        assertEquals(2, (int) jdbc.queryForObject("SELECT is_audit FROM audit_log WHERE id = ?", Integer.class, id));
        ok(get("/v1/auditlog/verify?id=" + id), auditor);
        // Archiving is triggered first, so the archive log list below must then be non-empty.
        ok(get("/v1/auditlog/archive?pageNo=1&pageSize=100"), auditor);
        assertTrue(JSON.parseObject(ok(get("/v1/archivelog/list?pageNo=1&pageSize=10"), auditor)).getIntValue("recordCount") > 0);
        assertTrue(ok(get("/v1/archiveconfig"), auditor).contains("maxAuditLogLimit"));
        // Saves a 24-hour audit period with auto archiving off (autoArchiveFlag 0).
        ok(post("/v1/archiveconfig/save").contentType(MediaType.APPLICATION_JSON).content("{\"maxAuditLogLimit\":100000,"
                + "\"auditLogPeriod\":24,\"autoArchiveFlag\":0,\"autoArchivePeriod\":1,\"autoArchiveAgo\":30}"), auditor);
        ok(get("/v1/periodlog/list?pageNo=1&pageSize=10"), auditor);
        assertTrue(JSON.parseObject(ok(get("/v1/auditor/log/list?pageNo=1&pageSize=10"), auditor)).getIntValue("recordCount") > 0);
        // The dictionary endpoint is called with null in place of a user and must still return the
        // login/logout operator-type label.
        assertTrue(ok(get("/v1/dic/audit_log_operator_type"), null).contains("登录登出"));
    }

    @Test
    void auditorIsRemindedOfLogsPastTheAuditPeriod() throws Exception {
        initialized();
        // auditLogPeriod 24 sets the audit period that the 30-day-old row inserted below must
        // exceed.
        ok(post("/v1/archiveconfig/save").contentType(MediaType.APPLICATION_JSON).content("{\"maxAuditLogLimit\":100000,"
                + "\"auditLogPeriod\":24,\"autoArchiveFlag\":0,\"autoArchivePeriod\":1,\"autoArchiveAgo\":30}"), auditor);
        // A row with is_audit 1 created 30 days ago is far beyond the 24-hour period, so the index
        // page has a log to flag.
        jdbc.update("INSERT INTO audit_log (operator_subject, gmt_create, is_audit) VALUES ('CN=Old', NOW() - INTERVAL 30 DAY, 1)");
        try {
            // The refresh response for the auditor must contain the overdue-audit reminder text.
            assertTrue(ok(get("/v1/index/refresh"), auditor).contains("已超审核周期"));
        } finally {
            // The inserted row is deleted in finally, so a failed assertion does not leave it
            // behind.
            jdbc.update("DELETE FROM audit_log WHERE operator_subject = 'CN=Old'");
        }
    }

    @Test
    void middlewareIssuesAndConfirmsAUserCertificateForASignedBusinessSystem() throws Exception {
        initialized();
        // As used here, element 0 is the access entity's private key and element 1 its
        // certificate; the subject is built from the name passed in.
        Object[] sys = customerWithCert("mid01");
        // The device user is bound to system flag mid01, and its licenseNumber MID0001 is the
        // identifyCode in the issue request below.
        ok(signed(HttpMethod.POST, "/v1/user/device/save/one", "{\"deviceUserInfo\":{\"userName\":\"mid-device\",\"licenseType\":1,"
                + "\"licenseNumber\":\"MID0001\",\"systemFlag\":\"mid01\"},\"userInfo\":{\"personName\":\"周八\"}}", operator), operator);
        KeyPair keys = TestCaServer.rsa();
        // The PKCS#10 is self-signed with the client's own key, and that key pair signs the later
        // update request.
        String p10 = Base64.toBase64String(new JcaPKCS10CertificationRequestBuilder(new X500Name("CN=mid-user,O=Test,C=CN"),
                keys.getPublic()).build(new JcaContentSignerBuilder("SHA256withRSA").build(keys.getPrivate())).getEncoded());
        // The issue request is signed with the access entity's key and carries its certificate
        // serial.
        JSONObject issued = JSON.parseObject(middle((X509Certificate) sys[1], (PrivateKey) sys[0], "/v1/middle/cert/issue",
                "{\"certDn\":\"CN=mid-user,O=Test,C=CN\",\"certValidity\":365,\"identifyCode\":\"MID0001\",\"userType\":3,"
                + "\"licenseType\":1,\"signP10Str\":\"" + p10 + "\"}"));
        // Serials are compared as lowercase hex from toString(16), the same form used for cert_sn
        // in every query here.
        String signSn = CertUtils.getCertFromStr(issued.getString("signCert")).getSerialNumber().toString(16);
        middle((X509Certificate) sys[1], (PrivateKey) sys[0], "/v1/middle/cert/confirm",
                "{\"signSn\":\"" + signSn + "\",\"success\":true}");
        // Status 1 is expected only after the confirm call, not straight after issue.
        assertEquals(1, (int) jdbc.queryForObject("SELECT cert_status FROM user_cert WHERE cert_sn = ?", Integer.class, signSn));

        // 更新：以用户证书签名请求头，换新密钥，确认后新证书正常
        X509Certificate userCert = CertUtils.getCertFromStr(issued.getString("signCert"));
        KeyPair newKeys = TestCaServer.rsa();
        String newP10 = Base64.toBase64String(new JcaPKCS10CertificationRequestBuilder(new X500Name("CN=mid-user,O=Test,C=CN"),
                newKeys.getPublic()).build(new JcaContentSignerBuilder("SHA256withRSA").build(newKeys.getPrivate())).getEncoded());
        // updateKey true with revokeOldCert false, so only the new serial's status is checked
        // afterwards.
        JSONObject updated = JSON.parseObject(middle(userCert, keys.getPrivate(), "/v1/middle/cert/update",
                "{\"updateCertDN\":false,\"updateValidity\":false,\"updateKey\":true,\"revokeOldCert\":false,"
                + "\"signP10Str\":\"" + newP10 + "\",\"applyReason\":\"rekey\"}"));
        String newSn = CertUtils.getCertFromStr(updated.getString("signCert")).getSerialNumber().toString(16);
        // The confirm for the new certificate is also signed with the old user key, under the old
        // certificate's serial.
        middle(userCert, keys.getPrivate(), "/v1/middle/cert/confirm", "{\"signSn\":\"" + newSn + "\",\"success\":true}");
        assertEquals(1, (int) jdbc.queryForObject("SELECT cert_status FROM user_cert WHERE cert_sn = ?", Integer.class, newSn));
    }

    /**
     * 中间件请求：头里带接入实体证书序列号、时间戳、签名算法和对 uri+body+timestamp 的签名
     */
    private String middle(X509Certificate cert, PrivateKey key, String uri, String body) throws Exception {
        // The timestamp is in milliseconds and goes both into the signed bytes and into the
        // timestamp header.
        String timestamp = String.valueOf(System.currentTimeMillis());
        // The signed bytes are uri, body and timestamp joined with no separator, e.g. "/v1/x" +
        // "{}" + "123" gives "/v1/x{}123".
        byte[] source = (uri + body + timestamp).getBytes(StandardCharsets.UTF_8);
        // signSn is the caller certificate's serial in hex; the signature is Base64 in signValue.
        MockHttpServletResponse response = send(post(uri).contentType(MediaType.APPLICATION_JSON)
                .content(body.getBytes(StandardCharsets.UTF_8)).header("signSn", cert.getSerialNumber().toString(16))
                .header("timestamp", timestamp).header("signAlg", "SHA256withRSA")
                .header("signValue", Base64.toBase64String(sign(key, source))), null);
        assertEquals(200, response.getStatus(), body(response));
        return body(response);
    }

    @Test
    void normalAndTboxClientsGetCertificatesOverCmp() throws Exception {
        initialized();
        // normal：接入实体的用户已有审核通过的签发申请和两码（经 /v1/ra-openapi 的申请见 RaOpenApiTest，这里由操作员申请、
        // 两码直接入库），接入实体以其证书私钥签名的PKIMessage取证书并确认
        Object[] sys = customerWithCert("cmp01");
        // systemFlag cmp01 ties the user to the access entity created above.
        ok(signed(HttpMethod.POST, "/v1/user/person/save/one", "{\"personName\":\"normal-user\",\"sex\":1,"
                + "\"licenseType\":1,\"licenseNumber\":\"110101199003076666\",\"systemFlag\":\"cmp01\"}", operator), operator);
        long userId = jdbc.queryForObject("SELECT id FROM base_user WHERE user_name = 'normal-user'", Long.class);
        // The apply endpoint returns the application number as a quoted JSON string, so the quotes
        // are stripped.
        String applyNo = ok(signed(HttpMethod.POST, "/v1/user/cert/apply/issue", "{\"userId\":" + userId + ",\"tempNo\":\"T_USER\","
                + "\"certDn\":\"CN=cmp-user,O=Test,C=CN\",\"signAlg\":\"SHA256withRSA\",\"privateKeyLength\":2048,"
                + "\"certValidity\":365}", operator), operator).replace("\"", "");
        ok(signed(HttpMethod.PUT, "/v1/user/cert/apply/check/" + applyNo, "{\"applyType\":1,\"pass\":true}", operator), operator);
        // The two codes are inserted unused (is_use 0) with ref_code set to the user id and
        // auth_code to the application number; the header free text below must repeat the same
        // pair.
        jdbc.update("INSERT INTO double_code (ref_code, auth_code, is_use) VALUES (?, ?, 0)", userId, applyNo);
        PrivateKey sysKey = (PrivateKey) sys[0];
        String sysSn = ((X509Certificate) sys[1]).getSerialNumber().toString(16);
        // System.nanoTime keeps each transaction id unique within the run.
        String transId = "normal-" + System.nanoTime();
        // The nonce must be fetched for this transId before the request that uses it.
        byte[] nonce = random("/v1/normal/ra/random?transId=" + transId);
        PKIHeader header = withFreeText(header("cmp01", transId, nonce, SHA256_RSA), "{\"applyNo\":\"" + applyNo
                + "\",\"signSn\":\"" + sysSn + "\",\"doubleCode\":{\"refCode\":\"" + userId + "\",\"authCode\":\"" + applyNo + "\"}}");
        // The init request is signed with the access entity's key, with null passed for the extra
        // certificate, and sent as raw DER.
        X509Certificate issued = firstCert(cmp("/v1/normal/cmp", signedMessage(header,
                certRequest(PKIBody.TYPE_INIT_REQ, "CN=cmp-user,O=Test,C=CN", TestCaServer.rsa()), sysKey, null), false));
        // The confirm reuses the issue transaction's id and nonce; its free text carries only
        // signSn.
        header = withFreeText(header("cmp01", transId, nonce, SHA256_RSA), "{\"signSn\":\"" + sysSn + "\"}");
        cmp("/v1/normal/cmp", signedMessage(header, certConfirm(issued), sysKey, null), false);
        assertEquals(1, certStatus(issued));

        // normal 更新（kur）：操作员的更新申请审核通过后，接入实体以两码和新公钥取新证书
        String updateNo = ok(signed(HttpMethod.POST, "/v1/user/cert/apply/update", "{\"userId\":" + userId + ",\"signSn\":\""
                + issued.getSerialNumber().toString(16) + "\",\"tempNo\":\"T_USER\",\"certDn\":\"CN=cmp-user,O=Test,C=CN\","
                + "\"signAlg\":\"SHA256withRSA\",\"privateKeyLength\":2048,\"certValidity\":365,\"updateKey\":true}", operator),
                operator).replace("\"", "");
        // applyType 2 marks the update application, in contrast to 1 for issue.
        ok(signed(HttpMethod.PUT, "/v1/user/cert/apply/check/" + updateNo, "{\"applyType\":2,\"pass\":true}", operator), operator);
        // The update needs its own unused pair of codes, keyed by the update number.
        jdbc.update("INSERT INTO double_code (ref_code, auth_code, is_use) VALUES (?, ?, 0)", userId, updateNo);
        String updateTrans = "normal-" + System.nanoTime();
        header = withFreeText(header("cmp01", updateTrans, random("/v1/normal/ra/random?transId=" + updateTrans), SHA256_RSA),
                "{\"applyNo\":\"" + updateNo + "\",\"signSn\":\"" + sysSn + "\",\"doubleCode\":{\"refCode\":\"" + userId
                + "\",\"authCode\":\"" + updateNo + "\"}}");
        // A key update request on a new transaction must return a certificate with a different
        // serial, as the next line asserts.
        X509Certificate updated = firstCert(cmp("/v1/normal/cmp", signedMessage(header,
                certRequest(PKIBody.TYPE_KEY_UPDATE_REQ, "CN=cmp-user,O=Test,C=CN", TestCaServer.rsa()), sysKey, null), false));
        assertNotEquals(issued.getSerialNumber(), updated.getSerialNumber());

        // TBox：注册设备得到共享密钥，HMAC保护的签发和确认；以设备证书私钥签名（证书放在 extraCerts）的撤销
        JSONObject device = JSON.parseObject(ok(post("/v1/tbox/regist/device").contentType(MediaType.APPLICATION_JSON)
                .content("{\"deviceNo\":\"TBOX0001\",\"deviceType\":5,\"deviceName\":\"tbox1\"}"), null));
        // The sharedKeyId string, as UTF-8 bytes, becomes the senderKID of every HMAC-protected
        // header.
        DEROctetString kid = new DEROctetString(device.getString("sharedKeyId").getBytes(StandardCharsets.UTF_8));
        // The HMAC key is the UTF-8 bytes of sharedKeyValue as returned, not a decoded form of it.
        byte[] sharedKey = device.getString("sharedKeyValue").getBytes(StandardCharsets.UTF_8);
        String tboxTrans = "tbox-" + System.nanoTime();
        byte[] tboxNonce = random("/v1/tbox/ra/random?transId=" + tboxTrans);
        KeyPair tboxKeys = TestCaServer.rsa();
        // The TBox init request is HMAC-protected and sent Base64-encoded (true).
        X509Certificate tboxCert = firstCert(cmp("/v1/tbox/cmp", hmacMessage(header("TBOX0001", tboxTrans, tboxNonce, HMAC_SHA256)
                .setSenderKID(kid).build(), certRequest(PKIBody.TYPE_INIT_REQ, "CN=TBOX0001", tboxKeys), sharedKey), true));
        // The confirm is HMAC-protected too and reuses the init request's transId and nonce.
        cmp("/v1/tbox/cmp", hmacMessage(header("TBOX0001", tboxTrans, tboxNonce, HMAC_SHA256).setSenderKID(kid).build(),
                certConfirm(tboxCert), sharedKey), true);
        assertEquals(1, certStatus(tboxCert));
        String revTrans = "tbox-" + System.nanoTime();
        // Revocation opens a new transaction and nonce and is signed with the device's own
        // certificate key, not with the shared key.
        PKIMessage revoked = cmp("/v1/tbox/cmp", signedMessage(header("TBOX0001", revTrans, random("/v1/tbox/ra/random?transId="
                + revTrans), SHA256_RSA).build(), revocationRequest(tboxCert.getSerialNumber()), tboxKeys.getPrivate(), tboxCert), true);
        // In CMP a PKIStatus of 0 is granted, and the stored cert_status must then read 3.
        assertEquals(0, revocationStatus(revoked));
        assertEquals(3, certStatus(tboxCert));
    }

    @Test
    void tboxRejectingItsCertificateLeavesItUnconfirmed() throws Exception {
        initialized();
        JSONObject device = JSON.parseObject(ok(post("/v1/tbox/regist/device").contentType(MediaType.APPLICATION_JSON)
                .content("{\"deviceNo\":\"TBOX0002\",\"deviceType\":5,\"deviceName\":\"tbox2\"}"), null));
        DEROctetString kid = new DEROctetString(device.getString("sharedKeyId").getBytes(StandardCharsets.UTF_8));
        byte[] sharedKey = device.getString("sharedKeyValue").getBytes(StandardCharsets.UTF_8);
        String trans = "tbox-" + System.nanoTime();
        byte[] nonce = random("/v1/tbox/ra/random?transId=" + trans);
        X509Certificate cert = firstCert(cmp("/v1/tbox/cmp", hmacMessage(header("TBOX0002", trans, nonce, HMAC_SHA256)
                .setSenderKID(kid).build(), certRequest(PKIBody.TYPE_INIT_REQ, "CN=TBOX0002", TestCaServer.rsa()), sharedKey), true));
        // The confirm is built by hand: a CertStatus holding the SHA-256 hash of the certificate's
        // encoding, certReqId 1 and status rejection.
        PKIBody rejection = new PKIBody(PKIBody.TYPE_CERT_CONFIRM, CertConfirmContent.getInstance(new DERSequence(new CertStatus(
                MessageDigest.getInstance("SHA-256").digest(cert.getEncoded()), BigInteger.ONE, new PKIStatusInfo(PKIStatus.rejection)))));
        cmp("/v1/tbox/cmp", hmacMessage(header("TBOX0002", trans, nonce, HMAC_SHA256).setSenderKID(kid).build(), rejection,
                sharedKey), true);
        // After the rejection no user_cert row exists for the serial, so queryForList is used;
        // certStatus would throw on an empty result.
        assertTrue(jdbc.queryForList("SELECT cert_status FROM user_cert WHERE cert_sn = ?", Integer.class,
                cert.getSerialNumber().toString(16)).isEmpty());
    }

    private byte[] random(String uri) throws Exception {
        // The endpoint returns the nonce as a quoted JSON string of Base64, so the quotes are
        // stripped before decoding.
        return Base64.decode(ok(get(uri), null).replace("\"", ""));
    }

    private int certStatus(X509Certificate cert) {
        // queryForObject throws when no row matches, so this helper suits only certificates that
        // have been stored.
        return jdbc.queryForObject("SELECT cert_status FROM user_cert WHERE cert_sn = ?", Integer.class,
                cert.getSerialNumber().toString(16));
    }

    @Test
    void monitorReportsMemoryDiskCpuRunTimeAndNic() throws Exception {
        initialized();
        // Each name fills the endpoint pattern, e.g. "Disk" gives /v1/monitor/getDiskData.
        for (String figure : new String[]{"Memory", "Disk", "SystemRunTime", "Nic"}) {
            String data = ok(post("/v1/monitor/get" + figure + "Data"), admin);
            // Length over 2 rules out an empty answer such as "", "[]" or "{}".
            assertTrue(data.length() > 2, figure + ": " + data);
        }
        // CPU利用率为定时采集（每15分钟）的历史
        assertTrue(ok(post("/v1/monitor/getCpuData"), admin).startsWith("["));
    }
}
