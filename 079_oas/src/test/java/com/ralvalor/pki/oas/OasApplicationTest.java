/*
 * Drives the register and token endpoints through MockMvc. Each test gets a new SM2 key pair and a
 * random client name, so registrations never collide with earlier runs or with other tests. The
 * tests check that registering publishes the public key in jwks.json and refuses a repeat. They
 * check that a token's payload and signature match the client's published key, and that each bad
 * token request gets its error code and HTTP status.
 */
package com.ralvalor.pki.oas;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.post;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.jsonPath;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.status;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.ralvalor.pki.gmssl.core.utils.GMSSLX509Utils;
import com.ralvalor.pki.gmssl.crypto.utils.GMSSLECKeyUtils;
import com.ralvalor.pki.gmssl.crypto.utils.GMSSLECSignUtils;
import com.ralvalor.pki.gmssl.x509.utils.bean.GMSSLSignatureAlgorithm;
import com.ralvalor.pki.oas.common.jwt.base64.Base64URL;
import com.ralvalor.pki.oas.controller.TestController;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.security.KeyPair;
import java.util.UUID;

import org.apache.commons.io.IOUtils;
import org.bouncycastle.jcajce.provider.asymmetric.ec.BCECPublicKey;
import org.bouncycastle.util.BigIntegers;
import org.bouncycastle.util.encoders.Hex;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.test.autoconfigure.web.servlet.AutoConfigureMockMvc;
import org.springframework.boot.test.context.SpringBootTest;
import org.springframework.http.MediaType;
import org.springframework.test.web.servlet.MockMvc;
import org.springframework.test.web.servlet.ResultActions;

/**
 * Client registration and token issue through HTTP, against the MariaDB database t_079_oas.
 */
@SpringBootTest(properties = "spring.datasource.url=jdbc:mysql://127.0.0.1:3306/t_079_oas?createDatabaseIfNotExist=true&useSSL=false&characterEncoding=utf8")
@AutoConfigureMockMvc
class OasApplicationTest {

    @Autowired
    private MockMvc mvc;

    private KeyPair clientKey;

    private String clientName;

    @BeforeEach
    void newClient() throws Exception {
        // A new key on the sm2p256v1 curve, used both for the registered public key and for
        // signing token requests.
        clientKey = GMSSLECKeyUtils.generateECKeyPair("sm2p256v1");
        clientName = "client-" + UUID.randomUUID();
    }

    private ResultActions register(String name) throws Exception {
        BCECPublicKey pub = (BCECPublicKey) clientKey.getPublic();
        // asUnsignedByteArray(32, ...) left-pads each coordinate to 32 bytes, so pub_key is always
        // 128 hex characters: x followed by y.
        String pubKey = Hex.toHexString(BigIntegers.asUnsignedByteArray(32, pub.getW().getAffineX()))
                + Hex.toHexString(BigIntegers.asUnsignedByteArray(32, pub.getW().getAffineY()));
        JSONObject req = new JSONObject();
        req.put("client_name", name);
        req.put("grant_types", "client_credentials");
        req.put("pub_key", pubKey);
        req.put("description", "test client");
        return mvc.perform(post("/api/v1/register").contentType(MediaType.APPLICATION_JSON).content(req.toJSONString()));
    }

    private ResultActions token(String clientId, String grantType, String signed) throws Exception {
        // Signs the given text, normally the client name, with the client's private key using
        // SM3withSM2. The signature is sent base64url-encoded, and getBytes uses the platform
        // default charset.
        byte[] sign = GMSSLECSignUtils.sign(clientKey.getPrivate(), signed.getBytes(), null,
                GMSSLSignatureAlgorithm.SM3_WITH_SM2.getSigAlgName());
        JSONObject req = new JSONObject();
        req.put("grant_type", grantType);
        req.put("scope", "APPLY");
        req.put("client_id", clientId);
        req.put("sign", Base64URL.encode(sign));
        return mvc.perform(post("/api/v1/token").contentType(MediaType.APPLICATION_JSON).content(req.toJSONString()));
    }

    private String registeredClientId() throws Exception {
        // Registration must return 200; the new client_id is read from the JSON body.
        String body = register(clientName).andExpect(status().isOk()).andReturn().getResponse().getContentAsString();
        return JSON.parseObject(body).getString("client_id");
    }

    @Test
    void registerOnceAndPublishTheKey() throws Exception {
        String clientId = registeredClientId();

        // jwks.json is read from the classpath after registering, so the service is expected to
        // have written the new key where the class loader finds it.
        String jwks = IOUtils.toString(getClass().getResourceAsStream("/static/jwks.json"), "UTF-8");
        assertTrue(jwks.contains(clientId));
        // The first published key must not carry the private member d.
        assertTrue(!JSON.parseObject(jwks).getJSONArray("keys").getJSONObject(0).containsKey("d"));

        // Registering the same name again must fail with 400 and client_is_registered.
        register(clientName).andExpect(status().isBadRequest())
                .andExpect(jsonPath("$.error").value("client_is_registered"));
    }

    @Test
    void tokenIsSignedWithTheClientsJwk() throws Exception {
        String clientId = registeredClientId();
        String body = token(clientId, "client_credentials", clientName).andExpect(status().isOk())
                .andExpect(jsonPath("$.expires_in").value(7200)).andReturn().getResponse().getContentAsString();
        // Splits the compact JWT into header, payload and signature segments.
        String[] jwt = JSON.parseObject(body).getString("access_token").split("\\.");

        JSONObject payload = JSON.parseObject(Base64URL.decodeToString(jwt[1]));
        assertEquals(clientName, payload.getString("aud"));
        // The cnf kid is the fixed prefix, then a dot, then the client id.
        assertEquals("http://127.0.0.1:8081." + clientId, payload.getJSONObject("cnf").getString("kid"));
        // exp and iat are compared in milliseconds, so the 7200-second lifetime appears as
        // 7,200,000.
        assertEquals(7200 * 1000L, payload.getLongValue("exp") - payload.getLongValue("iat"));

        // the public JWK published in jwks.json verifies the SM3withSM2 signature
        JSONObject jwk = null;
        // Picks the key whose kid equals the bare client id. If none matches, jwk stays null and
        // the verification below throws NullPointerException.
        for (Object key : JSON.parseObject(IOUtils.toString(getClass().getResourceAsStream("/static/jwks.json"), "UTF-8")).getJSONArray("keys")) {
            if (clientId.equals(((JSONObject) key).getString("kid"))) {
                jwk = (JSONObject) key;
            }
        }
        // Verifies SM3withSM2 over the text "header.payload" against the decoded third segment.
        // The key is the public point rebuilt from the published x and y.
        assertTrue(GMSSLECSignUtils.verify(
                GMSSLX509Utils.convertSM2PublicKey(Base64URL.decode(jwk.getString("x")), Base64URL.decode(jwk.getString("y"))),
                (jwt[0] + "." + jwt[1]).getBytes(), Base64URL.decode(jwt[2]), null,
                GMSSLSignatureAlgorithm.SM3_WITH_SM2.getSigAlgName()));
    }

    @Test
    void tokenRefusals() throws Exception {
        String clientId = registeredClientId();
        // A signature over text other than the client name is refused as invalid_client.
        token(clientId, "client_credentials", "not-the-client-name").andExpect(status().isBadRequest())
                .andExpect(jsonPath("$.error").value("invalid_client"));
        // Any grant type other than client_credentials is refused as unsupported_grant_type.
        token(clientId, "password", clientName).andExpect(status().isBadRequest())
                .andExpect(jsonPath("$.error").value("unsupported_grant_type"));
        // An unknown client id gets the same invalid_client error as a bad signature.
        token("no-such-client", "client_credentials", clientName).andExpect(status().isBadRequest())
                .andExpect(jsonPath("$.error").value("invalid_client"));
        // A body with only grant_type gets 401 and invalid_request, unlike the 400 refusals above.
        mvc.perform(post("/api/v1/token").contentType(MediaType.APPLICATION_JSON).content("{\"grant_type\":\"client_credentials\"}"))
                .andExpect(status().isUnauthorized()).andExpect(jsonPath("$.error").value("invalid_request"));
    }

    @Test
    void offlineJwtCheckRuns() throws Exception {
        // Captures standard output while TestController.main runs and restores it in finally, even
        // if main throws. The test passes only when the captured text ends with "true"; on failure
        // the text is the assertion message.
        PrintStream out = System.out;
        ByteArrayOutputStream printed = new ByteArrayOutputStream();
        System.setOut(new PrintStream(printed, true));
        try {
            TestController.main(new String[0]);
        } finally {
            System.setOut(out);
        }
        assertTrue(printed.toString().trim().endsWith("true"), printed.toString());
    }
}
