/*
 * Abstract base for issue bodies that keeps the shared header: version, type, an optional nonce,
 * an optional number and a time. The sequence constructor reads these fields and leaves the
 * protected enumeration just past the time, so subclass constructors can read their own trailing
 * elements. getVector writes the header in the same order, so subclasses append their fields after
 * it.
 */
package com.ralvalor.pki.asn1.issue;

import java.util.Enumeration;

import org.bouncycastle.asn1.ASN1EncodableVector;
import org.bouncycastle.asn1.ASN1GeneralizedTime;
import org.bouncycastle.asn1.ASN1Integer;
import org.bouncycastle.asn1.ASN1Object;
import org.bouncycastle.asn1.ASN1OctetString;
import org.bouncycastle.asn1.ASN1Sequence;

public abstract class TBSIssue extends ASN1Object {
    /**
     * Both constructors set this version, so the version read from an encoding is ignored.
     */
    protected static final ASN1Integer V1 = new ASN1Integer(0);

    ASN1Integer version;

    ASN1Integer type;

    ASN1OctetString transNonce;

    ASN1Integer number;

    ASN1GeneralizedTime time;

    /**
     * Set only by the sequence constructor and left null by the value constructor.
     */
    protected Enumeration enumeration;

    public TBSIssue(ASN1Sequence exs) {
        enumeration = exs.getObjects();
        // Skips the encoded version element without reading it.
        enumeration.nextElement();
        this.version = V1;
        this.type = ASN1Integer.getInstance(enumeration.nextElement());
        // Presence is detected by type. For example, {0, 5, time} gives type 5, a null nonce, a
        // null number and that time. If the sequence runs out, nextElement throws.
        Object element = enumeration.nextElement();
        if (element instanceof ASN1OctetString) {
            this.transNonce = ASN1OctetString.getInstance(element);
            element = enumeration.nextElement();
        }
        if (element instanceof ASN1Integer) {
            this.number = ASN1Integer.getInstance(element);
            element = enumeration.nextElement();
        }
        // Whatever element remains here must be a GeneralizedTime, or getInstance throws
        // IllegalArgumentException.
        this.time = ASN1GeneralizedTime.getInstance(element);
    }

    public TBSIssue(ASN1Integer type, ASN1OctetString transNonce, ASN1Integer number, ASN1GeneralizedTime time) {
        this.version = V1;
        this.type = type;
        this.transNonce = transNonce;
        this.number = number;
        this.time = time;
    }

    public ASN1Integer getVersion() {
        return version;
    }

    public ASN1Integer getType() {
        return type;
    }

    public ASN1OctetString getTransNonce() {
        return transNonce;
    }

    public ASN1Integer getNumber() {
        return number;
    }

    public ASN1GeneralizedTime getTime() {
        return time;
    }


    /**
     * Shared header for subclass encodings. Nonce and number are left out when null, and the
     * sequence constructor recognises whether each is present.
     */
    public ASN1EncodableVector getVector() {
        ASN1EncodableVector asn = new ASN1EncodableVector();
        asn.add(this.version);
        asn.add(this.type);
        if(this.transNonce!=null)
            asn.add(this.transNonce);
        if(this.number!=null)
            asn.add(this.number);
        asn.add(this.time);
        return asn;

    }

}
