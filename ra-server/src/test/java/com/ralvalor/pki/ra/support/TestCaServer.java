package com.ralvalor.pki.ra.support;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.math.BigInteger;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.security.KeyFactory;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.PublicKey;
import java.security.SecureRandom;
import java.security.Signature;
import java.security.cert.X509Certificate;
import java.security.spec.X509EncodedKeySpec;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import javax.crypto.Cipher;
import javax.crypto.KeyGenerator;
import javax.crypto.SecretKey;
import javax.crypto.spec.IvParameterSpec;

import org.bouncycastle.asn1.ASN1EncodableVector;
import org.bouncycastle.asn1.ASN1Integer;
import org.bouncycastle.asn1.DERBitString;
import org.bouncycastle.asn1.DEROctetString;
import org.bouncycastle.asn1.DERSequence;
import org.bouncycastle.asn1.DERSet;
import org.bouncycastle.asn1.DERTaggedObject;
import org.bouncycastle.asn1.cmp.CMPCertificate;
import org.bouncycastle.asn1.cmp.CertOrEncCert;
import org.bouncycastle.asn1.cmp.CertRepMessage;
import org.bouncycastle.asn1.cmp.CertResponse;
import org.bouncycastle.asn1.cmp.CertifiedKeyPair;
import org.bouncycastle.asn1.cmp.PKIBody;
import org.bouncycastle.asn1.cmp.PKIHeader;
import org.bouncycastle.asn1.cmp.PKIHeaderBuilder;
import org.bouncycastle.asn1.cmp.PKIMessage;
import org.bouncycastle.asn1.cmp.PKIStatus;
import org.bouncycastle.asn1.cmp.PKIStatusInfo;
import org.bouncycastle.asn1.cmp.RevDetails;
import org.bouncycastle.asn1.cmp.RevRepContent;
import org.bouncycastle.asn1.cmp.RevRepContentBuilder;
import org.bouncycastle.asn1.cmp.RevReqContent;
import org.bouncycastle.asn1.cms.EncryptedContentInfo;
import org.bouncycastle.asn1.cms.IssuerAndSerialNumber;
import org.bouncycastle.asn1.cms.KeyTransRecipientInfo;
import org.bouncycastle.asn1.cms.RecipientIdentifier;
import org.bouncycastle.asn1.cms.RecipientInfo;
import org.bouncycastle.asn1.crmf.CertReqMessages;
import org.bouncycastle.asn1.crmf.CertReqMsg;
import org.bouncycastle.asn1.crmf.CertTemplate;
import org.bouncycastle.asn1.crmf.EncryptedValue;
import org.bouncycastle.asn1.nist.NISTObjectIdentifiers;
import org.bouncycastle.asn1.pkcs.PKCSObjectIdentifiers;
import org.bouncycastle.asn1.x500.X500Name;
import org.bouncycastle.asn1.x509.AlgorithmIdentifier;
import org.bouncycastle.asn1.x509.BasicConstraints;
import org.bouncycastle.asn1.x509.Certificate;
import org.bouncycastle.asn1.x509.Extension;
import org.bouncycastle.asn1.x509.KeyUsage;
import org.bouncycastle.cert.X509CertificateHolder;
import org.bouncycastle.cert.jcajce.JcaCertStore;
import org.bouncycastle.cert.jcajce.JcaX509CertificateConverter;
import org.bouncycastle.cert.jcajce.JcaX509ExtensionUtils;
import org.bouncycastle.cert.jcajce.JcaX509v3CertificateBuilder;
import org.bouncycastle.cms.CMSProcessableByteArray;
import org.bouncycastle.cms.CMSSignedDataGenerator;
import org.bouncycastle.operator.jcajce.JcaContentSignerBuilder;
import org.bouncycastle.pkcs.PKCS10CertificationRequest;
import org.bouncycastle.util.encoders.Base64;

/**
 * 测试用的CA：以CA的方式应答RA的 CMP（/v1/cmp：GET取随机数，POST收RA签名的PKIMessage，应答CA签名的PKIMessage）
 * 和开放接口（/v1/api/**）。密钥为RSA，根证书同时作CA服务证书。RA 与真实 CA 的往返见 RealCaTest。
 */
public class TestCaServer {

    /**
     * Issuer of every certificate; a subject equal to it is what issue() treats as the root.
     */
    public static final String CA_DN = "CN=Test CA,O=Test,C=CN";
    public static final String BASE_DN = "O=Test,C=CN";

    /**
     * Signs every certificate, the root included, and every CMP reply.
     */
    public final KeyPair caKeys;
    /**
     * Self-signed and valid for 3650 days; also sent as the extra certificate in CMP replies and
     * as the last certificate of every p7b.
     */
    public final X509Certificate caCert;
    /** 同步给RA的模板（SynTempInfo的字段） */
    public final List<Map<String, Object>> templates = new ArrayList<>();
    /** 双证模板编号 */
    public final List<String> doubleTemplates = new ArrayList<>();
    /** 已签发证书：序列号（小写16进制）→ 状态（1正常、3撤销、6冻结） */
    public final Map<String, Integer> status = new ConcurrentHashMap<>();
    /**
     * Same keys as status; holds every certificate issued, the root and encryption certificates
     * included.
     */
    public final Map<String, X509Certificate> certs = new ConcurrentHashMap<>();
    /** RA管理员：签名证书序列号 → {adminType, signCertStatus, signCertData, encCertData} */
    public final Map<String, Map<String, Object>> admins = new ConcurrentHashMap<>();
    /** 收到的CMP消息类型 */
    public final List<Integer> cmpTypes = new ArrayList<>();
    /**
     * One nonce per transaction id, filled by the CMP GET and read when the POST reply is built;
     * entries are only ever added.
     */
    private final Map<String, byte[]> nonces = new ConcurrentHashMap<>();
    /**
     * CA-generated encryption key pairs, keyed by the lowercase hex serial of the signing
     * certificate issued with them, so a key recovery can hand back the same pair.
     */
    private final Map<String, KeyPair> encKeys = new ConcurrentHashMap<>();
    private final HttpServer server;

    public TestCaServer(int port) throws Exception {
        // The keys must exist before issue(), which signs with caKeys even for the root itself.
        this.caKeys = rsa();
        // The subject equals CA_DN, so issue() builds a CA certificate signed by its own key.
        this.caCert = issue(CA_DN, caKeys.getPublic(), 3650);
        // Backlog 0 means the system default; port 0 gets a free port.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        // A single context for every path; handle() dispatches on the path itself.
        server.createContext("/", this::handle);
        // With no executor set, requests are handled on the thread that start() creates.
        server.start();
        // Only T_DOUBLE is listed in doubleTemplates, which is what the CMP issue path checks;
        // certPatterm is only passed on in the template data.
        addTemplate("T_USER", "用户单证模板", 1, 1);
        addTemplate("T_DOUBLE", "用户双证模板", 1, 2);
        addTemplate("T_SYS", "系统证书模板", 2, 1);
        doubleTemplates.add("T_DOUBLE");
    }

    public int port() {
        return server.getAddress().getPort();
    }

    /**
     * Delay 0 closes the server at once, without waiting for open exchanges.
     */
    public void stop() {
        server.stop(0);
    }

    /**
     * Ids follow insertion order starting at 1, so T_USER gets 1, T_DOUBLE 2 and T_SYS 3.
     */
    private void addTemplate(String code, String name, int type, int certPatterm) {
        Map<String, Object> t = new LinkedHashMap<>();
        t.put("id", (long) templates.size() + 1);
        t.put("code", code);
        t.put("name", name);
        t.put("type", type);
        t.put("signAlg", "SHA256withRSA");
        t.put("status", 2);
        t.put("bound", 1);
        t.put("keySize", 2048);
        t.put("keyAlg", "RSA");
        t.put("maxValidity", 3650);
        t.put("certPatterm", certPatterm);
        t.put("baseDn", BASE_DN);
        t.put("userCA", "Test CA");
        t.put("caId", 1L);
        t.put("temParas", "[]");
        templates.add(t);
    }

    /**
     * Returns a fresh 2048-bit pair on each call, with checked exceptions rethrown as
     * IllegalStateException.
     */
    public static KeyPair rsa() {
        try {
            KeyPairGenerator generator = KeyPairGenerator.getInstance("RSA");
            generator.initialize(2048);
            return generator.generateKeyPair();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    public X509Certificate issue(String dn, PublicKey publicKey, int days) {
        try {
            // Only the exact CA_DN string gives a CA certificate; any other subject gets an
            // end-entity certificate.
            boolean root = CA_DN.equals(dn);
            JcaX509ExtensionUtils utils = new JcaX509ExtensionUtils();
            // The serial is a random 63-bit value plus one, so it lies between 1 and 2^63 and is
            // never zero. Validity starts one minute in the past, and days is widened to long
            // before multiplying, so 3650 days does not overflow.
            JcaX509v3CertificateBuilder builder = new JcaX509v3CertificateBuilder(
                    new X500Name(CA_DN), new BigInteger(63, new SecureRandom()).add(BigInteger.ONE),
                    new Date(System.currentTimeMillis() - 60000L), new Date(System.currentTimeMillis() + days * 86400000L),
                    new X500Name(dn), publicKey);
            // The authority key id always comes from the CA key, so for the root it equals the
            // root's own subject key id.
            builder.addExtension(Extension.authorityKeyIdentifier, false, utils.createAuthorityKeyIdentifier(caKeys.getPublic()));
            builder.addExtension(Extension.subjectKeyIdentifier, false, utils.createSubjectKeyIdentifier(publicKey));
            builder.addExtension(Extension.basicConstraints, true, new BasicConstraints(root));
            // The root may sign certificates and CRLs; every other certificate, signing or
            // encryption alike, gets signature plus key and data encipherment.
            builder.addExtension(Extension.keyUsage, true, new KeyUsage(root ? KeyUsage.keyCertSign | KeyUsage.cRLSign
                    : KeyUsage.digitalSignature | KeyUsage.keyEncipherment | KeyUsage.dataEncipherment));
            X509Certificate cert = new JcaX509CertificateConverter().getCertificate(builder.build(
                    new JcaContentSignerBuilder("SHA256withRSA").build(caKeys.getPrivate())));
            String sn = cert.getSerialNumber().toString(16);
            // Records each certificate with status 1, normal, under its lowercase hex serial.
            if (certs != null) {
                certs.put(sn, cert);
                status.put(sn, 1);
            }
            return cert;
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * DER encoding as Base64 text; a null certificate ends in IllegalStateException.
     */
    public static String b64(X509Certificate cert) {
        try {
            return Base64.toBase64String(cert.getEncoded());
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * p7b证书链（DER），依次为给定证书和CA根证书
     */
    public byte[] p7b(X509Certificate... first) throws Exception {
        // Certificates-only SignedData over empty content with no signer, ordered as the given
        // certificates then the root; called with no arguments it holds just the root.
        List<X509Certificate> chain = new ArrayList<>(Arrays.asList(first));
        chain.add(caCert);
        CMSSignedDataGenerator generator = new CMSSignedDataGenerator();
        generator.addCertificates(new JcaCertStore(chain));
        return generator.generate(new CMSProcessableByteArray(new byte[0])).getEncoded();
    }

    /**
     * CA证书链文件（p7b，Base64文本），初始化时上传给RA
     */
    public byte[] caChainP7b() throws Exception {
        // Returns the Base64 text of the DER as bytes, in the form the RA's init upload receives.
        return Base64.encode(p7b());
    }

    /**
     * 签发RA服务器证书：签名证书取自P10，加密证书取自加密公钥并封入以该公钥加密的数字信封（Base64）
     *
     * @return {p7b(签名证书+CA，Base64文本), 加密证书信封}
     */
    public Object[] issueRaServerCerts(String p10B64, String encPubKeyB64) throws Exception {
        // Both certificates take the subject of the request, so the signing and encryption
        // certificates share a DN.
        PKCS10CertificationRequest p10 = new PKCS10CertificationRequest(Base64.decode(p10B64));
        X509Certificate sign = issue(p10.getSubject().toString(), publicKey(p10.getSubjectPublicKeyInfo().getEncoded()), 3650);
        PublicKey encKey = publicKey(Base64.decode(encPubKeyB64));
        X509Certificate enc = issue(p10.getSubject().toString(), encKey, 3650);
        // The envelope carries the encryption certificate itself, encrypted to the same public key
        // it certifies.
        return new Object[]{Base64.encode(p7b(sign)), envelope(enc.getEncoded(), encKey)};
    }

    /**
     * 新的RA管理员（adminType 1 业务管理员、2 审计员），返回其签名密钥对，证书在 {@link #adminCert}
     */
    public KeyPair newAdmin(int adminType, String dn) {
        // Returns the signing pair; the encryption certificate is for a second pair whose private
        // key is not kept.
        KeyPair keys = rsa();
        X509Certificate sign = issue(dn, keys.getPublic(), 365);
        X509Certificate enc = issue(dn, rsa().getPublic(), 365);
        Map<String, Object> admin = new LinkedHashMap<>();
        admin.put("adminType", adminType);
        admin.put("signCertStatus", 1);
        admin.put("signCertData", b64(sign));
        admin.put("encCertData", b64(enc));
        admin.put("cert", sign);
        // Keyed by lowercase hex serial, matching Admin.sn() on the test side.
        admins.put(sign.getSerialNumber().toString(16), admin);
        return keys;
    }

    /**
     * 经CMP签发的管理员证书（RA业务操作员）登记为 adminType 3，供 /v1/api/ra/login 认证
     */
    private void registerAdmin(X509Certificate sign, X509Certificate enc, JSONObject freeText) {
        // Same record shape as newAdmin but with adminType 3; called only from the CMP issue path
        // for manager requests.
        Map<String, Object> admin = new LinkedHashMap<>();
        admin.put("adminType", 3);
        admin.put("signCertStatus", 1);
        admin.put("signCertData", b64(sign));
        admin.put("encCertData", b64(enc));
        admin.put("cert", sign);
        admins.put(sign.getSerialNumber().toString(16), admin);
    }

    /**
     * Linear scan by public key equality; returns null when the key was made by neither newAdmin
     * nor registerAdmin.
     */
    public X509Certificate adminCert(KeyPair keys) {
        for (Map<String, Object> admin : admins.values()) {
            X509Certificate cert = (X509Certificate) admin.get("cert");
            if (cert.getPublicKey().equals(keys.getPublic())) {
                return cert;
            }
        }
        return null;
    }

    /**
     * Expects the DER SubjectPublicKeyInfo of an RSA key.
     */
    private static PublicKey publicKey(byte[] encoded) throws Exception {
        return KeyFactory.getInstance("RSA").generatePublic(new X509EncodedKeySpec(encoded));
    }

    /**
     * 数字信封（版本、收方信息、AES-128-CBC加密内容），收方以RSA公钥加密对称密钥，返回Base64
     */
    private String envelope(byte[] content, PublicKey recipient) throws Exception {
        // Builds SEQUENCE { version 0, SET { one recipient info }, encrypted content } in
        // EnvelopedData field order.
        Object[] parts = envelopeParts(content, recipient);
        ASN1EncodableVector v = new ASN1EncodableVector();
        v.add(new ASN1Integer(0));
        v.add(new DERSet(new RecipientInfo((KeyTransRecipientInfo) parts[0])));
        v.add((EncryptedContentInfo) parts[1]);
        return Base64.toBase64String(new DERSequence(v).getEncoded());
    }

    /**
     * Returns {KeyTransRecipientInfo, EncryptedContentInfo}, with a fresh AES-128 key and IV on
     * each call.
     */
    private Object[] envelopeParts(byte[] content, PublicKey recipient) throws Exception {
        KeyGenerator generator = KeyGenerator.getInstance("AES");
        generator.init(128);
        SecretKey key = generator.generateKey();
        // Sixteen bytes match the AES block size that CBC needs; the IV is stored as the algorithm
        // parameter so the receiver can decrypt.
        byte[] iv = new byte[16];
        new SecureRandom().nextBytes(iv);
        Cipher aes = Cipher.getInstance("AES/CBC/PKCS5Padding");
        aes.init(Cipher.ENCRYPT_MODE, key, new IvParameterSpec(iv));
        Cipher rsa = Cipher.getInstance("RSA/ECB/PKCS1Padding");
        // PKCS#1 v1.5 RSA wraps only the 16-byte AES key, well within what a 2048-bit key can
        // encrypt.
        rsa.init(Cipher.ENCRYPT_MODE, recipient);
        // The recipient identifier is built from the root certificate's issuer and serial.
        KeyTransRecipientInfo info = new KeyTransRecipientInfo(new RecipientIdentifier(new IssuerAndSerialNumber(
                new X500Name(CA_DN), caCert.getSerialNumber())), new AlgorithmIdentifier(PKCSObjectIdentifiers.rsaEncryption),
                new DEROctetString(rsa.doFinal(key.getEncoded())));
        EncryptedContentInfo contentInfo = new EncryptedContentInfo(PKCSObjectIdentifiers.data,
                new AlgorithmIdentifier(NISTObjectIdentifiers.id_aes128_CBC, new DEROctetString(iv)),
                new DEROctetString(aes.doFinal(content)));
        return new Object[]{info, contentInfo};
    }

    /**
     * CRMF EncryptedValue：content 以 recipient 公钥封装
     */
    private EncryptedValue encryptedValue(byte[] content, PublicKey recipient) throws Exception {
        // Moves the envelope pieces into the CRMF fields: the symmetric algorithm, the wrapped key
        // and the ciphertext, with no intended algorithm and no value hint.
        Object[] parts = envelopeParts(content, recipient);
        KeyTransRecipientInfo info = (KeyTransRecipientInfo) parts[0];
        EncryptedContentInfo contentInfo = (EncryptedContentInfo) parts[1];
        return new EncryptedValue(null, contentInfo.getContentEncryptionAlgorithm(),
                new DERBitString(info.getEncryptedKey().getOctets()), info.getKeyEncryptionAlgorithm(), null,
                new DERBitString(contentInfo.getEncryptedContent().getOctets()));
    }

    // ---------------------------------------------------------------- HTTP

    private void handle(HttpExchange exchange) {
        // Any exception in the first block, such as a malformed body or an unknown serial, turns
        // into a 400 reply with a fixed error JSON.
        byte[] out;
        int code = 200;
        try {
            String path = exchange.getRequestURI().getPath();
            // The body is read for every request, GET included.
            byte[] body = read(exchange.getRequestBody());
            if ("/v1/cmp".equals(path)) {
                if ("GET".equals(exchange.getRequestMethod())) {
                    byte[] nonce = new byte[16];
                    new SecureRandom().nextBytes(nonce);
                    // The query must be exactly "transId=<id>"; the text after the prefix keys the
                    // nonce, e.g. "transId=T1" stores it under "T1".
                    nonces.put(exchange.getRequestURI().getQuery().substring("transId=".length()), nonce);
                    out = Base64.encode(nonce);
                } else {
                    PKIMessage reply = cmp(PKIMessage.getInstance(body));
                    // CMP replies are Base64 of the DER; a message type that cmp() does not handle
                    // gives an empty body.
                    out = reply == null ? new byte[0] : Base64.encode(reply.getEncoded());
                }
            } else {
                Object info = api(path, body);
                // A null from api gives an empty body, as for the interface test path.
                out = info == null ? new byte[0] : JSON.toJSONString(info).getBytes(StandardCharsets.UTF_8);
            }
        } catch (Exception e) {
            e.printStackTrace();
            code = 400;
            out = "{\"errCode\":10002,\"errMsg\":\"illegal_request_parameter\"}".getBytes(StandardCharsets.UTF_8);
        }
        try {
            exchange.getResponseHeaders().add("Content-Type", "application/json;charset=UTF-8");
            // Length -1 tells HttpServer that no body follows; otherwise the exact byte count is
            // declared.
            exchange.sendResponseHeaders(code, out.length == 0 ? -1 : out.length);
            try (OutputStream os = exchange.getResponseBody()) {
                os.write(out);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private static byte[] read(InputStream in) throws Exception {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[4096];
        int n;
        while ((n = in.read(buf)) != -1) {
            out.write(buf, 0, n);
        }
        return out.toByteArray();
    }

    private Object api(String path, byte[] body) {
        // The last path segment serves as the serial or template code in the branches below.
        String last = path.substring(path.lastIndexOf('/') + 1);
        Map<String, Object> map = new LinkedHashMap<>();
        if (path.equals("/v1/api/interface/test")) {
            return null;
        } else if (path.equals("/v1/api/ra/baseDn")) {
            map.put("baseDn", BASE_DN);
        } else if (path.equals("/v1/api/ra/login")) {
            // The body must be JSON with an sn in lowercase hex to match the keys of admins.
            String sn = JSON.parseObject(new String(body, StandardCharsets.UTF_8)).getString("sn");
            Map<String, Object> admin = admins.get(sn);
            if (admin != null) {
                // Copies the admin record without its certificate object and replaces
                // signCertStatus with the current status, so a revoked or frozen operator shows
                // up; an unknown sn returns an empty object.
                map.putAll(admin);
                map.remove("cert");
                map.put("signCertStatus", status.get(sn));
            }
        } else if (path.startsWith("/v1/api/cert/status/")) {
            // Unknown serials read as 3, revoked.
            map.put("status", status.getOrDefault(last.toLowerCase(), 3));
        } else if (path.startsWith("/v1/api/cert/download/")) {
            // An unknown serial leaves cert null, and b64 then throws, giving the 400 reply.
            X509Certificate cert = certs.get(last.toLowerCase());
            map.put("signCert", b64(cert));
            map.put("signCertP7b", p7bB64(cert));
            map.put("userCACert", b64(caCert));
        } else if (path.startsWith("/v1/api/cert/detail/")) {
            // CA 的证书详情（CertContentInfoUtil 的字段名）：公钥为 SubjectPublicKeyInfo 的 DER 十六进制，状态 1 正常 3 撤销
            X509Certificate cert = certs.get(last.toLowerCase());
            map.put("version", "V3");
            map.put("sn", last);
            map.put("sigAlgName", cert.getSigAlgName());
            map.put("issuer", CA_DN);
            map.put("subject", cert.getSubjectX500Principal().getName());
            map.put("notbefore", cert.getNotBefore().getTime());
            map.put("notafter", cert.getNotAfter().getTime());
            map.put("subjectPublicKeyInfo", org.bouncycastle.util.encoders.Hex.toHexString(cert.getPublicKey().getEncoded()));
            map.put("extendsInfo", new LinkedHashMap<String, Object>());
            Integer state = status.get(last.toLowerCase());
            // Unlike the status path, an unknown serial defaults to 1 here.
            map.put("status", state == null ? 1 : state);
            map.put("type", 2);
        } else if (path.equals("/v1/api/template/list")) {
            return templates;
        } else if (path.startsWith("/v1/api/template/detail/")) {
            // With no matching code the loop falls through to return the empty map.
            for (Map<String, Object> t : templates) {
                if (last.equals(t.get("code"))) {
                    return t;
                }
            }
        } else if (path.equals("/v1/api/template/manage")) {
            map.put("code", "T_MANAGE");
            map.put("signAlgStr", "SHA256withRSA");
            map.put("keySize", 2048);
            map.put("maxValidity", 3650);
            map.put("keyAlg", 1);
        } else if (path.equals("/v1/api/userCA/list")) {
            Map<String, Object> ca = new LinkedHashMap<>();
            ca.put("caId", 1L);
            ca.put("caName", "Test CA");
            return Arrays.asList(ca);
        } else if (path.startsWith("/v1/api/userCAFileTime/")) {
            // The root's expiry in epoch milliseconds, serialized as a bare JSON number.
            return caCert.getNotAfter().getTime();
        }
        return map;
    }

    private String p7bB64(X509Certificate cert) {
        try {
            return Base64.toBase64String(p7b(cert));
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * 签发（ir/cr）、更新（kur）、撤销/冻结/解冻（rr）、密钥恢复（krr），确认和错误消息无应答体
     */
    private PKIMessage cmp(PKIMessage request) throws Exception {
        // Issue, revocation and key recovery requests get a reply signed by the CA; every other
        // message type returns null.
        PKIHeader header = request.getHeader();
        int type = request.getBody().getType();
        // Locked because cmpTypes is a plain ArrayList that tests read.
        synchronized (cmpTypes) {
            cmpTypes.add(type);
        }
        // Only the first free-text string is read, and it must be JSON; its fields steer the
        // branches below.
        JSONObject freeText = JSON.parseObject(header.getFreeText().getStringAt(0).getString());
        PKIBody body;
        switch (type) {
            case PKIBody.TYPE_INIT_REQ:
            case PKIBody.TYPE_CERT_REQ:
            case PKIBody.TYPE_KEY_UPDATE_REQ: {
                JSONObject tempInfo = freeText.getJSONObject("tempInfo");
                // applyUserType 2 marks a manager request, whose second message carries the
                // encryption public key.
                boolean manager = freeText.getIntValue("applyUserType") == 2;
                boolean doubleCert = tempInfo != null && doubleTemplates.contains(tempInfo.getString("tempNo"));
                CertReqMsg[] msgs = CertReqMessages.getInstance(request.getBody().getContent()).toCertReqMsgArray();
                List<CertResponse> responses = new ArrayList<>();
                CertTemplate first = msgs[0].getCertReq().getCertTemplate();
                // When the first template has no public key, the key of the earlier certificate
                // named by signSn in the free text is reused.
                PublicKey signKey = first.getPublicKey() != null ? publicKey(first.getPublicKey().getEncoded())
                        : certs.get(freeText.getString("signSn").toLowerCase()).getPublicKey();
                // The signing certificate is valid for 365 days whatever the request asks; only
                // msgs[0] and, for managers, msgs[1] are read.
                X509Certificate sign = issue(first.getSubject().toString(), signKey, 365);
                responses.add(new CertResponse(msgs[0].getCertReq().getCertReqId(), new PKIStatusInfo(PKIStatus.granted),
                        new CertifiedKeyPair(new CertOrEncCert(new CMPCertificate(Certificate.getInstance(sign.getEncoded())))), null));
                // For managers, the encryption certificate is encrypted to the key it certifies,
                // and the pair is registered as adminType 3.
                if (manager && msgs.length > 1) {
                    // 管理员加密证书以其加密公钥封装
                    PublicKey encKey = publicKey(msgs[1].getCertReq().getCertTemplate().getPublicKey().getEncoded());
                    X509Certificate enc = issue(first.getSubject().toString(), encKey, 365);
                    responses.add(new CertResponse(msgs[1].getCertReq().getCertReqId(), new PKIStatusInfo(PKIStatus.granted),
                            new CertifiedKeyPair(new CertOrEncCert(encryptedValue(enc.getEncoded(), encKey))), null));
                    registerAdmin(sign, enc, freeText);
                } else if (!manager && doubleCert) {
                    responses.add(encResponse(first.getSubject().toString(), sign, signKey, null));
                }
                CertRepMessage rep = new CertRepMessage(null, responses.toArray(new CertResponse[0]));
                // The reply type mirrors the request: kur gives kup, ir gives ip, and cr gives cp.
                body = new PKIBody(type == PKIBody.TYPE_KEY_UPDATE_REQ ? PKIBody.TYPE_KEY_UPDATE_REP
                        : type == PKIBody.TYPE_INIT_REQ ? PKIBody.TYPE_INIT_REP : PKIBody.TYPE_CERT_REP, rep);
                break;
            }
            case PKIBody.TYPE_REVOCATION_REQ: {
                // Only the first revocation entry is handled.
                RevDetails details = RevReqContent.getInstance(request.getBody().getContent()).toRevDetailsArray()[0];
                String sn = details.getCertDetails().getSerialNumber().getValue().toString(16);
                int revokeType = freeText.getJSONObject("revokeCertInfo").getIntValue("revokeType");
                // revokeType 6 freezes (status 6), 8 restores status 1, and any other value
                // revokes (3); e.g. 8 sent after a freeze sets the serial back to normal.
                status.put(sn, revokeType == 6 ? 6 : revokeType == 8 ? 1 : 3);
                RevRepContent rep = new RevRepContentBuilder().add(new PKIStatusInfo(PKIStatus.granted)).build();
                body = new PKIBody(PKIBody.TYPE_REVOCATION_REP, rep);
                break;
            }
            case PKIBody.TYPE_KEY_RECOVERY_REQ: {
                // Key recovery issues a new signing certificate from the template's subject and
                // key, then passes the old signSn to encResponse so a stored encryption pair is
                // reused.
                CertTemplate template = CertReqMessages.getInstance(request.getBody().getContent()).toCertReqMsgArray()[0]
                        .getCertReq().getCertTemplate();
                PublicKey signKey = publicKey(template.getPublicKey().getEncoded());
                X509Certificate sign = issue(template.getSubject().toString(), signKey, 365);
                CertResponse enc = encResponse(template.getSubject().toString(), sign, signKey, freeText.getString("signSn"));
                ASN1EncodableVector v = new ASN1EncodableVector();
                v.add(new PKIStatusInfo(PKIStatus.granted));
                // Tags follow KeyRecRepContent: [0] holds the new signing certificate and [2] a
                // key pair history of one entry.
                v.add(new DERTaggedObject(true, 0, new CMPCertificate(Certificate.getInstance(sign.getEncoded()))));
                v.add(new DERTaggedObject(true, 2, new DERSequence(enc.getCertifiedKeyPair())));
                body = new PKIBody(PKIBody.TYPE_KEY_RECOVERY_REP, new DERSequence(v));
                break;
            }
            default:
                return null;
        }
        PKIHeaderBuilder builder = new PKIHeaderBuilder(PKIHeader.CMP_1999, header.getRecipient(), header.getSender());
        builder.setSenderNonce(header.getSenderNonce());
        // The nonce comes from the earlier GET for this transaction id, so that GET must precede
        // the POST.
        builder.setRecipNonce(new DEROctetString(nonces.get(new String(header.getTransactionID().getOctets()))));
        builder.setTransactionID(header.getTransactionID());
        // The protection is SHA256withRSA over the DER of SEQUENCE { header, body }, the CMP
        // protected part, signed below with the CA key.
        builder.setProtectionAlg(new AlgorithmIdentifier(PKCSObjectIdentifiers.sha256WithRSAEncryption));
        PKIHeader repHeader = builder.build();
        ASN1EncodableVector v = new ASN1EncodableVector();
        v.add(repHeader);
        v.add(body);
        Signature signature = Signature.getInstance("SHA256withRSA");
        signature.initSign(caKeys.getPrivate());
        signature.update(new DERSequence(v).getEncoded("DER"));
        // The root goes along as the extra certificate for checking the protection.
        return new PKIMessage(repHeader, body, new DERBitString(signature.sign()),
                new CMPCertificate[]{new CMPCertificate(Certificate.getInstance(caCert.getEncoded()))});
    }

    /**
     * 加密证书应答：CA产生加密密钥对（恢复时沿用原密钥），私钥以签名公钥封装
     */
    private CertResponse encResponse(String dn, X509Certificate sign, PublicKey signKey, String oldSignSn) throws Exception {
        // A stored pair is reused only when oldSignSn names a signing serial that earlier received
        // one; otherwise a new pair is made.
        KeyPair keys = oldSignSn != null && encKeys.containsKey(oldSignSn.toLowerCase()) ? encKeys.get(oldSignSn.toLowerCase()) : rsa();
        // Stored under the new signing serial, so a later recovery from this certificate finds the
        // same pair.
        encKeys.put(sign.getSerialNumber().toString(16), keys);
        X509Certificate enc = issue(dn, keys.getPublic(), 365);
        // Carries request id -1 rather than one taken from a request message; the PKCS#8 private
        // key is encrypted to the signing public key.
        return new CertResponse(new ASN1Integer(-1), new PKIStatusInfo(PKIStatus.granted), new CertifiedKeyPair(
                new CertOrEncCert(new CMPCertificate(Certificate.getInstance(enc.getEncoded()))),
                encryptedValue(keys.getPrivate().getEncoded(), signKey), null), null);
    }
}
