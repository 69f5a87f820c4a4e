/*
 * Builds a compact signed token. The header and payload JSON are each Base64URL-encoded and joined
 * with a dot, that text is signed with the private key using SM3-with-SM2, and the Base64URL
 * signature is appended after another dot. Header and Payload are inner classes, so they are
 * created through a JwtGenerator instance and then passed back with buildHeader and buildPayload.
 * buildPrivateKey must also be called before generatorJwtES256.
 */
package com.ralvalor.pki.oas.common.jwt;

import com.alibaba.fastjson.JSONObject;
import com.ralvalor.pki.gmssl.crypto.utils.GMSSLECSignUtils;
import com.ralvalor.pki.gmssl.x509.utils.bean.GMSSLSignatureAlgorithm;
import com.ralvalor.pki.oas.common.jwt.base64.Base64URL;

import java.security.PrivateKey;

public class JwtGenerator {

    private PrivateKey privateKey;

    private JwtGenerator.Header header;

    private JwtGenerator.Payload payload;

    public JwtGenerator buildHeader(Header header) {
        this.header = header;
        return this;
    }

    public JwtGenerator buildPayload(Payload payload) {
        this.payload = payload;
        return this;
    }

    public JwtGenerator buildPrivateKey(PrivateKey privateKey) {
        this.privateKey = privateKey;
        return this;
    }

    /**
     * All three build calls must come first, since an unset header or payload throws
     * NullPointerException. Any exception from signing propagates to the caller.
     */
    public String generatorJwtES256() throws Exception {
        //拼接 Header、Payload，获取 前缀
        String signPlain = header.toBase64UrlStr() + "." + payload.toBase64UrlStr();
        //签名数据
        byte[] sign = GMSSLECSignUtils.sign(privateKey, signPlain.getBytes(), null, GMSSLSignatureAlgorithm.SM3_WITH_SM2.getSigAlgName());

        return signPlain + "." + Base64URL.encode(sign);
    }

    public class Header {

        private String alg;

        private String typ;

        public Header(final String alg, final String typ) {
            this.alg = alg;
            this.typ = typ;
        }

        public String toJsonString() {
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("alg", alg);
            jsonObject.put("typ", typ);
            return jsonObject.toJSONString();
        }

        public String toBase64UrlStr() {
            return Base64URL.encode(toJsonString());
        }
    }

    public class Payload {

        private String iss;
        private String aud;
        private Long exp;
        private Long iat;
        private JSONObject cnf;

        /**
         * The cnf kid is prefixed with the issuer, so iss "oas" and kid "k1" give "oas.k1".
         */
        public Payload(final String iss, final String aud, final Long exp, final Long iat, String kid) {
            this.iss = iss;
            this.aud = aud;
            this.exp = exp;
            this.iat = iat;
            this.cnf = new JSONObject();
            this.cnf.put("kid", iss + "." + kid);
        }

        public String toJsonString() {
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("iss", iss);
            jsonObject.put("aud", aud);
            jsonObject.put("exp", exp);
            jsonObject.put("iat", iat);
            jsonObject.put("cnf", cnf);

            return jsonObject.toJSONString();
        }

        public String toBase64UrlStr() {
            return Base64URL.encode(toJsonString());
        }
    }
}
