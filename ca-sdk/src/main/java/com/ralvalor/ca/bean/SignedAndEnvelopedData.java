/*
 * Models PKCS#7 signedAndEnvelopedData as plain fields, built either from values or by walking an
 * ASN.1 sequence, and encodes them back to a DER sequence. Parsing takes the first four elements
 * by position and then sorts the rest: implicit [0] and [1] tags fill certificates and crls, and
 * any untagged element fills signerInfos. Encoding adds the optional tagged sets only when they
 * are non-null and keeps the field order of the structure. CmpApi builds one of these around a
 * CA-encrypted private key and calls getDEREncoded to send it on.
 */
package com.ralvalor.ca.bean;

import java.io.IOException;
import java.util.Enumeration;

import org.bouncycastle.asn1.ASN1Encodable;
import org.bouncycastle.asn1.ASN1EncodableVector;
import org.bouncycastle.asn1.ASN1Encoding;
import org.bouncycastle.asn1.ASN1Integer;
import org.bouncycastle.asn1.ASN1Object;
import org.bouncycastle.asn1.ASN1Primitive;
import org.bouncycastle.asn1.ASN1Sequence;
import org.bouncycastle.asn1.ASN1Set;
import org.bouncycastle.asn1.ASN1TaggedObject;
import org.bouncycastle.asn1.DERSequence;
import org.bouncycastle.asn1.DERTaggedObject;
import org.bouncycastle.asn1.cms.EncryptedContentInfo;

/**
 * PKCS#7 签名及数字信封（signedAndEnvelopedData，内容类型4）
 * <pre>
 * SignedAndEnvelopedData ::= SEQUENCE {
 *     version Version,
 *     recipientInfos RecipientInfos,
 *     digestAlgorithms DigestAlgorithmIdentifiers,
 *     encryptedContentInfo EncryptedContentInfo,
 *     certificates [0] IMPLICIT ExtendedCertificatesAndCertificates OPTIONAL,
 *     crls [1] IMPLICIT CertificateRevocationLists OPTIONAL,
 *     signerInfos SignerInfos }
 * </pre>
 */
public class SignedAndEnvelopedData extends ASN1Object {

    private ASN1Integer version;
    private ASN1Set recipientInfos;
    private ASN1Set digestAlgorithms;
    private EncryptedContentInfo encryptedContentInfo;
    /**
     * certificates and crls stay null when absent, and toASN1Primitive then leaves out their tags
     * entirely.
     */
    private ASN1Set certificates;
    private ASN1Set crls;
    private ASN1Set signerInfos;

    public SignedAndEnvelopedData(ASN1Integer version, ASN1Set recipientInfos, ASN1Set digestAlgorithms,
                                  EncryptedContentInfo encryptedContentInfo, ASN1Set certificates, ASN1Set crls,
                                  ASN1Set signerInfos) {
        this.version = version;
        this.recipientInfos = recipientInfos;
        this.digestAlgorithms = digestAlgorithms;
        this.encryptedContentInfo = encryptedContentInfo;
        this.certificates = certificates;
        this.crls = crls;
        this.signerInfos = signerInfos;
    }

    public SignedAndEnvelopedData(ASN1Sequence seq) {
        Enumeration<?> e = seq.getObjects();
        version = ASN1Integer.getInstance(e.nextElement());
        recipientInfos = ASN1Set.getInstance(e.nextElement());
        digestAlgorithms = ASN1Set.getInstance(e.nextElement());
        encryptedContentInfo = EncryptedContentInfo.getInstance(e.nextElement());
        // After the four fixed fields, the rest of the sequence is read in order of appearance.
        // Tags other than 0 and 1 are ignored, and if more than one untagged element appears, the
        // last one becomes signerInfos.
        while (e.hasMoreElements()) {
            ASN1Primitive o = ((ASN1Encodable) e.nextElement()).toASN1Primitive();
            if (o instanceof ASN1TaggedObject) {
                ASN1TaggedObject tagged = (ASN1TaggedObject) o;
                if (tagged.getTagNo() == 0) {
                    // false selects implicit tagging: the context tag replaces the SET tag, so the
                    // set's contents are read directly from the tagged object.
                    certificates = ASN1Set.getInstance(tagged, false);
                } else if (tagged.getTagNo() == 1) {
                    crls = ASN1Set.getInstance(tagged, false);
                }
            } else {
                signerInfos = ASN1Set.getInstance(o);
            }
        }
    }

    /**
     * Returns an existing instance unchanged and null for null. Anything else must be readable as
     * an ASN1Sequence, which is then parsed by the constructor.
     */
    public static SignedAndEnvelopedData getInstance(Object obj) {
        if (obj instanceof SignedAndEnvelopedData) {
            return (SignedAndEnvelopedData) obj;
        }
        if (obj != null) {
            return new SignedAndEnvelopedData(ASN1Sequence.getInstance(obj));
        }
        return null;
    }

    public ASN1Integer getVersion() {
        return version;
    }

    public ASN1Set getRecipientInfos() {
        return recipientInfos;
    }

    public ASN1Set getDigestAlgorithms() {
        return digestAlgorithms;
    }

    public EncryptedContentInfo getEncryptedContentInfo() {
        return encryptedContentInfo;
    }

    public ASN1Set getCertificates() {
        return certificates;
    }

    public ASN1Set getCrls() {
        return crls;
    }

    public ASN1Set getSignerInfos() {
        return signerInfos;
    }

    /**
     * DER编码
     */
    public byte[] getDEREncoded() {
        try {
            return getEncoded(ASN1Encoding.DER);
        } catch (IOException e) {
            return null;
        }
    }

    @Override
    public ASN1Primitive toASN1Primitive() {
        ASN1EncodableVector v = new ASN1EncodableVector();
        v.add(version);
        v.add(recipientInfos);
        v.add(digestAlgorithms);
        v.add(encryptedContentInfo);
        // The tags are implicit (false) with numbers 0 and 1, matching the constructor, so a
        // parsed value re-encodes with the same element order and tagging.
        if (certificates != null) {
            v.add(new DERTaggedObject(false, 0, certificates));
        }
        if (crls != null) {
            v.add(new DERTaggedObject(false, 1, crls));
        }
        v.add(signerInfos);
        return new DERSequence(v);
    }
}
