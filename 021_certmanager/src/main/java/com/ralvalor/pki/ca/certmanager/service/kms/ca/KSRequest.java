/*
 * Builds and parses a request body as a five-element ASN.1 SEQUENCE: version, CA name, a list of
 * requests, a generalized time and a task number. The version is checked on input but not stored,
 * and toASN1Primitive always writes 1 in its place. The tagged-object getInstance unwraps the
 * inner sequence and then goes through the general getInstance.
 */
package com.ralvalor.pki.ca.certmanager.service.kms.ca;

import com.ralvalor.pki.ca.certmanager.ans1.request.bean.EntName;

import org.bouncycastle.asn1.ASN1EncodableVector;
import org.bouncycastle.asn1.ASN1GeneralizedTime;
import org.bouncycastle.asn1.ASN1Integer;
import org.bouncycastle.asn1.ASN1Object;
import org.bouncycastle.asn1.ASN1Primitive;
import org.bouncycastle.asn1.ASN1Sequence;
import org.bouncycastle.asn1.ASN1TaggedObject;
import org.bouncycastle.asn1.DERGeneralizedTime;
import org.bouncycastle.asn1.DERSequence;

public class KSRequest extends ASN1Object {

	private EntName caName;

	private ASN1Sequence requestList;

	private DERGeneralizedTime requestTime;

	private ASN1Integer taskNo;

	public static KSRequest getInstance(
    		ASN1TaggedObject obj)
    {
    	// Passing obj.isExplicit() makes the inner sequence be read according to the tag's own
    	// explicit or implicit marking.
    	return getInstance(
    			ASN1Sequence.getInstance(obj, obj.isExplicit()));
    }

	public static KSRequest getInstance(Object o)
    {
        if (o instanceof KSRequest)
        {
            return (KSRequest)o;
        }
        else if (o != null)
        {
            return new KSRequest(ASN1Sequence.getInstance(o));
        }

        throw new IllegalArgumentException("obj is null");
    }

	/**
	 * Fields are stored as given, with no checks.
	 */
	public KSRequest(EntName caName, ASN1Sequence requestList, DERGeneralizedTime requestTime,
			ASN1Integer taskNo) {
		super();
		this.caName = caName;
		this.taskNo = taskNo;
		this.requestList = requestList;
		this.requestTime = requestTime;
	}

	public KSRequest(ASN1Sequence seq) {

		// All five positions are required, so any other element count fails before a field is set.
		if(seq.size() != 5){
			throw new IllegalArgumentException("wrong size for TBSRequest");
		}

		ASN1Integer version = ASN1Integer.getInstance(seq.getObjectAt(0));

		// Any version other than 1, such as 2, is rejected, which matches the constant that
		// encoding writes.
		if(version.getValue().intValue() != 1){
			throw new IllegalArgumentException("wrong version for TBSRequest");
		}

		this.caName = EntName.getInstance(seq.getObjectAt(1));

		// The elements of the request list are kept as a raw sequence and are not decoded here.
		this.requestList = ASN1Sequence.getInstance(seq.getObjectAt(2));

		ASN1GeneralizedTime time = ASN1GeneralizedTime.getInstance(seq.getObjectAt(3));
		// A generalized time decoded in a different encoding form is rebuilt from its time string,
		// so the field always holds the DER type.
		this.requestTime = time instanceof DERGeneralizedTime ? (DERGeneralizedTime) time
				: new DERGeneralizedTime(time.getTimeString());

		this.taskNo = ASN1Integer.getInstance(seq.getObjectAt(4));

	}

	public EntName getCaName() {
		return caName;
	}

	public ASN1Integer getTaskNo() {
		return taskNo;
	}

	public ASN1Sequence getRequestList() {
		return requestList;
	}

	public DERGeneralizedTime getRequestTime() {
		return requestTime;
	}

	@Override
	public ASN1Primitive toASN1Primitive() {
		ASN1EncodableVector v = new ASN1EncodableVector();

        // Version
        v.add(new ASN1Integer(1));
        v.add(caName);
        v.add(requestList);
        v.add(requestTime);
        // no tag
        v.add(taskNo);

        return new DERSequence(v);
	}

}
