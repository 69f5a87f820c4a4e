/*
 * Wraps a KSRespond together with a signature algorithm and a signature value as a fixed
 * three-element ASN.1 SEQUENCE. The constructor parses each position in turn, and toASN1Primitive
 * writes the fields back as DER in the same order.
 */
package com.ralvalor.pki.ca.certmanager.service.kms.ca;

import org.bouncycastle.asn1.ASN1EncodableVector;
import org.bouncycastle.asn1.ASN1Object;
import org.bouncycastle.asn1.ASN1Primitive;
import org.bouncycastle.asn1.ASN1Sequence;
import org.bouncycastle.asn1.DEROctetString;
import org.bouncycastle.asn1.DERSequence;
import org.bouncycastle.asn1.x509.AlgorithmIdentifier;

public class KMRespond  extends ASN1Object {

	private KSRespond ksRespond;

	private AlgorithmIdentifier signatureAlgorithm;

	private DEROctetString signatureValue;

	public KMRespond(ASN1Sequence instance) {

		// Every element is mandatory, so any other count fails before a field is set.
		if(instance.size() != 3){
			throw new IllegalArgumentException("the size for instance is wrong!");
		}

		// KSRespond.getInstance runs its own size and version checks on this first element.
		this.ksRespond = KSRespond.getInstance(instance.getObjectAt(0));

		this.signatureAlgorithm = AlgorithmIdentifier.getInstance(instance.getObjectAt(1));

		this.signatureValue = (DEROctetString) DEROctetString.getInstance(instance.getObjectAt(2));
	}

	public static KMRespond getInstance(Object obj)
    {
        if (obj instanceof KMRespond)
        {
            return (KMRespond)obj;
        }
        else if (null != obj)
        {
            // Any input that is not already a KMRespond must read as a sequence, or
            // ASN1Sequence.getInstance throws.
            return new KMRespond(ASN1Sequence.getInstance(obj));
        }

        throw new IllegalArgumentException("obj is null!");
    }



	@Override
	public ASN1Primitive toASN1Primitive() {

		ASN1EncodableVector v = new ASN1EncodableVector();
        // The order here must match the parse order, or re-reading the output would fail the
        // per-position type checks.
        v.add(ksRespond);
        v.add(signatureAlgorithm);
        v.add(signatureValue);

        return new DERSequence(v);
	}

	public KSRespond getKsRespond() {
		return ksRespond;
	}

	public AlgorithmIdentifier getSignatureAlgorithm() {
		return signatureAlgorithm;
	}

	public DEROctetString getSignatureValue() {
		return signatureValue;
	}

}
