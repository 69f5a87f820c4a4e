/*
 * Tests the access-entity API under /v1/ra-openapi, the AK XML route and the operator-side
 * recovery. openApi adds the signed headers to each call. carry takes a pair of codes from an
 * approved check and uses them to fetch and confirm a certificate over /v1/normal/cmp.
 * issueByKeyStore runs the operator's apply, check and keystore issue, and returns the new serial.
 * Each test calls initialized() first and checks results through HTTP status, JSON fields and SQL
 * on base_user and user_cert.
 */
package com.ralvalor.pki.ra;

import static com.ralvalor.pki.ra.support.OpenApiClient.SHA256_RSA;
import static com.ralvalor.pki.ra.support.OpenApiClient.certConfirm;
import static com.ralvalor.pki.ra.support.OpenApiClient.certRequest;
import static com.ralvalor.pki.ra.support.OpenApiClient.firstCert;
import static com.ralvalor.pki.ra.support.OpenApiClient.header;
import static com.ralvalor.pki.ra.support.OpenApiClient.sign;
import static com.ralvalor.pki.ra.support.OpenApiClient.signedMessage;
import static com.ralvalor.pki.ra.support.OpenApiClient.withFreeText;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.get;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.post;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.request;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.ralvalor.pki.ra.support.RaServerTestBase;
import com.ralvalor.pki.ra.support.TestCaServer;

import java.nio.charset.StandardCharsets;
import java.security.PrivateKey;
import java.security.cert.X509Certificate;

import org.bouncycastle.asn1.cmp.PKIBody;
import org.bouncycastle.asn1.cmp.PKIHeader;
import org.bouncycastle.asn1.cmp.PKIMessage;
import org.bouncycastle.util.encoders.Base64;
import org.junit.jupiter.api.Test;
import org.springframework.http.HttpMethod;
import org.springframework.http.MediaType;
import org.springframework.mock.web.MockHttpServletResponse;

/**
 * 接入实体开放接口 /v1/ra-openapi（用户注册、签发与更新申请、审核得两码，再经 /v1/normal/cmp 取证书），AK接口，密钥恢复的证书记录
 */
class RaOpenApiTest extends RaServerTestBase {

    /**
     * 接入实体的请求：请求头带系统标识、证书序列号、签名算法、时间戳和对 uri+body 的签名
     */
    private MockHttpServletResponse openApi(HttpMethod method, String uri, String body, Object[] sys, PrivateKey signer)
            throws Exception {
        // Element 1 of sys is the entity's certificate and its serial fills signSn; signer is
        // passed in separately so a test can sign with a wrong key.
        X509Certificate cert = (X509Certificate) sys[1];
        // The system flag is the first CN value of the RFC 2253 subject: "CN=oasys01,O=Test" gives
        // "oasys01". Unlike the middleware helper, the signed bytes leave out the timestamp and
        // the query string, so "/v1/ra-openapi/user?certSn=ab" with an empty body signs just
        // "/v1/ra-openapi/user".
        return send(request(method, uri).contentType(MediaType.APPLICATION_JSON).content(body)
                .header("systemFlag", cert.getSubjectX500Principal().getName().replaceAll("CN=([^,]+).*", "$1"))
                .header("signSn", cert.getSerialNumber().toString(16))
                .header("signAlg", "SHA256withRSA").header("timestamp", String.valueOf(System.currentTimeMillis()))
                .header("signValue", Base64.toBase64String(sign(signer, (uri.replaceAll("\\?.*", "") + body)
                        .getBytes(StandardCharsets.UTF_8)))), null);
    }

    @Test
    void customerSystemRegistersAppliesChecksAndGetsTheCertificateOverCmp() throws Exception {
        initialized();
        Object[] sys = customerWithCert("oasys01");
        PrivateKey key = (PrivateKey) sys[0];
        String user = "{\"personUser\":{\"personName\":\"oa-user\",\"sex\":1,\"licenseType\":1,\"licenseNumber\":\"OA0001\"}}";
        // 错误的签名由切面拒绝
        MockHttpServletResponse refused = openApi(HttpMethod.POST, "/v1/ra-openapi/user/1", user, sys, TestCaServer.rsa().getPrivate());
        assertEquals(400, refused.getStatus());
        assertEquals(0, (int) jdbc.queryForObject("SELECT COUNT(*) FROM base_user WHERE user_name = 'oa-user'", Integer.class));

        // The same body signed with the entity's own key is then accepted.
        assertEquals(200, openApi(HttpMethod.POST, "/v1/ra-openapi/user/1", user, sys, key).getStatus());
        MockHttpServletResponse launched = openApi(HttpMethod.POST, "/v1/ra-openapi/apply/issue", "{\"userType\":1,"
                + "\"licenseType\":1,\"licenseNumber\":\"OA0001\",\"tempNo\":\"T_USER\",\"certDn\":\"CN=oa-user,O=Test,C=CN\","
                + "\"certValidity\":365,\"privateKeyLength\":2048,\"signAlg\":\"SHA256withRSA\",\"extensionList\":[]}", sys, key);
        assertEquals(200, launched.getStatus(), body(launched));
        String applyNo = json(launched).getString("applyNo");
        // The 1 in the path is the issue application type; the check response JSON becomes the
        // pair of codes passed to carry.
        MockHttpServletResponse checked = openApi(HttpMethod.PUT, "/v1/ra-openapi/apply/check/1/" + applyNo,
                "{\"pass\":true,\"checkInfo\":\"ok\"}", sys, key);
        assertEquals(200, checked.getStatus(), body(checked));
        X509Certificate issued = carry(sys, applyNo, json(checked), PKIBody.TYPE_INIT_REQ, "CN=oa-user,O=Test,C=CN");
        assertEquals(1, certStatus(issued.getSerialNumber().toString(16)));
    }

    @Test
    void customerSystemUpdatesWithANewKeyOnACheckTemplateAndGetsTheNewCertificateByKur() throws Exception {
        initialized();
        Object[] sys = customerWithCert("oasys03");
        PrivateKey key = (PrivateKey) sys[0];
        assertEquals(200, openApi(HttpMethod.POST, "/v1/ra-openapi/user/1", "{\"personUser\":{\"personName\":\"up-user\","
                + "\"sex\":1,\"licenseType\":1,\"licenseNumber\":\"OA0003\"}}", sys, key).getStatus());
        long userId = jdbc.queryForObject("SELECT id FROM base_user WHERE user_name = 'up-user'", Long.class);
        String dn = "CN=up-user,O=Test,C=CN";
        // The old certificate comes from the operator's keystore path, so the update below has a
        // stored serial to refer to.
        String oldSn = issueByKeyStore("{\"userId\":" + userId + ",\"tempNo\":\"T_USER\",\"certDn\":\"" + dn
                + "\",\"signAlg\":\"SHA256withRSA\",\"privateKeyLength\":2048,\"certValidity\":365}", "issue", 1);
        MockHttpServletResponse launched = openApi(HttpMethod.POST, "/v1/ra-openapi/apply/update", "{\"signSn\":\"" + oldSn
                + "\",\"certDn\":\"" + dn + "\",\"updateKey\":true,\"updateValidity\":false}", sys, key);
        assertEquals(200, launched.getStatus(), body(launched));
        // On this template the update needs a check, so the response reports needCheck true.
        assertTrue(json(launched).getBoolean("needCheck"));
        String applyNo = json(launched).getString("applyNo");
        // 缺少 pass 的审核：非法请求参数
        MockHttpServletResponse noPass = openApi(HttpMethod.PUT, "/v1/ra-openapi/apply/check/2/" + applyNo, "{}", sys, key);
        assertEquals(400, noPass.getStatus());
        assertEquals(10002, json(noPass).getIntValue("errCode"));
        MockHttpServletResponse checked = openApi(HttpMethod.PUT, "/v1/ra-openapi/apply/check/2/" + applyNo,
                "{\"pass\":true}", sys, key);
        assertEquals(200, checked.getStatus(), body(checked));

        // The key update request must give a new serial, and that issue revokes the old
        // certificate, whose status reads 3.
        String newSn = carry(sys, applyNo, json(checked), PKIBody.TYPE_KEY_UPDATE_REQ, dn).getSerialNumber().toString(16);
        assertNotEquals(oldSn, newSn);
        assertEquals(1, certStatus(newSn));
        assertEquals(3, certStatus(oldSn));
        assertEquals(1, (int) CA.status.get(newSn));
    }

    /**
     * 接入实体以审核得到的两码经 /v1/normal/cmp 取证书（ir 或 kur）并确认
     */
    private X509Certificate carry(Object[] sys, String applyNo, JSONObject doubleCode, int type, String dn) throws Exception {
        PrivateKey key = (PrivateKey) sys[0];
        // Same CN extraction as in openApi, used here as the CMP sender name.
        String sysFlag = ((X509Certificate) sys[1]).getSubjectX500Principal().getName().replaceAll("CN=([^,]+).*", "$1");
        String sysSn = ((X509Certificate) sys[1]).getSerialNumber().toString(16);
        String transId = "oa-" + System.nanoTime();
        // The nonce is fetched for this transId and reused by both the request and the confirm.
        byte[] nonce = Base64.decode(ok(get("/v1/normal/ra/random?transId=" + transId), null).replace("\"", ""));
        // The check response JSON is embedded as is as the doubleCode of the free text.
        PKIHeader header = withFreeText(header(sysFlag, transId, nonce, SHA256_RSA), "{\"applyNo\":\"" + applyNo
                + "\",\"signSn\":\"" + sysSn + "\",\"doubleCode\":" + doubleCode.toJSONString() + "}");
        // type selects an init or key update request; the message is signed with the entity key
        // and carries no extra certificate.
        X509Certificate cert = firstCert(cmp(signedMessage(header, certRequest(type, dn, TestCaServer.rsa()), key, null)));
        // The confirm's free text carries only signSn, and a successful confirm has an empty
        // response body.
        cmp(signedMessage(withFreeText(header(sysFlag, transId, nonce, SHA256_RSA), "{\"signSn\":\"" + sysSn + "\"}"),
                certConfirm(cert), key, null));
        return cert;
    }

    private int certStatus(String sn) {
        // Throws when the serial has no row, so callers use it only for stored certificates.
        return jdbc.queryForObject("SELECT cert_status FROM user_cert WHERE cert_sn = ?", Integer.class, sn);
    }

    @Test
    void customerSystemUpdatesQueriesAndStopsItsOrganUserButNotAnotherSystemsUser() throws Exception {
        initialized();
        Object[] sys = customerWithCert("oasys02");
        PrivateKey key = (PrivateKey) sys[0];
        // organName is left as %s, so the same template serves both the create and the rename
        // below.
        String organ = "{\"organUser\":{\"organUserInfoDTO\":{\"organName\":\"%s\",\"licenseType\":1,\"licenseNumber\":\"OA-ORG-1\"},"
                + "\"userInfoDTO\":{\"personName\":\"oa-contact\",\"licenseType\":1,\"licenseNumber\":\"OA-C-1\"}}}";
        assertEquals(200, openApi(HttpMethod.POST, "/v1/ra-openapi/user/2", String.format(organ, "oa-organ"), sys, key).getStatus());
        long id = jdbc.queryForObject("SELECT id FROM base_user WHERE user_name = 'oa-organ'", Long.class);
        String uri = "/v1/ra-openapi/user/2/" + id;
        // Renaming via PUT must keep the licenseNumber, as the query below confirms.
        assertEquals(200, openApi(HttpMethod.PUT, uri, String.format(organ, "oa-organ2"), sys, key).getStatus());
        // A GET sends an empty body, so only the path is signed.
        JSONObject queried = json(openApi(HttpMethod.GET, uri, "", sys, key));
        assertEquals("oa-organ2", queried.getString("organName"));
        assertEquals("OA-ORG-1", queried.getString("licenseNumber"));
        // The last path segment sets the user's status to 1, read back from base_user.
        assertEquals(200, openApi(HttpMethod.PUT, "/v1/ra-openapi/user/status/2/" + id + "/1", "", sys, key).getStatus());
        assertEquals(1, (int) jdbc.queryForObject("SELECT status FROM base_user WHERE id = ?", Integer.class, id));
        // 另一实体（RA）的用户：无权限的接入实体跨实体查询被拒绝
        ok(signed(HttpMethod.POST, "/v1/user/person/save/one", "{\"personName\":\"ra-only\",\"sex\":1,\"licenseType\":1,"
                + "\"licenseNumber\":\"110101199003078888\",\"systemFlag\":\"RA\"}", operator), operator);
        long other = jdbc.queryForObject("SELECT id FROM base_user WHERE user_name = 'ra-only'", Long.class);
        // Querying another entity's user returns errMsg permission_denied.
        assertEquals("permission_denied", json(openApi(HttpMethod.GET, "/v1/ra-openapi/user/cross/1/" + other, "", sys, key))
                .getString("errMsg"));
    }

    @Test
    void customerSystemFindsItsOwnUserByCertSerialButNotAnotherSystemsUser() throws Exception {
        initialized();
        Object[] sys = customerWithCert("oasys04");
        PrivateKey key = (PrivateKey) sys[0];
        assertEquals(200, openApi(HttpMethod.POST, "/v1/ra-openapi/user/1", "{\"personUser\":{\"personName\":\"sn-user\","
                + "\"sex\":1,\"licenseType\":1,\"licenseNumber\":\"OA0004\"}}", sys, key).getStatus());
        ok(signed(HttpMethod.POST, "/v1/user/person/save/one", "{\"personName\":\"sn-ra-user\",\"sex\":1,\"licenseType\":1,"
                + "\"licenseNumber\":\"110101199003077777\",\"systemFlag\":\"RA\"}", operator), operator);
        // Both certificates are issued on the operator side; only the owning entity may look its
        // user up by serial.
        String own = issueByKeyStore("{\"userId\":" + jdbc.queryForObject("SELECT id FROM base_user WHERE user_name = 'sn-user'",
                Long.class) + ",\"tempNo\":\"T_USER\",\"certDn\":\"CN=sn-user,O=Test,C=CN\",\"signAlg\":\"SHA256withRSA\","
                + "\"privateKeyLength\":2048,\"certValidity\":365}", "issue", 1);
        String other = issueByKeyStore("{\"userId\":" + jdbc.queryForObject("SELECT id FROM base_user WHERE user_name = "
                + "'sn-ra-user'", Long.class) + ",\"tempNo\":\"T_USER\",\"certDn\":\"CN=sn-ra-user,O=Test,C=CN\","
                + "\"signAlg\":\"SHA256withRSA\",\"privateKeyLength\":2048,\"certValidity\":365}", "issue", 1);
        // certSn goes in the query string, which openApi leaves out of the signed bytes.
        assertEquals("sn-user", json(openApi(HttpMethod.GET, "/v1/ra-openapi/user?certSn=" + own, "", sys, key))
                .getString("personName"));
        assertEquals("permission_denied", json(openApi(HttpMethod.GET, "/v1/ra-openapi/user?certSn=" + other, "", sys, key))
                .getString("errMsg"));
    }

    private PKIMessage cmp(PKIMessage request) throws Exception {
        // The normal endpoint takes raw DER only, unlike the TBox endpoint.
        MockHttpServletResponse response = send(post("/v1/normal/cmp").contentType(MediaType.APPLICATION_OCTET_STREAM)
                .content(request.getEncoded()), null);
        assertEquals(200, response.getStatus(), body(response));
        return response.getContentAsByteArray().length == 0 ? null
                : PKIMessage.getInstance(Base64.decode(response.getContentAsByteArray()));
    }

    @Test
    void akRouteRegistersAUserAppliesForItAndRefusesAnUnknownMethod() throws Exception {
        initialized();
        String registered = ok(post("/v1/ra-openapi/ak").contentType(MediaType.APPLICATION_XML).content(ak("userRegister",
                "<username>ak-user</username><email>ak@test.cn</email>")), null);
        // An errorCode of 0X00000000 marks success in the AK reply.
        assertTrue(registered.contains("<errorCode>0X00000000</errorCode>"), registered);
        // (?s) lets the dots span newlines, so the userID digits are found anywhere in the reply.
        String userId = registered.replaceAll("(?s).*<userID>(\\d+)</userID>.*", "$1");
        // 申请按注册时返回的UserID（入库时已加密的证件号码）找到用户
        String applied = ok(post("/v1/ra-openapi/ak").contentType(MediaType.APPLICATION_XML).content(ak("certApply", "<userID>"
                + userId + "</userID><certValidLength>365</certValidLength><certDN>CN=ak-user,O=Test,C=CN</certDN>"
                + "<templateName>T_USER</templateName>")), null);
        // refNO must equal the base_user id of the registered user.
        assertTrue(applied.contains("<refNO>" + jdbc.queryForObject("SELECT id FROM base_user WHERE user_name = 'ak-user'",
                Long.class) + "</refNO>"), applied);
        // An unknown method name such as certDelete is refused with 400.
        assertEquals(400, send(post("/v1/ra-openapi/ak").contentType(MediaType.APPLICATION_XML).content(ak("certDelete", "")), null)
                .getStatus());
    }

    private static String ak(String method, String configuration) {
        // The transaction code is "T" plus nanoTime, so each call gets a unique one.
        return "<request><datagram><head><version>1.0</version><method>" + method + "</method><transactionCode>T"
                + System.nanoTime() + "</transactionCode></head><body><configuration>" + configuration
                + "</configuration></body></datagram></request>";
    }

    @Test
    void recoveryRecordsTheNewSignCertificateAndRevokesTheOldOne() throws Exception {
        initialized();
        ok(signed(HttpMethod.POST, "/v1/user/person/save/one", "{\"personName\":\"rec-user\",\"sex\":1,\"licenseType\":1,"
                + "\"licenseNumber\":\"110101199003079999\"}", operator), operator);
        long userId = jdbc.queryForObject("SELECT id FROM base_user WHERE user_name = 'rec-user'", Long.class);
        // Shared prefix of the two request bodies, using the T_DOUBLE template; the JSON is closed
        // by each caller.
        String cert = "{\"userId\":" + userId + ",\"tempNo\":\"T_DOUBLE\",\"certDn\":\"CN=rec-user,O=Test,C=CN\"";
        String oldSn = issueByKeyStore(cert + ",\"signAlg\":\"SHA256withRSA\",\"privateKeyLength\":2048,\"certValidity\":365}",
                "issue", 1);
        // Recovery is application type 4; it names the old serial and passes no key parameters.
        String newSn = issueByKeyStore(cert + ",\"signSn\":\"" + oldSn + "\"}", "recovery", 4);
        assertNotEquals(oldSn, newSn);
        // After recovery the old certificate is revoked (3) and the new one is in use (1).
        assertEquals(3, certStatus(oldSn));
        assertEquals(1, certStatus(newSn));
    }

    /**
     * 操作员申请、审核，以RA产生密钥（p12）方式签发，返回申请的证书状态中的签名证书序列号
     */
    private String issueByKeyStore(String json, String apply, int applyType) throws Exception {
        // The returned application number arrives quoted, so the quotes are stripped.
        String applyNo = ok(signed(HttpMethod.POST, "/v1/user/cert/apply/" + apply, json, operator), operator).replace("\"", "");
        ok(signed(HttpMethod.PUT, "/v1/user/cert/apply/check/" + applyNo, "{\"applyType\":" + applyType + ",\"pass\":true}",
                operator), operator);
        // The path is application type, then 1, then the application number, and the operator's
        // signature covers the GET.
        ok(signed(HttpMethod.GET, "/v1/user/cert/issue/keystore/" + applyType + "/1/" + applyNo, null, operator), operator);
        // The first entry of certSns is taken as the signing certificate's serial.
        return JSON.parseObject(ok(get("/v1/user/cert/status/" + applyNo), operator)).getJSONArray("certSns").getString(0);
    }
}
