// Stand-in for the key management centre (KM server) the CA asks for users' encryption key pairs:
// the CA-KM protocol of GM/T 0014 (a signed CaRequest in, a signed KMRespond out). It answers over
// HTTP (the CA's kmsXdjaHttpService POSTs the DER request) and over a plain TCP link (the CA2KMC
// client stand-in that kmsQuatetixService uses). Key pairs are generated in software (BouncyCastle),
// returned enveloped to the user's signing public key (SignedAndEnvelopedData: SM4-ECB encrypted
// private key, session key encrypted with SM2 or RSA), and kept in memory by the user's
// encryption-certificate serial number, marked when revoked.
package com.ralvalor.km.server;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.Closeable;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.Writer;
import java.math.BigInteger;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.MessageDigest;
import java.security.PrivateKey;
import java.security.PublicKey;
import java.security.SecureRandom;
import java.security.Security;
import java.security.Signature;
import java.security.cert.X509Certificate;
import java.security.interfaces.ECPrivateKey;
import java.security.spec.ECGenParameterSpec;
import java.util.Arrays;
import java.util.Date;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import com.sun.net.httpserver.HttpServer;

import org.bouncycastle.asn1.ASN1Encodable;
import org.bouncycastle.asn1.ASN1EncodableVector;
import org.bouncycastle.asn1.ASN1Encoding;
import org.bouncycastle.asn1.ASN1Integer;
import org.bouncycastle.asn1.ASN1ObjectIdentifier;
import org.bouncycastle.asn1.ASN1OctetString;
import org.bouncycastle.asn1.ASN1Sequence;
import org.bouncycastle.asn1.ASN1TaggedObject;
import org.bouncycastle.asn1.DERGeneralizedTime;
import org.bouncycastle.asn1.DEROctetString;
import org.bouncycastle.asn1.DERSequence;
import org.bouncycastle.asn1.DERSet;
import org.bouncycastle.asn1.DERTaggedObject;
import org.bouncycastle.asn1.cms.EncryptedContentInfo;
import org.bouncycastle.asn1.cms.IssuerAndSerialNumber;
import org.bouncycastle.asn1.cms.KeyTransRecipientInfo;
import org.bouncycastle.asn1.cms.RecipientIdentifier;
import org.bouncycastle.asn1.cms.SignerIdentifier;
import org.bouncycastle.asn1.cms.SignerInfo;
import org.bouncycastle.asn1.gm.GMObjectIdentifiers;
import org.bouncycastle.asn1.oiw.OIWObjectIdentifiers;
import org.bouncycastle.asn1.pkcs.PKCSObjectIdentifiers;
import org.bouncycastle.asn1.pkcs.PrivateKeyInfo;
import org.bouncycastle.asn1.x500.X500Name;
import org.bouncycastle.asn1.x509.AlgorithmIdentifier;
import org.bouncycastle.asn1.x509.GeneralName;
import org.bouncycastle.asn1.x509.SubjectPublicKeyInfo;
import org.bouncycastle.cert.X509v3CertificateBuilder;
import org.bouncycastle.cert.jcajce.JcaCertStore;
import org.bouncycastle.cert.jcajce.JcaX509CertificateConverter;
import org.bouncycastle.cms.CMSSignedDataGenerator;
import org.bouncycastle.crypto.BufferedBlockCipher;
import org.bouncycastle.crypto.CipherParameters;
import org.bouncycastle.crypto.digests.SM3Digest;
import org.bouncycastle.crypto.encodings.PKCS1Encoding;
import org.bouncycastle.crypto.engines.RSAEngine;
import org.bouncycastle.crypto.engines.SM2Engine;
import org.bouncycastle.crypto.engines.SM4Engine;
import org.bouncycastle.crypto.paddings.PKCS7Padding;
import org.bouncycastle.crypto.paddings.PaddedBufferedBlockCipher;
import org.bouncycastle.crypto.params.KeyParameter;
import org.bouncycastle.crypto.params.ParametersWithRandom;
import org.bouncycastle.crypto.util.PublicKeyFactory;
import org.bouncycastle.jce.provider.BouncyCastleProvider;
import org.bouncycastle.math.ec.ECPoint;
import org.bouncycastle.openssl.jcajce.JcaPEMWriter;
import org.bouncycastle.operator.jcajce.JcaContentSignerBuilder;
import org.bouncycastle.pkcs.PKCS10CertificationRequest;
import org.bouncycastle.util.BigIntegers;
import org.bouncycastle.util.io.pem.PemObject;
import org.bouncycastle.util.io.pem.PemReader;
import org.bouncycastle.util.io.pem.PemWriter;

public class KmServer implements Closeable {

    private static final ASN1ObjectIdentifier SM2_CURVE = GMObjectIdentifiers.sm2p256v1;
    private static final ASN1ObjectIdentifier SM2_SIGN = new ASN1ObjectIdentifier("1.2.156.10197.1.301.1");
    private static final ASN1ObjectIdentifier SM2_ENCRYPT = new ASN1ObjectIdentifier("1.2.156.10197.1.301.3");
    private static final ASN1ObjectIdentifier SM4 = new ASN1ObjectIdentifier("1.2.156.10197.1.104");
    /** GM/T 0010 data content type */
    private static final ASN1ObjectIdentifier GM_DATA = new ASN1ObjectIdentifier("1.2.156.10197.6.1.4.2.1");

    /** ErrorPkgRespond error numbers */
    private static final int ERR_KEY_EXISTS = 1;
    private static final int ERR_KEY_NOT_FOUND = 2;
    private static final int ERR_ALGORITHM = 3;

    static {
        if (Security.getProvider(BouncyCastleProvider.PROVIDER_NAME) == null) {
            Security.addProvider(new BouncyCastleProvider());
        }
    }

    private final KeyPair signKeyPair;
    private final X509Certificate signCert;
    private final X509Certificate caCommCert;
    private final SecureRandom random = new SecureRandom();
    /**
     * Key pairs are held only in this map, so they are all lost when the process stops, whereas a
     * key management centre keeps escrowed encryption keys so it can restore them later. Here, a
     * RestoreKeyReq or RevokeKeyReq sent after a restart gets ERR_KEY_NOT_FOUND.
     */
    private final Map<BigInteger, KeyRecord> keys = new ConcurrentHashMap<>();

    private HttpServer httpServer;
    private ServerSocket tcpServer;

    /**
     * @param signKeyPair the KM's signing key pair, signs every response
     * @param signCert    the KM's certificate for that key (its subject names the KM in responses)
     * @param caCommCert  the CA's communication certificate: requests must be signed by its key
     */
    public KmServer(KeyPair signKeyPair, X509Certificate signCert, X509Certificate caCommCert) {
        this.signKeyPair = signKeyPair;
        this.signCert = signCert;
        this.caCommCert = caCommCert;
    }

    /** Serves the protocol over HTTP POST on the loopback address; port 0 picks a free port, which is returned. */
    public synchronized int startHttp(int port) throws IOException {
        httpServer = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        httpServer.createContext("/", exchange -> {
            byte[] body = readAll(exchange.getRequestBody());
            byte[] answer;
            int status;
            try {
                answer = handle(body);
                status = 200;
                exchange.getResponseHeaders().add("Content-Type", "application/octet-stream");
            } catch (Exception e) {
                answer = ("{\"code\":400,\"message\":\"" + String.valueOf(e.getMessage()).replace("\"", "'") + "\"}")
                        .getBytes(StandardCharsets.UTF_8);
                status = 400;
                exchange.getResponseHeaders().add("Content-Type", "application/json");
            }
            exchange.sendResponseHeaders(status, answer.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(answer);
            }
        });
        httpServer.start();
        return httpServer.getAddress().getPort();
    }

    /**
     * Serves the protocol over TCP on the loopback address: each message is a 4-byte length and the
     * DER request; the answer is a 4-byte length and the DER response, or a negative length and a
     * UTF-8 error text. Port 0 picks a free port, which is returned.
     */
    public synchronized int startTcp(int port) throws IOException {
        tcpServer = new ServerSocket(port, 50, InetAddress.getLoopbackAddress());
        Thread acceptor = new Thread(() -> {
            while (!tcpServer.isClosed()) {
                try (Socket socket = tcpServer.accept()) {
                    DataInputStream in = new DataInputStream(socket.getInputStream());
                    DataOutputStream out = new DataOutputStream(socket.getOutputStream());
                    byte[] request = new byte[in.readInt()];
                    in.readFully(request);
                    try {
                        byte[] answer = handle(request);
                        out.writeInt(answer.length);
                        out.write(answer);
                    } catch (Exception e) {
                        byte[] text = String.valueOf(e.getMessage()).getBytes(StandardCharsets.UTF_8);
                        out.writeInt(-text.length);
                        out.write(text);
                    }
                    out.flush();
                } catch (IOException e) {
                    // connection dropped or server closed
                }
            }
        }, "km-standin-tcp");
        acceptor.setDaemon(true);
        acceptor.start();
        return tcpServer.getLocalPort();
    }

    @Override
    public synchronized void close() throws IOException {
        if (httpServer != null) {
            httpServer.stop(0);
        }
        if (tcpServer != null) {
            tcpServer.close();
        }
    }

    /**
     * Handles one DER CaRequest and returns the DER KMRespond. A request that does not parse or is
     * not signed by the CA's communication key is refused with an exception; a refused key
     * operation is answered with an ErrorPkgRespond inside the signed response.
     */
    public byte[] handle(byte[] caRequestDer) throws Exception {
        ASN1Sequence caRequest = ASN1Sequence.getInstance(caRequestDer);
        ASN1Sequence ksRequest = ASN1Sequence.getInstance(caRequest.getObjectAt(0));
        AlgorithmIdentifier signatureAlgorithm = AlgorithmIdentifier.getInstance(caRequest.getObjectAt(1));
        byte[] signatureValue = ASN1OctetString.getInstance(caRequest.getObjectAt(2)).getOctets();
        if (!verify(signatureAlgorithm.getAlgorithm(), caCommCert.getPublicKey(),
                ksRequest.getEncoded(ASN1Encoding.DER), signatureValue)) {
            throw new IllegalArgumentException("request signature does not verify with the CA communication certificate");
        }
        ASN1Sequence caName = ASN1Sequence.getInstance(ksRequest.getObjectAt(1));
        if (!ASN1Integer.getInstance(caName.getObjectAt(3)).getValue().equals(caCommCert.getSerialNumber())) {
            throw new IllegalArgumentException("request names another CA communication certificate");
        }
        ASN1Sequence requestList = ASN1Sequence.getInstance(ksRequest.getObjectAt(2));
        ASN1Integer taskNo = ASN1Integer.getInstance(ksRequest.getObjectAt(4));

        ASN1EncodableVector responds = new ASN1EncodableVector();
        for (ASN1Encodable item : requestList.toArray()) {
            responds.add(respond((ASN1TaggedObject) item));
        }

        ASN1EncodableVector ksRespond = new ASN1EncodableVector();
        ksRespond.add(new ASN1Integer(1));
        ksRespond.add(entName());
        ksRespond.add(new DERSequence(responds));
        ksRespond.add(new DERGeneralizedTime(new Date()));
        ksRespond.add(taskNo);
        DERSequence ksRespondSeq = new DERSequence(ksRespond);

        ASN1ObjectIdentifier sigAlg = signatureOid(signKeyPair.getPrivate());
        ASN1EncodableVector kmRespond = new ASN1EncodableVector();
        kmRespond.add(ksRespondSeq);
        kmRespond.add(new AlgorithmIdentifier(sigAlg));
        kmRespond.add(new DEROctetString(sign(signKeyPair.getPrivate(), ksRespondSeq.getEncoded(ASN1Encoding.DER))));
        return new DERSequence(kmRespond).getEncoded(ASN1Encoding.DER);
    }

    private ASN1Encodable respond(ASN1TaggedObject request) throws Exception {
        switch (request.getTagNo()) {
            case 0: {
                // ApplyKeyReq: appKeyType, appKeyLen, retAsymAlg, retSymAlg, retHashAlg, appUserInfo
                ASN1Sequence apply = ASN1Sequence.getInstance(request, false);
                ASN1ObjectIdentifier keyType = AlgorithmIdentifier.getInstance(apply.getObjectAt(0)).getAlgorithm();
                int keyLen = ASN1Integer.getInstance(apply.getObjectAt(1)).getValue().intValue();
                AlgorithmIdentifier symAlg = AlgorithmIdentifier.getInstance(apply.getObjectAt(3));
                ASN1Sequence userInfo = ASN1Sequence.getInstance(apply.getObjectAt(5));
                BigInteger userCertNo = ASN1Integer.getInstance(userInfo.getObjectAt(0)).getValue();
                SubjectPublicKeyInfo userPubKey = SubjectPublicKeyInfo.getInstance(userInfo.getObjectAt(1));
                if (!symAlg.getAlgorithm().on(SM4) && !symAlg.getAlgorithm().equals(SM4)) {
                    return error(ERR_ALGORITHM, "unsupported symmetric algorithm " + symAlg.getAlgorithm());
                }
                KeyPair keyPair;
                if (SM2_CURVE.equals(keyType)) {
                    keyPair = sm2KeyPair();
                } else if (PKCSObjectIdentifiers.rsaEncryption.equals(keyType)) {
                    KeyPairGenerator generator = KeyPairGenerator.getInstance("RSA", BouncyCastleProvider.PROVIDER_NAME);
                    generator.initialize(keyLen, random);
                    keyPair = generator.generateKeyPair();
                } else {
                    return error(ERR_ALGORITHM, "unsupported key type " + keyType);
                }
                if (keys.putIfAbsent(userCertNo, new KeyRecord(keyPair)) != null) {
                    return error(ERR_KEY_EXISTS, "a key pair is already held for certificate " + userCertNo.toString(16));
                }
                return new DERTaggedObject(true, 0, retKeyRespond(userCertNo, keyPair, userPubKey, symAlg));
            }
            case 1: {
                // RestoreKeyReq: retAsymAlg, retSymAlg, retHashAlg, userCertNo, userPubKey
                ASN1Sequence restore = ASN1Sequence.getInstance(request, false);
                AlgorithmIdentifier symAlg = AlgorithmIdentifier.getInstance(restore.getObjectAt(1));
                BigInteger userCertNo = ASN1Integer.getInstance(restore.getObjectAt(3)).getValue();
                SubjectPublicKeyInfo userPubKey = SubjectPublicKeyInfo.getInstance(restore.getObjectAt(4));
                KeyRecord record = keys.get(userCertNo);
                if (record == null) {
                    return error(ERR_KEY_NOT_FOUND, "no key pair is held for certificate " + userCertNo.toString(16));
                }
                return new DERTaggedObject(true, 1, retKeyRespond(userCertNo, record.keyPair, userPubKey, symAlg));
            }
            case 2: {
                // RevokeKeyReq: userCertNo
                BigInteger userCertNo = ASN1Integer.getInstance(ASN1Sequence.getInstance(request, false).getObjectAt(0)).getValue();
                KeyRecord record = keys.get(userCertNo);
                if (record == null) {
                    return error(ERR_KEY_NOT_FOUND, "no key pair is held for certificate " + userCertNo.toString(16));
                }
                record.revoked = true;
                return new DERTaggedObject(true, 2, new DERSequence(new ASN1Integer(userCertNo)));
            }
            default:
                throw new IllegalArgumentException("unknown request tag " + request.getTagNo());
        }
    }

    /** Whether a key pair is held for the certificate serial number and marked revoked. */
    public boolean isRevoked(BigInteger userCertNo) {
        KeyRecord record = keys.get(userCertNo);
        return record != null && record.revoked;
    }

    /** The public key held for the certificate serial number, or null. */
    public PublicKey getPublicKey(BigInteger userCertNo) {
        KeyRecord record = keys.get(userCertNo);
        return record == null ? null : record.keyPair.getPublic();
    }

    /** RetKeyRespond: userCertNo, retPubKey, retPriKey (SignedAndEnvelopedData) */
    private DERSequence retKeyRespond(BigInteger userCertNo, KeyPair keyPair, SubjectPublicKeyInfo userPubKey,
                                      AlgorithmIdentifier symAlg) throws Exception {
        ASN1EncodableVector v = new ASN1EncodableVector();
        v.add(new ASN1Integer(userCertNo));
        v.add(SubjectPublicKeyInfo.getInstance(keyPair.getPublic().getEncoded()));
        v.add(envelope(keyPair.getPrivate(), userPubKey, symAlg));
        return new DERSequence(v);
    }

    /**
     * SignedAndEnvelopedData ::= SEQUENCE { version, recipientInfos, digestAlgorithms,
     * encryptedContentInfo, signerInfos }: the private key encrypted with a random SM4 session key
     * (SM2: the 32-byte private value, no padding; RSA: the PKCS#1 RSAPrivateKey, PKCS#7 padding),
     * the session key encrypted to the user's signing public key, signed by the KM.
     */
    private DERSequence envelope(PrivateKey privateKey, SubjectPublicKeyInfo userPubKey, AlgorithmIdentifier symAlg)
            throws Exception {
        byte[] sessionKey = new byte[16];
        random.nextBytes(sessionKey);

        byte[] content;
        BufferedBlockCipher cipher;
        if (privateKey instanceof ECPrivateKey) {
            content = BigIntegers.asUnsignedByteArray(32, ((ECPrivateKey) privateKey).getS());
            cipher = new BufferedBlockCipher(new SM4Engine());
        } else {
            content = PrivateKeyInfo.getInstance(privateKey.getEncoded()).parsePrivateKey().toASN1Primitive()
                    .getEncoded(ASN1Encoding.DER);
            cipher = new PaddedBufferedBlockCipher(new SM4Engine(), new PKCS7Padding());
        }
        cipher.init(true, new KeyParameter(sessionKey));
        byte[] encrypted = new byte[cipher.getOutputSize(content.length)];
        int len = cipher.processBytes(content, 0, content.length, encrypted, 0);
        cipher.doFinal(encrypted, len);

        AlgorithmIdentifier keyEncryptionAlgorithm;
        byte[] encryptedKey;
        CipherParameters userKey = PublicKeyFactory.createKey(userPubKey);
        if (PKCSObjectIdentifiers.rsaEncryption.equals(userPubKey.getAlgorithm().getAlgorithm())) {
            keyEncryptionAlgorithm = new AlgorithmIdentifier(PKCSObjectIdentifiers.rsaEncryption);
            PKCS1Encoding rsa = new PKCS1Encoding(new RSAEngine());
            rsa.init(true, new ParametersWithRandom(userKey, random));
            encryptedKey = rsa.processBlock(sessionKey, 0, sessionKey.length);
        } else {
            keyEncryptionAlgorithm = new AlgorithmIdentifier(SM2_ENCRYPT);
            encryptedKey = sm2EncryptAsn1(userKey, sessionKey);
        }
        byte[] keyId = sha1(userPubKey.getPublicKeyData().getBytes());
        KeyTransRecipientInfo recipient = new KeyTransRecipientInfo(
                new RecipientIdentifier(new DEROctetString(keyId)), keyEncryptionAlgorithm, new DEROctetString(encryptedKey));

        ASN1Integer version = new ASN1Integer(1);
        DERSet recipientInfos = new DERSet(recipient);
        boolean sm2Km = !(signKeyPair.getPrivate() instanceof java.security.interfaces.RSAPrivateKey);
        AlgorithmIdentifier digestAlgorithm = new AlgorithmIdentifier(sm2Km ? GMObjectIdentifiers.sm3 : OIWObjectIdentifiers.idSHA1);
        DERSet digestAlgorithms = new DERSet(digestAlgorithm);
        EncryptedContentInfo encryptedContentInfo = new EncryptedContentInfo(GM_DATA, symAlg, new DEROctetString(encrypted));

        ByteArrayOutputStream signed = new ByteArrayOutputStream();
        signed.write(version.getEncoded());
        signed.write(recipientInfos.getEncoded());
        signed.write(digestAlgorithms.getEncoded());
        signed.write(encryptedContentInfo.getEncoded());
        SignerInfo signerInfo = new SignerInfo(
                new SignerIdentifier(new IssuerAndSerialNumber(X500Name.getInstance(signCert.getIssuerX500Principal().getEncoded()),
                        signCert.getSerialNumber())),
                digestAlgorithm, (org.bouncycastle.asn1.ASN1Set) null,
                new AlgorithmIdentifier(sm2Km ? SM2_SIGN : PKCSObjectIdentifiers.rsaEncryption),
                new DEROctetString(sign(signKeyPair.getPrivate(), signed.toByteArray())), (org.bouncycastle.asn1.ASN1Set) null);

        ASN1EncodableVector v = new ASN1EncodableVector();
        v.add(version);
        v.add(recipientInfos);
        v.add(digestAlgorithms);
        v.add(encryptedContentInfo);
        v.add(new DERSet(signerInfo));
        return new DERSequence(v);
    }

    /** SM2 encryption (C1 | C2 | C3 from the engine), returned as SEQUENCE { x, y, hash (C3), cipherText (C2) } */
    private byte[] sm2EncryptAsn1(CipherParameters publicKey, byte[] data) throws Exception {
        SM2Engine engine = new SM2Engine();
        engine.init(true, new ParametersWithRandom(publicKey, random));
        byte[] c1c2c3 = engine.processBlock(data, 0, data.length);
        int c3Len = new SM3Digest().getDigestSize();
        byte[] c1 = new byte[65];
        System.arraycopy(c1c2c3, 0, c1, 0, 65);
        ECPoint point = ((org.bouncycastle.crypto.params.ECPublicKeyParameters) publicKey).getParameters().getCurve()
                .decodePoint(c1).normalize();
        byte[] c2 = new byte[data.length];
        System.arraycopy(c1c2c3, 65, c2, 0, data.length);
        byte[] c3 = new byte[c3Len];
        System.arraycopy(c1c2c3, c1c2c3.length - c3Len, c3, 0, c3Len);
        ASN1EncodableVector v = new ASN1EncodableVector();
        v.add(new ASN1Integer(point.getAffineXCoord().toBigInteger()));
        v.add(new ASN1Integer(point.getAffineYCoord().toBigInteger()));
        v.add(new DEROctetString(c3));
        v.add(new DEROctetString(c2));
        return new DERSequence(v).getEncoded(ASN1Encoding.DER);
    }

    /** ErrorPkgRespond: errNo, [0] errDesc */
    private ASN1Encodable error(int errNo, String desc) {
        ASN1EncodableVector v = new ASN1EncodableVector();
        v.add(new ASN1Integer(errNo));
        v.add(new DERTaggedObject(true, 0, new DEROctetString(desc.getBytes(StandardCharsets.UTF_8))));
        return new DERTaggedObject(true, 3, new DERSequence(v));
    }

    /** EntName: hashAlgorithm, entName, entPubKeyHash, serialNumber (of the KM certificate) */
    private DERSequence entName() throws Exception {
        ASN1EncodableVector v = new ASN1EncodableVector();
        v.add(new AlgorithmIdentifier(OIWObjectIdentifiers.idSHA1));
        v.add(new GeneralName(X500Name.getInstance(signCert.getSubjectX500Principal().getEncoded())));
        v.add(new DEROctetString(sha1(SubjectPublicKeyInfo.getInstance(signCert.getPublicKey().getEncoded())
                .getPublicKeyData().getBytes())));
        v.add(new ASN1Integer(signCert.getSerialNumber()));
        return new DERSequence(v);
    }

    private static ASN1ObjectIdentifier signatureOid(PrivateKey key) {
        return key instanceof java.security.interfaces.RSAPrivateKey
                ? PKCSObjectIdentifiers.sha256WithRSAEncryption : GMObjectIdentifiers.sm2sign_with_sm3;
    }

    private static String signatureName(ASN1ObjectIdentifier oid) {
        if (GMObjectIdentifiers.sm2sign_with_sm3.equals(oid)) {
            return "SM3withSM2";
        } else if (PKCSObjectIdentifiers.sha1WithRSAEncryption.equals(oid)) {
            return "SHA1withRSA";
        } else if (PKCSObjectIdentifiers.sha256WithRSAEncryption.equals(oid)) {
            return "SHA256withRSA";
        }
        throw new IllegalArgumentException("unsupported signature algorithm " + oid);
    }

    private static byte[] sign(PrivateKey key, byte[] data) throws Exception {
        Signature signature = Signature.getInstance(signatureName(signatureOid(key)), BouncyCastleProvider.PROVIDER_NAME);
        signature.initSign(key);
        signature.update(data);
        return signature.sign();
    }

    private static boolean verify(ASN1ObjectIdentifier oid, PublicKey key, byte[] data, byte[] sig) throws Exception {
        Signature signature = Signature.getInstance(signatureName(oid), BouncyCastleProvider.PROVIDER_NAME);
        signature.initVerify(key);
        signature.update(data);
        return signature.verify(sig);
    }

    private static byte[] sha1(byte[] data) throws Exception {
        return MessageDigest.getInstance("SHA-1").digest(data);
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        int n;
        while ((n = in.read(buffer)) > 0) {
            out.write(buffer, 0, n);
        }
        return out.toByteArray();
    }

    private static final class KeyRecord {
        private final KeyPair keyPair;
        private volatile boolean revoked;

        private KeyRecord(KeyPair keyPair) {
            this.keyPair = keyPair;
        }
    }

    /**
     * Runs the stand-in KM for a CA: {@code java -cp stubs-1.0.0.jar com.ralvalor.km.server.KmServer
     * <config.path> <httpPort> <tcpPort>}. It makes SM2 keys and self-signed certificates for the KM and
     * for the CA's communication with it, writes the files the CA reads under config.path (km/
     * appSignCert.p7b, appSignPrivate.key, appSignPublickey.pem, kmServerSignCert.p7b; swxa/certs/ck/
     * swxaComm.cer, swxaCa.cer), and serves until stopped.
     * <p>With a fourth argument, the CA's KM communication certificate request (the P10 of
     * POST /v1/config/km/p10), the KM acts as its own CA instead: it issues the CA's communication
     * certificate for the key of the request and writes the files an administrator uploads into the
     * first argument's directory: kmCaCert.cer and kmCommCert.cer (PEM, POST /v1/config/km),
     * appSignCert.p7b, appEncCert.p7b, kmServerSignCert.p7b and kmServerEncCert.p7b (PEM PKCS#7,
     * POST /v1/system/ca/config/xdjakm).
     */
    public static void main(String[] args) throws Exception {
        String configPath = args[0].endsWith("/") ? args[0] : args[0] + "/";
        KeyPair kmKeys = sm2KeyPair();
        X509Certificate kmCert = selfSigned("CN=KM Server,O=KM", kmKeys);
        if (args.length > 3) {
            serve(new KmServer(kmKeys, kmCert, issueUploads(configPath, args[3], kmKeys, kmCert)), args, configPath);
            return;
        }
        KeyPair caKeys = sm2KeyPair();
        X509Certificate caCommCert = selfSigned("CN=CA KM Communication,O=CA", caKeys);

        File km = new File(configPath + "km");
        File ck = new File(configPath + "swxa/certs/ck");
        if (!km.isDirectory() && !km.mkdirs() || !ck.isDirectory() && !ck.mkdirs()) {
            throw new IOException("cannot create " + km + " and " + ck);
        }
        writeP7b(new File(km, "appSignCert.p7b"), caCommCert);
        writeP7b(new File(km, "kmServerSignCert.p7b"), kmCert);
        writePem(new File(km, "appSignPrivate.key"), caKeys);
        writePem(new File(km, "appSignPublickey.pem"), caKeys.getPublic());
        writePem(new File(ck, "swxaComm.cer"), caCommCert);
        writePem(new File(ck, "swxaCa.cer"), kmCert);

        serve(new KmServer(kmKeys, kmCert, caCommCert), args, configPath);
    }

    private static void serve(KmServer server, String[] args, String configPath) throws Exception {
        int http = server.startHttp(Integer.parseInt(args[1]));
        int tcp = server.startTcp(Integer.parseInt(args[2]));
        System.out.println("KM stand-in: http port " + http + ", tcp port " + tcp + ", files under " + configPath);
        Thread.currentThread().join();
    }

    /**
     * Issues, signed by the KM certificate, the CA's communication certificate for the key of the P10
     * (PEM or DER) and an encryption certificate each for the CA and for the KM (keys the KM keeps to
     * itself); writes them for upload and returns the communication certificate.
     */
    private static X509Certificate issueUploads(String dir, String p10File, KeyPair kmKeys, X509Certificate kmCert)
            throws Exception {
        byte[] p10 = Files.readAllBytes(new File(p10File).toPath());
        try (PemReader reader = new PemReader(
                new InputStreamReader(new ByteArrayInputStream(p10), StandardCharsets.US_ASCII))) {
            PemObject pem = reader.readPemObject();
            p10 = pem == null ? p10 : pem.getContent();
        }
        PKCS10CertificationRequest request = new PKCS10CertificationRequest(p10);
        X500Name caName = request.getSubject();
        X500Name kmName = X500Name.getInstance(kmCert.getSubjectX500Principal().getEncoded());
        X509Certificate commCert = issued(kmName, caName, request.getSubjectPublicKeyInfo(), kmKeys.getPrivate());
        X509Certificate caEncCert = issued(kmName, caName, SubjectPublicKeyInfo.getInstance(sm2KeyPair().getPublic().getEncoded()),
                kmKeys.getPrivate());
        X509Certificate kmEncCert = issued(kmName, kmName, SubjectPublicKeyInfo.getInstance(sm2KeyPair().getPublic().getEncoded()),
                kmKeys.getPrivate());
        File out = new File(dir);
        if (!out.isDirectory() && !out.mkdirs()) {
            throw new IOException("cannot create " + out);
        }
        writePem(new File(out, "kmCaCert.cer"), kmCert);
        writePem(new File(out, "kmCommCert.cer"), commCert);
        writeP7b(new File(out, "appSignCert.p7b"), commCert, kmCert);
        writeP7b(new File(out, "appEncCert.p7b"), caEncCert, kmCert);
        writeP7b(new File(out, "kmServerSignCert.p7b"), kmCert);
        writeP7b(new File(out, "kmServerEncCert.p7b"), kmEncCert, kmCert);
        return commCert;
    }

    private static X509Certificate issued(X500Name issuer, X500Name subject, SubjectPublicKeyInfo publicKey,
                                          PrivateKey issuerKey) throws Exception {
        Date notBefore = new Date(System.currentTimeMillis() - 60000L);
        Date notAfter = new Date(notBefore.getTime() + 10L * 365 * 24 * 3600 * 1000);
        X509v3CertificateBuilder builder = new X509v3CertificateBuilder(issuer, BigInteger.valueOf(System.nanoTime()),
                notBefore, notAfter, subject, publicKey);
        return new JcaX509CertificateConverter().setProvider(BouncyCastleProvider.PROVIDER_NAME).getCertificate(
                builder.build(new JcaContentSignerBuilder("SM3withSM2").setProvider(BouncyCastleProvider.PROVIDER_NAME)
                        .build(issuerKey)));
    }

    private static KeyPair sm2KeyPair() throws Exception {
        KeyPairGenerator generator = KeyPairGenerator.getInstance("EC", BouncyCastleProvider.PROVIDER_NAME);
        generator.initialize(new ECGenParameterSpec("sm2p256v1"), new SecureRandom());
        return generator.generateKeyPair();
    }

    private static X509Certificate selfSigned(String dn, KeyPair keyPair) throws Exception {
        return issued(new X500Name(dn), new X500Name(dn), SubjectPublicKeyInfo.getInstance(keyPair.getPublic().getEncoded()),
                keyPair.getPrivate());
    }

    private static void writeP7b(File file, X509Certificate... certs) throws Exception {
        CMSSignedDataGenerator generator = new CMSSignedDataGenerator();
        generator.addCertificates(new JcaCertStore(Arrays.asList(certs)));
        byte[] p7b = generator.generate(new org.bouncycastle.cms.CMSProcessableByteArray(new byte[0])).getEncoded();
        try (PemWriter writer = new PemWriter(new FileWriter(file))) {
            writer.writeObject(new PemObject("PKCS7", p7b));
        }
    }

    private static void writePem(File file, Object object) throws IOException {
        try (Writer out = new FileWriter(file); JcaPEMWriter writer = new JcaPEMWriter(out)) {
            writer.writeObject(object);
        }
    }
}
