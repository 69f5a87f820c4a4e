/*
 * Parses and encodes a response body as a five-element ASN.1 SEQUENCE of version, entity name, a
 * list of responses, a generalized time and a task number, laid out like the request. Unlike the
 * request, the checked version is kept and written back as it was read. The time is kept in
 * whatever generalized-time form was decoded rather than converted to DER.
 */
package com.ralvalor.pki.ca.certmanager.service.kms.ca;

import com.ralvalor.pki.ca.certmanager.ans1.request.bean.EntName;

import org.bouncycastle.asn1.ASN1EncodableVector;
import org.bouncycastle.asn1.ASN1GeneralizedTime;
import org.bouncycastle.asn1.ASN1Integer;
import org.bouncycastle.asn1.ASN1Object;
import org.bouncycastle.asn1.ASN1Primitive;
import org.bouncycastle.asn1.ASN1Sequence;
import org.bouncycastle.asn1.DERSequence;

public class KSRespond extends ASN1Object {

	private ASN1Integer version;

	private EntName entName;

	private ASN1Sequence respondList;

	private ASN1GeneralizedTime respondTime;

	private ASN1Integer taskNo;

	public KSRespond(ASN1Sequence instance) {

		// All five elements are required, so any other count fails before a field is set.
		if(instance.size() != 5){
			throw new IllegalArgumentException("the size for KSRespond is wrong!");
		}

		ASN1Integer version = ASN1Integer.getInstance(instance.getObjectAt(0));

		// Only version 1 passes. The parsed integer, not a new constant, is what toASN1Primitive
		// emits.
		if(version.getValue().intValue() != 1){

			throw new IllegalArgumentException("the version for KSRespond is wrong!");
		}

		this.version = version;

		this.entName = EntName.getInstance(instance.getObjectAt(1));

		// The entries of the response list are not decoded here; callers read them through
		// getRespondList.
		this.respondList = ASN1Sequence.getInstance(instance.getObjectAt(2));

		this.respondTime = ASN1GeneralizedTime.getInstance(instance.getObjectAt(3));

		this.taskNo = ASN1Integer.getInstance(instance.getObjectAt(4));

	}

	public static KSRespond getInstance(Object obj)
    {
        if (obj instanceof KSRespond)
        {
            return (KSRespond)obj;
        }
        else if (null != obj)
        {
            // Any input that is not already a KSRespond must read as a sequence, or
            // ASN1Sequence.getInstance throws.
            return new KSRespond(ASN1Sequence.getInstance(obj));
        }

        throw new IllegalArgumentException("obj is null!");
    }




	@Override
	public ASN1Primitive toASN1Primitive() {

		ASN1EncodableVector v = new ASN1EncodableVector();

        v.add(version);
        v.add(entName);
        v.add(respondList);
        v.add(respondTime);
        v.add(taskNo);

        return new DERSequence(v);
	}

	public ASN1Integer getVersion() {
		return version;
	}

	public EntName getEntName() {
		return entName;
	}

	public ASN1Sequence getRespondList() {
		return respondList;
	}

	public ASN1GeneralizedTime getRespondTime() {
		return respondTime;
	}

	public ASN1Integer getTaskNo() {
		return taskNo;
	}

}
