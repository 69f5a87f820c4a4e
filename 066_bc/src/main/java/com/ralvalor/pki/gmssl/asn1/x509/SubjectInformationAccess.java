/*
 * Holds the subject information access extension as an array of AccessDescription. It is built
 * either from given descriptions or by parsing a DER sequence through getInstance, and is encoded
 * back as a DER SEQUENCE in the same order. The array is cloned on the way in and on the way out,
 * so replacing an element in a caller's array never changes the held descriptions.
 */
package com.ralvalor.pki.gmssl.asn1.x509;

import org.bouncycastle.asn1.ASN1EncodableVector;
import org.bouncycastle.asn1.ASN1Object;
import org.bouncycastle.asn1.ASN1ObjectIdentifier;
import org.bouncycastle.asn1.ASN1Primitive;
import org.bouncycastle.asn1.ASN1Sequence;
import org.bouncycastle.asn1.DERSequence;
import org.bouncycastle.asn1.x509.AccessDescription;
import org.bouncycastle.asn1.x509.Extension;
import org.bouncycastle.asn1.x509.Extensions;

/**
 * 主体信息访问扩展（RFC 5280 4.2.2.2）
 * <pre>
 * SubjectInfoAccessSyntax ::= SEQUENCE SIZE (1..MAX) OF AccessDescription
 * </pre>
 */
public class SubjectInformationAccess extends ASN1Object {

    /**
     * The caRepository access method, id-ad 5 under the PKIX access-descriptor arc.
     */
    public static final ASN1ObjectIdentifier id_ad_caRepository = new ASN1ObjectIdentifier("1.3.6.1.5.5.7.48.5");

    private final AccessDescription[] descriptions;

    public SubjectInformationAccess(AccessDescription description) {
        // Wraps the single description into a one-element array and reuses the array constructor.
        this(new AccessDescription[]{description});
    }

    public SubjectInformationAccess(AccessDescription[] descriptions) {
        this.descriptions = descriptions.clone();
    }

    private SubjectInformationAccess(ASN1Sequence seq) {
        // Enforces the SIZE (1..MAX) rule when parsing, so an empty SEQUENCE is rejected instead
        // of producing an empty extension.
        if (seq.size() < 1) {
            throw new IllegalArgumentException("sequence may not be empty");
        }
        descriptions = new AccessDescription[seq.size()];
        for (int i = 0; i != seq.size(); i++) {
            descriptions[i] = AccessDescription.getInstance(seq.getObjectAt(i));
        }
    }

    /**
     * Returns an existing instance unchanged, parses anything ASN1Sequence.getInstance accepts,
     * and maps null to null.
     */
    public static SubjectInformationAccess getInstance(Object obj) {
        if (obj instanceof SubjectInformationAccess) {
            return (SubjectInformationAccess) obj;
        }
        if (obj != null) {
            return new SubjectInformationAccess(ASN1Sequence.getInstance(obj));
        }
        return null;
    }

    /**
     * 从扩展中取主体信息访问扩展，没有时返回null
     */
    public static SubjectInformationAccess fromExtensions(Extensions extensions) {
        // Bouncy Castle yields null when the extension is absent, and getInstance passes that null
        // straight through.
        return getInstance(extensions.getExtensionParsedValue(Extension.subjectInfoAccess));
    }

    public AccessDescription[] getAccessDescriptions() {
        return descriptions.clone();
    }

    @Override
    public ASN1Primitive toASN1Primitive() {
        ASN1EncodableVector vec = new ASN1EncodableVector();
        for (AccessDescription description : descriptions) {
            // Descriptions are written in array order, so a parsed value re-encodes with its
            // original element order.
            vec.add(description);
        }
        return new DERSequence(vec);
    }
}
