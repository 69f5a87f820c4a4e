/*
 * Reads and writes the RestoreKeyReq ASN.1 structure: three algorithm identifiers followed by a
 * certificate number and a public key. An instance is decoded from an implicitly tagged object or
 * a plain sequence, or it is built from algorithm identifiers, a BigInteger and a PublicKey.
 * toASN1Primitive writes the five fields in the same positions the sequence constructor reads
 * them.
 */
package com.ralvalor.pki.ca.certmanager.asn1.request.req;

import java.io.IOException;
import java.math.BigInteger;
import java.security.PublicKey;

import org.bouncycastle.asn1.ASN1EncodableVector;
import org.bouncycastle.asn1.ASN1Integer;
import org.bouncycastle.asn1.ASN1Object;
import org.bouncycastle.asn1.ASN1Primitive;
import org.bouncycastle.asn1.ASN1Sequence;
import org.bouncycastle.asn1.ASN1TaggedObject;
import org.bouncycastle.asn1.DERSequence;
import org.bouncycastle.asn1.x509.AlgorithmIdentifier;
import org.bouncycastle.asn1.x509.SubjectPublicKeyInfo;

/**
 *
 * 恢复密钥请求
 * <pre>
 * RestoreKeyReq ::= SEQUENCE {
 *     retAsymAlg   AlgorithmIdentifier,
 *     retSymAlg    AlgorithmIdentifier,
 *     retHashAlg   AlgorithmIdentifier,
 *     userCertNo   INTEGER,
 *     userPubKey   SubjectPublicKeyInfo }
 * </pre>
 */
public class RestoreKeyReq extends ASN1Object {
    private AlgorithmIdentifier retAsymAlg;
    private AlgorithmIdentifier retSymAlg;
    private AlgorithmIdentifier retHashAlg;
    /** 用户加密证书证书号 */
    private ASN1Integer userCertNo;
    /** 受益人（用户签名证书）公钥 */
    private SubjectPublicKeyInfo userPubKey;

    /**
     * 隐式标记的[1]恢复请求
     */
    public static RestoreKeyReq getInstance(ASN1TaggedObject obj) {
        // As in ApplyKeyReq, the tag number itself is not checked. Only the implicit content is
        // parsed as a sequence.
        return new RestoreKeyReq(ASN1Sequence.getInstance(obj, false));
    }

    public RestoreKeyReq(ASN1Sequence sequence) {
        // The sequence must have exactly five elements, because every field in the schema is
        // mandatory.
        if (sequence.size() != 5) {
            throw new IllegalArgumentException("wrong size for RestoreKeyReq");
        }
        this.retAsymAlg = AlgorithmIdentifier.getInstance(sequence.getObjectAt(0));
        this.retSymAlg = AlgorithmIdentifier.getInstance(sequence.getObjectAt(1));
        this.retHashAlg = AlgorithmIdentifier.getInstance(sequence.getObjectAt(2));
        this.userCertNo = ASN1Integer.getInstance(sequence.getObjectAt(3));
        this.userPubKey = SubjectPublicKeyInfo.getInstance(sequence.getObjectAt(4));
    }

    /**
     * Converts the certificate number to ASN1Integer. It converts the key by re-parsing its
     * encoded bytes as a SubjectPublicKeyInfo, which throws IOException if those bytes are not
     * valid ASN.1.
     */
    public RestoreKeyReq(AlgorithmIdentifier retAsymAlg, AlgorithmIdentifier retSymAlg, AlgorithmIdentifier retHashAlg,
                         BigInteger userCertNo, PublicKey userPubKey) throws IOException {
        this.retAsymAlg = retAsymAlg;
        this.retSymAlg = retSymAlg;
        this.retHashAlg = retHashAlg;
        this.userCertNo = new ASN1Integer(userCertNo);
        this.userPubKey = SubjectPublicKeyInfo.getInstance(ASN1Primitive.fromByteArray(userPubKey.getEncoded()));
    }

    @Override
    public ASN1Primitive toASN1Primitive() {
        // The order here is the schema order and the decode order. Changing it breaks
        // round-tripping with the sequence constructor.
        ASN1EncodableVector v = new ASN1EncodableVector();
        v.add(retAsymAlg);
        v.add(retSymAlg);
        v.add(retHashAlg);
        v.add(userCertNo);
        v.add(userPubKey);
        return new DERSequence(v);
    }
}
