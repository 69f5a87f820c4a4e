/*
 * Drives the open API end to end through the SDK client against the running test server, and
 * separately checks, against a stub HTTP server, that the SDK reads a Base64-encoded answer as
 * JSON. The first test registers a third-party app for the loopback IP, then uses the SDK to
 * register a user, issue a certificate tied to that user's double code, query it and revoke it.
 * Each step feeds the next.
 */
package com.ralvalor.pki;

import com.alibaba.fastjson.JSON;
import com.ralvalor.pki.common.enums.AlgTypeEnum;
import com.ralvalor.pki.scms.SdkService;
import com.ralvalor.pki.scms.core.Result;
import com.ralvalor.pki.scms.request.IssueCertReq;
import com.ralvalor.pki.scms.request.QueryCertReq;
import com.ralvalor.pki.scms.request.RegisterUserReq;
import com.ralvalor.pki.scms.request.RevokeCertReq;
import com.ralvalor.pki.scms.response.IssueCertResp;
import com.ralvalor.pki.scms.response.QueryCertResp;
import com.ralvalor.pki.scms.response.RegisterUserResp;
import com.ralvalor.pki.service.util.CertUtil;
import com.sun.net.httpserver.HttpServer;

import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import org.bouncycastle.util.encoders.Base64;
import org.junit.jupiter.api.Test;
import org.springframework.http.HttpMethod;
import org.springframework.test.context.TestPropertySource;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

/**
 * 开放接口经 106 SDK 调用（其服务路径为 /scms-server，经HTTP、按登记的第三方应用IP认证）
 */
@TestPropertySource(properties = "server.servlet.context-path=/scms-server")
class ScmsSdkTest extends CamsTestBase {

    @Test
    void openApiIsDrivenByScmsSdk() throws Exception {
        // Registered first so the SDK's loopback requests match a registered app IP.
        send(login(), HttpMethod.POST, "/v1/thirdApp/info", JSON.parseObject("{\"name\":\"local-scms\",\"ip\":\"127.0.0.1\"}"));
        grantLicense();
        // Points the SDK at this test server's port; the chain file path is a fresh, empty temp
        // file.
        SdkService sdk = new SdkService("127.0.0.1", String.valueOf(port),
                Files.createTempFile("chain", ".p7b").toString());

        RegisterUserReq user = new RegisterUserReq();
        user.setUserType(1);
        user.setUsername("赵六");
        user.setIdentityNo("440101199001011234");
        Result registered = sdk.registerUser(user);
        IssueCertReq issue = new IssueCertReq();
        issue.setTemplateName("person_rsa");
        issue.setCardType(1);
        issue.setCardNo("ZL-1");
        issue.setUserType(1);
        // The double code from the registration answer ties the issued certificate to the user
        // just registered.
        issue.setDoubleCode(((RegisterUserResp) registered.getInfo()).getDoubleCode());
        issue.setP10(p10("zl", CertUtil.generateKeyPair(AlgTypeEnum.SM2.alg, null)));
        Result issued = sdk.issueCert(issue);
        assertTrue(issued.isSuccess(), String.valueOf(issued));
        QueryCertReq query = new QueryCertReq();
        query.setCardType("1");
        query.setCardNo("ZL-1");
        // The query finds the certificate by the same card type and number used at issue, and the
        // signing certificate it returns must match the one issued.
        assertEquals(((IssueCertResp) issued.getInfo()).getSignCert(),
                ((QueryCertResp) sdk.queryCert(query).getInfo()).getSignCert());
        RevokeCertReq revoke = new RevokeCertReq();
        revoke.setCardType("1");
        revoke.setCardNo("ZL-1");
        revoke.setReason(1);
        assertTrue(sdk.revokeCert(revoke).isSuccess());
        // After revocation the same query must report status 3.
        assertEquals(3, ((QueryCertResp) sdk.queryCert(query).getInfo()).getStatus());
    }

    @Test
    void base64AnswerIsReadAsJson() throws Exception {
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            // The stub answers with the Base64 text of the JSON rather than the JSON itself, and
            // it ignores the request.
            byte[] body = Base64.encode("{\"doubleCode\":\"1#ab\"}".getBytes(StandardCharsets.UTF_8));
            exchange.sendResponseHeaders(200, body.length);
            exchange.getResponseBody().write(body);
            exchange.close();
        });
        server.start();
        try {
            SdkService sdk = new SdkService("127.0.0.1", String.valueOf(server.getAddress().getPort()),
                    Files.createTempFile("chain", ".p7b").toString());
            // An empty request is enough because the stub's answer does not depend on it.
            assertEquals("1#ab", ((RegisterUserResp) sdk.registerUser(new RegisterUserReq()).getInfo()).getDoubleCode());
        } finally {
            server.stop(0);
        }
    }
}
