/*
 * Reads and writes the ApplyKeyReq ASN.1 structure. It decodes either from the content of an
 * implicitly tagged object or from a plain sequence, and it can also be assembled from ready-made
 * ASN.1 parts. toASN1Primitive writes the six fields back in the same order the sequence
 * constructor reads them, so decoding and encoding round-trip. The nested beneficiary data is
 * handled by AppUserInfo.
 */
package com.ralvalor.pki.ca.certmanager.asn1.request.req;

import com.ralvalor.pki.ca.certmanager.ans1.request.bean.AppUserInfo;

import org.bouncycastle.asn1.ASN1EncodableVector;
import org.bouncycastle.asn1.ASN1Integer;
import org.bouncycastle.asn1.ASN1Object;
import org.bouncycastle.asn1.ASN1Primitive;
import org.bouncycastle.asn1.ASN1Sequence;
import org.bouncycastle.asn1.ASN1TaggedObject;
import org.bouncycastle.asn1.DERSequence;
import org.bouncycastle.asn1.x509.AlgorithmIdentifier;

/**
 *
 * 申请密钥请求
 * <pre>
 * ApplyKeyReq ::= SEQUENCE {
 *     appKeyType   AlgorithmIdentifier,
 *     appKeyLen    INTEGER,
 *     retAsymAlg   AlgorithmIdentifier,
 *     retSymAlg    AlgorithmIdentifier,
 *     retHashAlg   AlgorithmIdentifier,
 *     appUserInfo  AppUserInfo }
 * </pre>
 */
public class ApplyKeyReq extends ASN1Object {
    /** 申请的密钥类型 */
    private AlgorithmIdentifier appKeyType;
    /** 申请的密钥长度 */
    private ASN1Integer appKeyLen;
    /** 加密受益人私钥的非对称算法 */
    private AlgorithmIdentifier retAsymAlg;
    /** 加密受益人私钥的对称算法 */
    private AlgorithmIdentifier retSymAlg;
    /** 摘要算法 */
    private AlgorithmIdentifier retHashAlg;
    /** 受益人信息 */
    private AppUserInfo appUserInfo;

    /**
     * 隐式标记的[0]申请请求
     */
    public static ApplyKeyReq getInstance(ASN1TaggedObject obj) {
        // Only the tag's content is read here; the tag number is not checked. The caller must have
        // already picked this type from the tag.
        return new ApplyKeyReq(ASN1Sequence.getInstance(obj, false));
    }

    public ApplyKeyReq(ASN1Sequence sequence) {
        // Exactly six elements are required. There are no optional fields, so a shorter or longer
        // sequence is rejected before any field is read.
        if (sequence.size() != 6) {
            throw new IllegalArgumentException("wrong size for ApplyKeyReq");
        }
        this.appKeyType = AlgorithmIdentifier.getInstance(sequence.getObjectAt(0));
        this.appKeyLen = ASN1Integer.getInstance(sequence.getObjectAt(1));
        this.retAsymAlg = AlgorithmIdentifier.getInstance(sequence.getObjectAt(2));
        this.retSymAlg = AlgorithmIdentifier.getInstance(sequence.getObjectAt(3));
        this.retHashAlg = AlgorithmIdentifier.getInstance(sequence.getObjectAt(4));
        // AppUserInfo.getInstance parses the nested sequence, including its optional tagged
        // fields.
        this.appUserInfo = AppUserInfo.getInstance(sequence.getObjectAt(5));
    }

    /**
     * Stores the given objects as they are, with no checks. Every field must be non-null before
     * toASN1Primitive is called, because each one is added to the sequence unconditionally.
     */
    public ApplyKeyReq(AlgorithmIdentifier appKeyType, ASN1Integer appKeyLen, AlgorithmIdentifier retAsymAlg,
                       AlgorithmIdentifier retSymAlg, AlgorithmIdentifier retHashAlg, AppUserInfo appUserInfo) {
        this.appKeyType = appKeyType;
        this.appKeyLen = appKeyLen;
        this.retAsymAlg = retAsymAlg;
        this.retSymAlg = retSymAlg;
        this.retHashAlg = retHashAlg;
        this.appUserInfo = appUserInfo;
    }

    @Override
    public ASN1Primitive toASN1Primitive() {
        // The order must match the sequence constructor's positions 0 to 5, or a re-decoded
        // request would read fields into the wrong slots.
        ASN1EncodableVector v = new ASN1EncodableVector();
        v.add(appKeyType);
        v.add(appKeyLen);
        v.add(retAsymAlg);
        v.add(retSymAlg);
        v.add(retHashAlg);
        v.add(appUserInfo);
        return new DERSequence(v);
    }
}
