/*
 * Models an error reply as an ASN.1 SEQUENCE of an integer error number followed by an optional
 * description under explicit context tag 0. Parsing goes through getInstance, which accepts an
 * existing object, a bare integer, or anything that reads as a sequence. toASN1Primitive writes
 * the same layout back as DER, leaving out the description when it is null.
 */
package com.ralvalor.pki.ca.certmanager.service.kms.ca;

import org.bouncycastle.asn1.ASN1EncodableVector;
import org.bouncycastle.asn1.ASN1Integer;
import org.bouncycastle.asn1.ASN1Object;
import org.bouncycastle.asn1.ASN1Primitive;
import org.bouncycastle.asn1.ASN1Sequence;
import org.bouncycastle.asn1.ASN1TaggedObject;
import org.bouncycastle.asn1.DEROctetString;
import org.bouncycastle.asn1.DERSequence;
import org.bouncycastle.asn1.DERTaggedObject;

/**
 * 错误返回信息
 *
 */
public class ErrorPkgRespond extends ASN1Object {

	private ASN1Integer errNo;

	private DEROctetString errDesc;

	public ErrorPkgRespond(ASN1Sequence instance) {

		// A sequence with no elements or with more than two is rejected, because only the error
		// number is mandatory.
		if ((instance.size() < 1) || (instance.size() > 2))
        {
            throw new IllegalArgumentException("wrong size for ErrorPkgRespond");
        }

		this.errNo = ASN1Integer.getInstance(instance.getObjectAt(0));

        // With at most two elements, only index 1 can be visited, so the loop runs once or not at
        // all.
        for (int i = instance.size() - 1; i > 0; i--)
        {
            // The element must be a tagged object. Any other type throws IllegalArgumentException.
            ASN1TaggedObject tagged = ASN1TaggedObject.getInstance(instance.getObjectAt(i));
            // Tags other than 0 are skipped silently, which leaves errDesc null.
            switch (tagged.getTagNo())
            {

                case 0:
                	this.errDesc = (DEROctetString) DEROctetString.getInstance(tagged.getObject());
                    break;
                default:
                    break;
            }
        }
	}

	public static ErrorPkgRespond getInstance(Object obj)
    {
        if (obj instanceof ErrorPkgRespond)
        {
            return (ErrorPkgRespond)obj;
        }
        else if (obj instanceof ASN1Integer)
        {
            // A bare integer becomes an error with no description. Encoding it later yields a
            // one-element sequence, not the integer on its own.
            return new ErrorPkgRespond((ASN1Integer)obj, null);
        }
        else if (obj != null)
        {
            return new ErrorPkgRespond(ASN1Sequence.getInstance(obj));
        }

        throw new IllegalArgumentException("obj is null!");
    }



	public ErrorPkgRespond(ASN1Integer errNo, 
						   DEROctetString errDesc)
    {
        this.errNo = errNo;
        this.errDesc = errDesc;
    }

	@Override
	public ASN1Primitive toASN1Primitive() {
		ASN1EncodableVector v = new ASN1EncodableVector();

        v.add(errNo);
        // Omitting a null description produces the one-element form, which the sequence
        // constructor accepts on the way back in.
        if (errDesc != null)
        {
            v.add(new DERTaggedObject(true, 0, errDesc));
        }

        return new DERSequence(v);
	}

	public ASN1Integer getErrNo() {
		return errNo;
	}

	public DEROctetString getErrDesc() {
		return errDesc;
	}

}
