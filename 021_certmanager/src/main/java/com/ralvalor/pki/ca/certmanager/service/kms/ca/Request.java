/*
 * Represents an ASN.1 CHOICE among three key requests (apply, restore and revoke), selected by
 * context tags 0, 1 and 2. Each public constructor fills exactly one field. The private
 * constructor does the same, choosing the field from the tag number of a decoded tagged object.
 * toASN1Primitive takes the first non-null field in that order and wraps it with implicit tagging
 * under its tag number.
 */
package com.ralvalor.pki.ca.certmanager.service.kms.ca;

import com.ralvalor.pki.ca.certmanager.asn1.request.req.ApplyKeyReq;
import com.ralvalor.pki.ca.certmanager.asn1.request.req.RestoreKeyReq;
import com.ralvalor.pki.ca.certmanager.asn1.request.req.RevokeKeyReq;

import org.bouncycastle.asn1.ASN1Choice;
import org.bouncycastle.asn1.ASN1Object;
import org.bouncycastle.asn1.ASN1Primitive;
import org.bouncycastle.asn1.ASN1TaggedObject;
import org.bouncycastle.asn1.DERTaggedObject;

public class Request extends ASN1Object implements ASN1Choice {

	private ApplyKeyReq applyKeyReq;

	private RestoreKeyReq restoreKeyReq;

	private RevokeKeyReq revokeKeyReq;

	public static Request getInstance(Object o)
    {
        if (o instanceof Request)
        {
            return (Request)o;
        }
        if (o instanceof ASN1TaggedObject)
        {
            return new Request((ASN1TaggedObject)o);
        }

        // Input that is neither a Request nor a tagged object returns null rather than throwing,
        // so callers must check the result.
        return null;
    }

	private Request(ASN1TaggedObject obj){
		// The whole tagged object, not only its content, is passed to the matching request type's
		// getInstance. An unknown tag, such as 3, throws.
		if(obj.getTagNo() == 0){

			this.applyKeyReq = ApplyKeyReq.getInstance(obj);
		} else if(obj.getTagNo() == 1){

			this.restoreKeyReq = RestoreKeyReq.getInstance(obj);
		} else if(obj.getTagNo() == 2){

			this.revokeKeyReq = RevokeKeyReq.getInstance(obj);
		} else{

			throw new IllegalArgumentException("unknown tag: " + obj.getTagNo());
		}
	}

	 public Request(ApplyKeyReq applyKeyReq)
	    {
	        // Rejecting null keeps exactly one field set, which the encoder relies on to choose a
	        // tag.
	        if (applyKeyReq == null)
	        {
	            throw new IllegalArgumentException("'applyKeyReq' cannot be null");
	        }

	        this.applyKeyReq = applyKeyReq;
	    }

	 public  Request(RestoreKeyReq restoreKeyReq)
	    {
	        if (restoreKeyReq == null)
	        {
	            throw new IllegalArgumentException("'restoreKeyReq' cannot be null");
	        }

	        this.restoreKeyReq = restoreKeyReq;
	    }

	 public  Request(RevokeKeyReq revokeKeyReq)
	    {
	        if (revokeKeyReq == null)
	        {
	            throw new IllegalArgumentException("'revokeKeyReq' cannot be null");
	        }

	        this.revokeKeyReq = revokeKeyReq;
	    }


	public ApplyKeyReq getApplyKeyReq() {

		return applyKeyReq;
	}

	public RestoreKeyReq getRestoreKeyReq() {
		return restoreKeyReq;
	}

	public RevokeKeyReq getRevokeKeyReq() {
		return revokeKeyReq;
	}

	@Override
	public ASN1Primitive toASN1Primitive() {
		if (applyKeyReq != null)
        {
            return new DERTaggedObject(false, 0, applyKeyReq);
        }
        if (restoreKeyReq != null)
        {
            return new DERTaggedObject(false, 1, restoreKeyReq);
        }

        // Tag 2 is reached only when neither of the other two fields is set.
        return new DERTaggedObject(false, 2, revokeKeyReq);
	}

}
