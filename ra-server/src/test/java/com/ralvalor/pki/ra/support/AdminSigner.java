/*
 * Builds what an administrator sends: an RSA PKCS#7 over given data, and the exact bytes a signed
 * console request must cover. content flattens a request into one string of path, query values,
 * body values and timestamp, strips whitespace and URL-encodes it. In RealCaTest that output is
 * signed with SM2 instead of through pkcs7.
 */
package com.ralvalor.pki.ra.support;

import com.fasterxml.jackson.core.type.TypeReference;
import com.ralvalor.pki.core.utils.JsonMapper;

import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.security.PrivateKey;
import java.security.Signature;
import java.security.cert.X509Certificate;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import org.bouncycastle.asn1.ASN1Integer;
import org.bouncycastle.asn1.DERNull;
import org.bouncycastle.asn1.DEROctetString;
import org.bouncycastle.asn1.DERSet;
import org.bouncycastle.asn1.nist.NISTObjectIdentifiers;
import org.bouncycastle.asn1.pkcs.ContentInfo;
import org.bouncycastle.asn1.pkcs.IssuerAndSerialNumber;
import org.bouncycastle.asn1.pkcs.PKCSObjectIdentifiers;
import org.bouncycastle.asn1.pkcs.SignedData;
import org.bouncycastle.asn1.pkcs.SignerInfo;
import org.bouncycastle.asn1.x500.X500Name;
import org.bouncycastle.asn1.x509.AlgorithmIdentifier;
import org.bouncycastle.asn1.x509.Certificate;
import org.bouncycastle.util.encoders.Base64;

/**
 * 管理员端的签名：PKCS#7 签名（内含原文、无签名属性，签名算法标识为 rsaEncryption），以及 AuditSignAspect 校验的请求签名原文
 * （URI + 查询参数值 + 表单或JSON请求体各值（按键升序）+ 时间戳，去空白后URL编码）。
 */
public class AdminSigner {

    /**
     * Signs SHA256withRSA over data with no signed attributes, so the SignerInfo signature is over
     * the data itself.
     */
    public static String pkcs7(byte[] data, PrivateKey key, X509Certificate cert) throws Exception {
        Signature signature = Signature.getInstance("SHA256withRSA");
        signature.initSign(key);
        signature.update(data);
        AlgorithmIdentifier sha256 = new AlgorithmIdentifier(NISTObjectIdentifiers.id_sha256, DERNull.INSTANCE);
        // Signer is found by the certificate's issuer and serial; its digest is SHA-256 and its
        // algorithm is rsaEncryption.
        SignerInfo signerInfo = new SignerInfo(new ASN1Integer(1), new IssuerAndSerialNumber(
                X500Name.getInstance(cert.getIssuerX500Principal().getEncoded()), cert.getSerialNumber()), sha256, null,
                new AlgorithmIdentifier(PKCSObjectIdentifiers.rsaEncryption, DERNull.INSTANCE),
                new DEROctetString(signature.sign()), null);
        // Embeds both the data and the signer certificate, so a verifier needs nothing else.
        SignedData signedData = new SignedData(new ASN1Integer(1), new DERSet(sha256),
                new ContentInfo(PKCSObjectIdentifiers.data, new DEROctetString(data)),
                new DERSet(Certificate.getInstance(cert.getEncoded())), null, new DERSet(signerInfo));
        return Base64.toBase64String(new ContentInfo(PKCSObjectIdentifiers.signedData, signedData).getEncoded());
    }

    /**
     * 请求签名原文
     *
     * @param uri  请求路径，可带查询串
     * @param form multipart 表单参数，为空时取 json 请求体
     */
    public static byte[] content(String uri, Map<String, String> form, String json, String timestamp) throws Exception {
        StringBuilder content = new StringBuilder();
        // Only the path part is appended as it stands; query values are appended separately.
        int q = uri.indexOf('?');
        content.append(q < 0 ? uri : uri.substring(0, q));
        if (q >= 0) {
            // TreeMap orders the values by parameter name; a repeated name keeps the last value,
            // and a pair without '=' contributes an empty string.
            Map<String, String> query = new TreeMap<>();
            for (String pair : uri.substring(q + 1).split("&")) {
                String[] kv = pair.split("=", 2);
                // Example: /v1/ra/list?pageNo=1&pageSize=10&name=ra1 with timestamp 1700 yields
                // /v1/ra/listra11101700 before encoding.
                query.put(kv[0], kv.length < 2 ? "" : URLDecoder.decode(kv[1], "UTF-8"));
            }
            query.values().forEach(content::append);
        }
        if (form != null) {
            // Form values win over json; when form is given the JSON body is ignored.
            new TreeMap<>(form).values().forEach(content::append);
        } else if (json != null && !json.isEmpty()) {
            // Only top-level keys are ordered; nested objects are appended as their JSON text.
            Map<String, Object> body = JsonMapper.alwaysMapper().fromJson(json.getBytes(StandardCharsets.UTF_8),
                    new TypeReference<Map<String, Object>>() {
                    });
            List<String> keys = new ArrayList<>(body.keySet());
            Collections.sort(keys);
            for (String key : keys) {
                Object value = body.get(key);
                // Null values and empty strings add nothing; string values lose their surrounding
                // quotes, while numbers and booleans appear as written.
                if (value != null) {
                    String item = JsonMapper.alwaysMapper().toJson(value);
                    if (!item.isEmpty() && !"\"\"".equals(item)) {
                        content.append(item.startsWith("\"") ? item.substring(1, item.length() - 1) : item);
                    }
                }
            }
        }
        content.append(timestamp);
        // Removes spaces and CR/LF, both raw and as JSON escapes, and unescapes quotes left inside
        // nested JSON text.
        String text = content.toString().replace(" ", "").replace("\r", "").replace("\\r", "")
                .replace("\n", "").replace("\\n", "").replace("\\\"", "\"");
        // URL encoding turns '/' into %2F and similar, and the result is pure ASCII, so the
        // default charset cannot change the bytes.
        return URLEncoder.encode(text, "UTF-8").getBytes();
    }
}
