// Stand-in for the Sansec CA-to-KMC client (com.quatetix.ca2kmc.ca.CA2KMC): sends the CA's signed key
// request (GM/T 0014 CaRequest) to the key management centre over TCP and unpacks its signed answer.
// The KM end is the stand-in com.ralvalor.km.server.KmServer (its TCP port: a 4-byte length and the
// DER message each way). The answer's signature is checked with the KMC certificate given here.
package com.quatetix.ca2kmc.ca;

import com.quatetix.asn1.ASN1Integer;
import com.quatetix.ca2kmc.bean.KMCKey;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.math.BigInteger;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.security.PublicKey;
import java.security.Security;
import java.security.Signature;
import java.security.cert.X509Certificate;

import org.bouncycastle.asn1.ASN1Encoding;
import org.bouncycastle.asn1.ASN1ObjectIdentifier;
import org.bouncycastle.asn1.ASN1OctetString;
import org.bouncycastle.asn1.ASN1Sequence;
import org.bouncycastle.asn1.ASN1TaggedObject;
import org.bouncycastle.asn1.gm.GMObjectIdentifiers;
import org.bouncycastle.asn1.pkcs.PKCSObjectIdentifiers;
import org.bouncycastle.asn1.x509.AlgorithmIdentifier;
import org.bouncycastle.asn1.x509.SubjectPublicKeyInfo;
import org.bouncycastle.jce.provider.BouncyCastleProvider;
import org.bouncycastle.openssl.jcajce.JcaPEMKeyConverter;
import org.bouncycastle.util.encoders.Base64;

public class CA2KMC {

    static {
        if (Security.getProvider(BouncyCastleProvider.PROVIDER_NAME) == null) {
            Security.addProvider(new BouncyCastleProvider());
        }
    }

    private final String ip;
    private final int port;
    private final X509Certificate kmcCert;

    /**
     * @param ip            KM address
     * @param port          KM TCP port
     * @param kmcCert       certificate whose key signs the KM's answers
     * @param sslConfigPath the client's SSL settings file; the stand-in link is plain TCP and does not read it
     */
    public CA2KMC(String ip, int port, X509Certificate kmcCert, String sslConfigPath) {
        this.ip = ip;
        this.port = port;
        this.kmcCert = kmcCert;
    }

    public KMCKey applyKey(ASN1Integer taskNo, byte[] caRequest) throws Exception {
        return exchange(taskNo, caRequest, 0);
    }

    public KMCKey restoreKey(ASN1Integer taskNo, byte[] caRequest) throws Exception {
        return exchange(taskNo, caRequest, 1);
    }

    public KMCKey revokeKey(ASN1Integer taskNo, byte[] caRequest) throws Exception {
        return exchange(taskNo, caRequest, 2);
    }

    private KMCKey exchange(ASN1Integer taskNo, byte[] caRequest, int expectedTag) throws Exception {
        byte[] answer;
        try (Socket socket = new Socket(ip, port)) {
            DataOutputStream out = new DataOutputStream(socket.getOutputStream());
            out.writeInt(caRequest.length);
            out.write(caRequest);
            out.flush();
            DataInputStream in = new DataInputStream(socket.getInputStream());
            int length = in.readInt();
            answer = new byte[Math.abs(length)];
            in.readFully(answer);
            if (length < 0) {
                throw new Exception("KMC refused the request: " + new String(answer, StandardCharsets.UTF_8));
            }
        }
        // KMRespond: ksRespond, signatureAlgorithm, signatureValue
        ASN1Sequence kmRespond = ASN1Sequence.getInstance(answer);
        ASN1Sequence ksRespond = ASN1Sequence.getInstance(kmRespond.getObjectAt(0));
        ASN1ObjectIdentifier sigAlg = AlgorithmIdentifier.getInstance(kmRespond.getObjectAt(1)).getAlgorithm();
        Signature signature = Signature.getInstance(GMObjectIdentifiers.sm2sign_with_sm3.equals(sigAlg) ? "SM3withSM2"
                : PKCSObjectIdentifiers.sha1WithRSAEncryption.equals(sigAlg) ? "SHA1withRSA" : "SHA256withRSA",
                BouncyCastleProvider.PROVIDER_NAME);
        signature.initVerify(kmcCert.getPublicKey());
        signature.update(ksRespond.getEncoded(ASN1Encoding.DER));
        if (!signature.verify(ASN1OctetString.getInstance(kmRespond.getObjectAt(2)).getOctets())) {
            throw new Exception("KMC answer signature does not verify");
        }
        // KSRespond: version, kmName, respondList, respondTime, taskNo
        int answeredTask = org.bouncycastle.asn1.ASN1Integer.getInstance(ksRespond.getObjectAt(4)).getValue().intValue();
        if (answeredTask != taskNo.getValue().intValue()) {
            throw new Exception("KMC answered task " + answeredTask + " for task " + taskNo.getValue());
        }
        ASN1TaggedObject respond = (ASN1TaggedObject) ASN1Sequence.getInstance(ksRespond.getObjectAt(2)).getObjectAt(0);
        ASN1Sequence body = ASN1Sequence.getInstance(respond.getObject());
        if (respond.getTagNo() == 3) {
            throw new Exception("KMC error " + org.bouncycastle.asn1.ASN1Integer.getInstance(body.getObjectAt(0)).getValue()
                    + ": " + new String(ASN1OctetString.getInstance(((ASN1TaggedObject) body.getObjectAt(1)).getObject())
                    .getOctets(), StandardCharsets.UTF_8));
        }
        if (respond.getTagNo() != expectedTag) {
            throw new Exception("KMC answered with respond [" + respond.getTagNo() + "]");
        }
        BigInteger userCertNo = org.bouncycastle.asn1.ASN1Integer.getInstance(body.getObjectAt(0)).getValue();
        if (expectedTag == 2) {
            return new KMCKey(answeredTask, userCertNo, null, null);
        }
        // RetKeyRespond: userCertNo, retPubKey, retPriKey
        PublicKey publicKey = new JcaPEMKeyConverter().setProvider(BouncyCastleProvider.PROVIDER_NAME)
                .getPublicKey(SubjectPublicKeyInfo.getInstance(body.getObjectAt(1)));
        String envelope = Base64.toBase64String(body.getObjectAt(2).toASN1Primitive().getEncoded(ASN1Encoding.DER));
        return new KMCKey(answeredTask, userCertNo, publicKey, envelope);
    }
}
