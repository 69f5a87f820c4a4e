/*
 * Builds RSA-based open-interface messages for the RA: SCEP PKCSReq envelopes and CMP requests
 * protected either by signature or by shared-key HMAC. Body builders create the request, confirm
 * and revocation PKIBody; header fixes sender, recipient, nonces and transaction id. signedMessage
 * or hmacMessage then computes protection over the DER of that header and body. firstCert,
 * revocationStatus and scepStatus read the replies. main repeats the tbox, scep and normal flows
 * over HTTP, each first fetching a recipient nonce for its transaction id and then posting to the
 * RA.
 */
package com.ralvalor.pki.ra.support;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.ralvalor.pki.ra.core.util.cert.HMacUtils;
import com.ralvalor.pki.ra.openapi.core.scep.SCEPObjectIdentifiers;

import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.math.BigInteger;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.security.KeyPair;
import java.security.KeyStore;
import java.security.MessageDigest;
import java.security.PrivateKey;
import java.security.SecureRandom;
import java.security.Signature;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;
import java.util.Date;
import java.util.Enumeration;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

import org.bouncycastle.asn1.ASN1EncodableVector;
import org.bouncycastle.asn1.ASN1Integer;
import org.bouncycastle.asn1.ASN1ObjectIdentifier;
import org.bouncycastle.asn1.ASN1Set;
import org.bouncycastle.asn1.DERBitString;
import org.bouncycastle.asn1.DERNull;
import org.bouncycastle.asn1.DEROctetString;
import org.bouncycastle.asn1.DERPrintableString;
import org.bouncycastle.asn1.DERSequence;
import org.bouncycastle.asn1.DERSet;
import org.bouncycastle.asn1.DERUTF8String;
import org.bouncycastle.asn1.cmp.CMPCertificate;
import org.bouncycastle.asn1.cmp.CertConfirmContent;
import org.bouncycastle.asn1.cmp.CertRepMessage;
import org.bouncycastle.asn1.cmp.CertStatus;
import org.bouncycastle.asn1.cmp.PKIBody;
import org.bouncycastle.asn1.cmp.PKIFreeText;
import org.bouncycastle.asn1.cmp.PKIHeader;
import org.bouncycastle.asn1.cmp.PKIHeaderBuilder;
import org.bouncycastle.asn1.cmp.PKIMessage;
import org.bouncycastle.asn1.cmp.RevDetails;
import org.bouncycastle.asn1.cmp.RevRepContent;
import org.bouncycastle.asn1.cmp.RevReqContent;
import org.bouncycastle.asn1.cms.Attribute;
import org.bouncycastle.asn1.cms.EncryptedContentInfo;
import org.bouncycastle.asn1.cms.EnvelopedData;
import org.bouncycastle.asn1.cms.KeyTransRecipientInfo;
import org.bouncycastle.asn1.cms.RecipientIdentifier;
import org.bouncycastle.asn1.cms.RecipientInfo;
import org.bouncycastle.asn1.crmf.CertReqMessages;
import org.bouncycastle.asn1.crmf.CertReqMsg;
import org.bouncycastle.asn1.crmf.CertRequest;
import org.bouncycastle.asn1.crmf.CertTemplateBuilder;
import org.bouncycastle.asn1.crmf.POPOSigningKey;
import org.bouncycastle.asn1.crmf.ProofOfPossession;
import org.bouncycastle.asn1.nist.NISTObjectIdentifiers;
import org.bouncycastle.asn1.pkcs.ContentInfo;
import org.bouncycastle.asn1.pkcs.IssuerAndSerialNumber;
import org.bouncycastle.asn1.pkcs.PKCSObjectIdentifiers;
import org.bouncycastle.asn1.pkcs.SignedData;
import org.bouncycastle.asn1.pkcs.SignerInfo;
import org.bouncycastle.asn1.x500.X500Name;
import org.bouncycastle.asn1.x509.AlgorithmIdentifier;
import org.bouncycastle.asn1.x509.Certificate;
import org.bouncycastle.asn1.x509.GeneralName;
import org.bouncycastle.asn1.x509.SubjectPublicKeyInfo;
import org.bouncycastle.cert.X509CertificateHolder;
import org.bouncycastle.cert.jcajce.JcaX509CertificateConverter;
import org.bouncycastle.cert.jcajce.JcaX509v3CertificateBuilder;
import org.bouncycastle.jce.provider.BouncyCastleProvider;
import org.bouncycastle.operator.jcajce.JcaContentSignerBuilder;
import org.bouncycastle.pkcs.jcajce.JcaPKCS10CertificationRequestBuilder;
import org.bouncycastle.util.encoders.Base64;

/**
 * 开放接口的客户端（测试代码）：以 RSA 密钥构造 SCEP 注册请求、normal 与 TBox 的 CMP 请求。测试经 MockMvc 发送；
 * main 经 HTTP 对运行中的 RA 发送，用于手工试用：
 * <pre>
 * tbox   URL deviceNo certDn                               注册TBox设备，HMAC保护的签发、确认，设备证书签名的撤销
 * scep   URL challenge certDn                              SCEP 注册（挑战值在 SCEP 设备列表中）
 * normal URL sysNumber p12 pwd applyNo refCode authCode dn 接入实体以其证书签名，按已审核的申请和两码取证书并确认
 * </pre>
 */
public final class OpenApiClient {

    /**
     * Dotted OID text of sha256WithRSAEncryption, passed to header as the protection algorithm for
     * signed messages.
     */
    public static final String SHA256_RSA = PKCSObjectIdentifiers.sha256WithRSAEncryption.getId();
    /**
     * Protection OID used for the shared-key TBox messages.
     */
    public static final String HMAC_SHA256 = "1.2.840.113549.2.9";

    private OpenApiClient() {
    }

    /**
     * Valid from one minute before now to one day after; the nanoTime serial makes repeated
     * certificates differ.
     */
    public static X509Certificate selfSigned(String dn, KeyPair keys) throws Exception {
        return new JcaX509CertificateConverter().getCertificate(new JcaX509v3CertificateBuilder(new X500Name(dn),
                BigInteger.valueOf(System.nanoTime()), new Date(System.currentTimeMillis() - 60000L),
                new Date(System.currentTimeMillis() + 86400000L), new X500Name(dn), keys.getPublic())
                .build(new JcaContentSignerBuilder("SHA256withRSA").build(keys.getPrivate())));
    }

    public static byte[] sign(PrivateKey key, byte[] data) throws Exception {
        Signature signature = Signature.getInstance("SHA256withRSA");
        signature.initSign(key);
        signature.update(data);
        return signature.sign();
    }

    /**
     * DER SEQUENCE of header and body; both signature and HMAC protection are computed over
     * exactly these bytes, so the header must be complete first.
     */
    public static byte[] protectedBytes(PKIHeader header, PKIBody body) throws Exception {
        ASN1EncodableVector v = new ASN1EncodableVector();
        v.add(header);
        v.add(body);
        return new DERSequence(v).getEncoded("DER");
    }

    /**
     * 证书申请（ir/cr/kur）：主题、公钥，签名型POP
     */
    public static PKIBody certRequest(int type, String dn, KeyPair keys) throws Exception {
        // Request id 1; certConfirm sends the same id back.
        CertRequest request = new CertRequest(new ASN1Integer(1), new CertTemplateBuilder().setSubject(new X500Name(dn))
                .setPublicKey(SubjectPublicKeyInfo.getInstance(keys.getPublic().getEncoded())).build(), null);
        // Signature POP: the new key's private half signs the DER CertRequest, proving possession
        // of the requested public key.
        POPOSigningKey pop = new POPOSigningKey(null, new AlgorithmIdentifier(PKCSObjectIdentifiers.sha256WithRSAEncryption),
                new DERBitString(sign(keys.getPrivate(), request.getEncoded())));
        // type chooses the message, for example PKIBody.TYPE_INIT_REQ in main.
        return new PKIBody(type, new CertReqMessages(new CertReqMsg(request, new ProofOfPossession(pop), null)));
    }

    /**
     * The revocation template names only the serial number.
     */
    public static PKIBody revocationRequest(BigInteger serial) {
        return new PKIBody(PKIBody.TYPE_REVOCATION_REQ, new RevReqContent(new RevDetails(new CertTemplateBuilder()
                .setSerialNumber(new ASN1Integer(serial)).build())));
    }

    /**
     * Confirms by the SHA-256 hash of the certificate's DER with request id 1 and no status info.
     */
    public static PKIBody certConfirm(X509Certificate cert) throws Exception {
        return new PKIBody(PKIBody.TYPE_CERT_CONFIRM, CertConfirmContent.getInstance(new DERSequence(
                new CertStatus(MessageDigest.getInstance("SHA-256").digest(cert.getEncoded()), BigInteger.ONE))));
    }

    /**
     * 请求头：发送方为 dNSName（接入实体标识或TBox设备号），接收方为RA，接收方随机数来自 /v1/{normal,tbox}/ra/random
     */
    public static PKIHeaderBuilder header(String sender, String transId, byte[] recipNonce, String protectionOid) {
        // Sender is a dNSName carrying the device number or access-entity id; recipient is a fixed
        // DN.
        PKIHeaderBuilder builder = new PKIHeaderBuilder(PKIHeader.CMP_1999, new GeneralName(GeneralName.dNSName, sender),
                new GeneralName(new X500Name("CN=RA Server,O=Test,C=CN")));
        // Every call draws a new 16-byte sender nonce, while transaction id and recipient nonce
        // come from the caller.
        byte[] senderNonce = new byte[16];
        new SecureRandom().nextBytes(senderNonce);
        builder.setSenderNonce(new DEROctetString(senderNonce));
        builder.setRecipNonce(new DEROctetString(recipNonce));
        // Transaction id is the UTF-8 bytes of transId and must match the one used to fetch
        // recipNonce.
        builder.setTransactionID(transId.getBytes(StandardCharsets.UTF_8));
        builder.setProtectionAlg(new AlgorithmIdentifier(new ASN1ObjectIdentifier(protectionOid)));
        return builder;
    }

    public static PKIHeader withFreeText(PKIHeaderBuilder builder, String json) {
        return builder.setFreeText(new PKIFreeText(new DERUTF8String(json))).build();
    }

    public static PKIMessage signedMessage(PKIHeader header, PKIBody body, PrivateKey key, X509Certificate extraCert)
            throws Exception {
        // Signs SHA256withRSA over protectedBytes; extraCert, when given, travels in extraCerts
        // for the receiver to verify with.
        DERBitString protection = new DERBitString(sign(key, protectedBytes(header, body)));
        return extraCert == null ? new PKIMessage(header, body, protection)
                : new PKIMessage(header, body, protection, new CMPCertificate[]{CMPCertificate.getInstance(extraCert.getEncoded())});
    }

    /**
     * TBox 共享密钥保护：HMacUtils 产生的十六进制串即保护值
     */
    public static PKIMessage hmacMessage(PKIHeader header, PKIBody body, byte[] sharedKey) throws Exception {
        // Protection value is the UTF-8 bytes of the hex string that HMacUtils returns, not the
        // raw MAC bytes.
        return new PKIMessage(header, body, new DERBitString(HMacUtils.hmacSha256(protectedBytes(header, body), sharedKey)
                .getBytes(StandardCharsets.UTF_8)));
    }

    public static X509Certificate firstCert(PKIMessage reply) throws Exception {
        CertRepMessage rep = CertRepMessage.getInstance(reply.getBody().getContent());
        // Only the first response is checked; a non-zero status throws with the server's status
        // text.
        if (rep.getResponse()[0].getStatus().getStatus().intValue() != 0) {
            throw new IllegalStateException("CMP 应答失败: " + rep.getResponse()[0].getStatus().getStatusString());
        }
        // Reads the certificate as a plain X.509 certificate, not an encrypted one.
        return new JcaX509CertificateConverter().getCertificate(new X509CertificateHolder(
                rep.getResponse()[0].getCertifiedKeyPair().getCertOrEncCert().getCertificate().getX509v3PKCert()));
    }

    public static int revocationStatus(PKIMessage reply) {
        // Status of the first revocation entry; 0 is the success value used in firstCert too.
        return RevRepContent.getInstance(reply.getBody().getContent()).getStatus()[0].getStatus().intValue();
    }

    /**
     * SCEP PKCSReq：P10（带挑战值）以RA服务器证书的公钥数字信封（RSA 无填充传输 AES-128 密钥，AES-128-ECB 加密内容），
     * 再以设备的自签名证书签名
     */
    public static byte[] scepRequest(X509Certificate ra, String challenge, String dn, KeyPair keys, String transId)
            throws Exception {
        // The device signs with a fresh self-signed certificate for its own DN and key.
        X509Certificate self = selfSigned(dn, keys);
        // challengePassword attribute carries the challenge as an OCTET STRING.
        byte[] p10 = new JcaPKCS10CertificationRequestBuilder(new X500Name(dn), keys.getPublic())
                .addAttribute(PKCSObjectIdentifiers.pkcs_9_at_challengePassword, new DEROctetString(challenge.getBytes(StandardCharsets.UTF_8)))
                .build(new JcaContentSignerBuilder("SHA256withRSA").build(keys.getPrivate())).getEncoded();
        // Random 16-byte AES-128 key; without padding, a leading zero byte would not survive as
        // part of the big-endian RSA number, so the loop redraws until the first byte is non-zero.
        byte[] key = new byte[16];
        do {
            new SecureRandom().nextBytes(key);
        } while (key[0] == 0);
        // The RA key wraps the AES key raw; the Bouncy Castle provider is passed in because
        // RSA/NONE/NoPadding is requested from it.
        Cipher rsa = Cipher.getInstance("RSA/NONE/NoPadding", new BouncyCastleProvider());
        rsa.init(Cipher.ENCRYPT_MODE, ra.getPublicKey());
        // The P10 content is encrypted AES ECB with PKCS5 padding, matching the id_aes128_ECB
        // identifier in the envelope.
        Cipher aes = Cipher.getInstance("AES/ECB/PKCS5Padding");
        aes.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(key, "AES"));
        // Recipient is identified by issuer and serial of the RA certificate, whose public key
        // wrapped the AES key.
        EnvelopedData envelope = new EnvelopedData(null, new DERSet(new RecipientInfo(new KeyTransRecipientInfo(
                new RecipientIdentifier(new org.bouncycastle.asn1.cms.IssuerAndSerialNumber(
                        X500Name.getInstance(ra.getIssuerX500Principal().getEncoded()), ra.getSerialNumber())),
                new AlgorithmIdentifier(PKCSObjectIdentifiers.rsaEncryption), new DEROctetString(rsa.doFinal(key))))),
                new EncryptedContentInfo(PKCSObjectIdentifiers.data, new AlgorithmIdentifier(NISTObjectIdentifiers.id_aes128_ECB),
                        new DEROctetString(aes.doFinal(p10))), (ASN1Set) null);
        ContentInfo inner = new ContentInfo(PKCSObjectIdentifiers.envelopedData, envelope);
        ASN1EncodableVector attrs = new ASN1EncodableVector();
        // SCEP messageType 19 is the PKCSReq code named in the javadoc above.
        attrs.add(new Attribute(SCEPObjectIdentifiers.id_messageType, new DERSet(new DERPrintableString("19"))));
        attrs.add(new Attribute(SCEPObjectIdentifiers.id_transId, new DERSet(new DEROctetString(transId.getBytes(StandardCharsets.UTF_8)))));
        attrs.add(new Attribute(SCEPObjectIdentifiers.id_senderNonce, new DERSet(new DEROctetString(key))));
        AlgorithmIdentifier sha256 = new AlgorithmIdentifier(NISTObjectIdentifiers.id_sha256, DERNull.INSTANCE);
        // Authenticated attributes ride in the SignerInfo, yet the signature is computed over the
        // DER of the inner ContentInfo.
        SignerInfo signer = new SignerInfo(new ASN1Integer(1), new IssuerAndSerialNumber(
                X500Name.getInstance(self.getIssuerX500Principal().getEncoded()), self.getSerialNumber()), sha256,
                new DERSet(attrs), new AlgorithmIdentifier(PKCSObjectIdentifiers.rsaEncryption),
                new DEROctetString(sign(keys.getPrivate(), inner.getEncoded("DER"))), null);
        // Embeds the self-signed certificate so the receiver can verify the signature.
        return new ContentInfo(PKCSObjectIdentifiers.signedData, new SignedData(new ASN1Integer(1),
                new DERSet(sha256), inner, new DERSet(Certificate.getInstance(self.getEncoded())), null, new DERSet(signer)))
                .getEncoded("DER");
    }

    /**
     * SCEP 应答（Base64 的 SignedData）中的 pkiStatus：0 成功，2 失败，3 待处理
     */
    public static String scepStatus(byte[] base64Reply) {
        // reply is Base64 text of a ContentInfo wrapping SignedData.
        SignedData reply = SignedData.getInstance(ContentInfo.getInstance(Base64.decode(base64Reply)).getContent());
        // Only the first signer's authenticated attributes are searched.
        ASN1Set attrs = SignerInfo.getInstance(reply.getSignerInfos().getObjectAt(0)).getAuthenticatedAttributes();
        for (int i = 0; i < attrs.size(); i++) {
            Attribute attribute = Attribute.getInstance(attrs.getObjectAt(i));
            if (attribute.getAttrType().equals(SCEPObjectIdentifiers.id_pkiStatus)) {
                return ((DERPrintableString) attribute.getAttrValues().getObjectAt(0)).getString();
            }
        }
        // null means no pkiStatus attribute was present.
        return null;
    }

    // ---------------------------------------------------------------- 经 HTTP 手工试用

    public static void main(String[] args) throws Exception {
        // args[0] selects the mode and args[1] is the RA base URL; fewer arguments than a mode
        // needs end in ArrayIndexOutOfBoundsException.
        String url = args[1];
        switch (args[0]) {
            case "tbox":
                tbox(url, args[2], args[3]);
                break;
            case "scep":
                scep(url, args[2], args[3]);
                break;
            case "normal":
                normal(url, args[2], args[3], args[4], args[5], args[6], args[7], args[8]);
                break;
            default:
                throw new IllegalArgumentException(args[0]);
        }
    }

    private static void tbox(String url, String deviceNo, String dn) throws Exception {
        // Registers the device with deviceType 5 and its number reused as the name; the reply
        // holds the shared key id and value.
        JSONObject device = JSON.parseObject(new String(http(url + "/v1/tbox/regist/device", "application/json",
                ("{\"deviceNo\":\"" + deviceNo + "\",\"deviceType\":5,\"deviceName\":\"" + deviceNo + "\"}").getBytes(StandardCharsets.UTF_8)),
                StandardCharsets.UTF_8));
        System.out.println("设备注册: " + device);
        // The key id goes into each HMAC-protected header as senderKID.
        String kid = device.getString("sharedKeyId");
        // The HMAC key is the UTF-8 bytes of the value string as returned, not a decoded form.
        byte[] sharedKey = device.getString("sharedKeyValue").getBytes(StandardCharsets.UTF_8);
        String trans = "tbox-" + System.nanoTime();
        // The recipient nonce is fetched for this transaction id before any CMP message is built.
        byte[] nonce = random(url + "/v1/tbox/ra/random?transId=" + trans);
        KeyPair keys = TestCaServer.rsa();
        // The request is protected with the shared key and carries kid so the RA can pick the key.
        PKIHeader h = header(deviceNo, trans, nonce, HMAC_SHA256).setSenderKID(new DEROctetString(kid.getBytes(StandardCharsets.UTF_8))).build();
        // Replies here are sent Base64-encoded, and firstCert throws when issuance fails.
        X509Certificate cert = firstCert(cmp(url + "/v1/tbox/cmp", hmacMessage(h, certRequest(PKIBody.TYPE_INIT_REQ, dn, keys), sharedKey), true));
        System.out.println("签发: " + cert.getSubjectX500Principal() + " sn=" + cert.getSerialNumber().toString(16));
        // A new header with the same transaction and nonce, but a fresh sender nonce, protects the
        // confirm.
        h = header(deviceNo, trans, nonce, HMAC_SHA256).setSenderKID(new DEROctetString(kid.getBytes(StandardCharsets.UTF_8))).build();
        cmp(url + "/v1/tbox/cmp", hmacMessage(h, certConfirm(cert), sharedKey), true);
        System.out.println("确认: 完成");
        // Revocation starts a new transaction with its own recipient nonce.
        String revTrans = "tbox-" + System.nanoTime();
        byte[] revNonce = random(url + "/v1/tbox/ra/random?transId=" + revTrans);
        // No senderKID here, because the revocation is signed rather than HMAC-protected.
        PKIHeader rh = header(deviceNo, revTrans, revNonce, SHA256_RSA).build();
        // Signed with the device's own key, with the issued certificate attached as extraCert.
        PKIMessage rep = cmp(url + "/v1/tbox/cmp", signedMessage(rh, revocationRequest(cert.getSerialNumber()), keys.getPrivate(), cert), true);
        System.out.println("撤销: status=" + revocationStatus(rep));
    }

    private static void scep(String url, String challenge, String dn) throws Exception {
        X509Certificate ra = null;
        // GET with no body.
        byte[] caCert = http(url + "/v1/scep?operation=GetCACert", null, null);
        // 应答为 PEM 的 PKCS#7（-----BEGIN PKCS7-----）
        for (Object cert : CertificateFactory.getInstance("X.509").generateCertificates(new java.io.ByteArrayInputStream(caCert))) {
            X509Certificate x = (X509Certificate) cert;
            // GetCACert 给出RA的签名证书链，RSA 时其后再附RA的加密证书；RA（098 SecpProxyBeanImpl）只接受给其签名证书
            // 的数字信封，以签名私钥解开：取第一张非自签名的证书
            if (ra == null && !x.getSubjectX500Principal().equals(x.getIssuerX500Principal())) {
                ra = x;
            }
        }
        // Prints which certificate was chosen as the envelope recipient.
        System.out.println("RA签名证书: " + ra.getSubjectX500Principal() + " sn=" + ra.getSerialNumber().toString(16));
        // A fresh key pair from TestCaServer.rsa() becomes the requested certificate's key.
        byte[] message = scepRequest(ra, challenge, dn, TestCaServer.rsa(), "scep-" + System.nanoTime());
        // PKIOperation sends the Base64 message URL-encoded in the query string with GET.
        byte[] reply = http(url + "/v1/scep?operation=PKIOperation&message="
                + URLEncoder.encode(Base64.toBase64String(message), "UTF-8"), null, null);
        System.out.println("SCEP pkiStatus=" + scepStatus(reply));
    }

    private static void normal(String url, String sysNumber, String p12, String pwd, String applyNo, String refCode,
                               String authCode, String dn) throws Exception {
        // The file is read as PKCS#12 with one password for store and key.
        KeyStore store = KeyStore.getInstance("PKCS12");
        try (InputStream in = new FileInputStream(p12)) {
            store.load(in, pwd.toCharArray());
        }
        Enumeration<String> aliases = store.aliases();
        // Only the first alias is used, for both the key and the signing certificate.
        String alias = aliases.nextElement();
        PrivateKey key = (PrivateKey) store.getKey(alias, pwd.toCharArray());
        // The certificate serial in hex goes into the free text as signSn.
        String signSn = ((X509Certificate) store.getCertificate(alias)).getSerialNumber().toString(16);
        String trans = "normal-" + System.nanoTime();
        byte[] nonce = random(url + "/v1/normal/ra/random?transId=" + trans);
        // Free text for issuance carries the approved application number, signSn, and the
        // reference and authorization codes.
        PKIHeader h = withFreeText(header(sysNumber, trans, nonce, SHA256_RSA), "{\"applyNo\":\"" + applyNo + "\",\"signSn\":\""
                + signSn + "\",\"doubleCode\":{\"refCode\":\"" + refCode + "\",\"authCode\":\"" + authCode + "\"}}");
        // Signed with the entity's key; unlike tbox no certificate is attached and the DER is
        // posted unencoded.
        X509Certificate cert = firstCert(cmp(url + "/v1/normal/cmp", signedMessage(h,
                certRequest(PKIBody.TYPE_INIT_REQ, dn, TestCaServer.rsa()), key, null), false));
        System.out.println("签发: " + cert.getSubjectX500Principal() + " sn=" + cert.getSerialNumber().toString(16));
        // The confirm keeps the transaction and nonce, and its free text carries only signSn.
        h = withFreeText(header(sysNumber, trans, nonce, SHA256_RSA), "{\"signSn\":\"" + signSn + "\"}");
        cmp(url + "/v1/normal/cmp", signedMessage(h, certConfirm(cert), key, null), false);
        System.out.println("确认: 完成");
    }

    private static byte[] random(String url) throws Exception {
        // The reply is a JSON string of Base64, so quotes are stripped before decoding.
        return Base64.decode(new String(http(url, null, null), StandardCharsets.UTF_8).replace("\"", ""));
    }

    private static PKIMessage cmp(String url, PKIMessage message, boolean base64) throws Exception {
        byte[] der = message.getEncoded();
        // Base64 only wraps the request when asked, yet any non-empty reply is always
        // Base64-decoded.
        byte[] reply = http(url, "application/octet-stream", base64 ? Base64.encode(der) : der);
        // An empty reply yields null, as for the confirm calls whose result is not read.
        return reply.length == 0 ? null : PKIMessage.getInstance(Base64.decode(reply));
    }

    private static byte[] http(String url, String contentType, byte[] body) throws Exception {
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        // A body makes the request a POST; without one it stays a GET.
        if (body != null) {
            connection.setRequestMethod("POST");
            connection.setDoOutput(true);
            connection.setRequestProperty("Content-Type", contentType);
            try (OutputStream out = connection.getOutputStream()) {
                out.write(body);
            }
        }
        int code = connection.getResponseCode();
        // Status 400 and above reads the error stream, which may be null and then gives an empty
        // body.
        try (InputStream in = code < 400 ? connection.getInputStream() : connection.getErrorStream()) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            if (in != null) {
                in.transferTo(out);
            }
            if (code >= 400) {
                // Throws with the URL, status and body so a failing step shows the server's
                // reason.
                throw new IllegalStateException(url + " -> " + code + " " + out.toString("UTF-8"));
            }
            return out.toByteArray();
        }
    }
}
