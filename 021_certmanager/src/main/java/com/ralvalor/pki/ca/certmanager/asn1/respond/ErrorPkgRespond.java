/*
 * Represents an error response as an error number with an optional octet-string description.
 * Parsing accepts a sequence of one or two elements, where the description, if present, sits
 * behind explicit context tag 0. Encoding adds that tagged element only when a description is set,
 * so a response without one is written as a one-element sequence.
 */
package com.ralvalor.pki.ca.certmanager.asn1.respond;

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
 *
 * 出错响应
 *
 */
public class ErrorPkgRespond extends ASN1Object {
    /** 错误编号 */
    private ASN1Integer errNo;

    /** 错误描述 */
    private DEROctetString errDesc;

    public static ErrorPkgRespond getInstance(ASN1TaggedObject obj, boolean explicit) {
        return getInstance(ASN1Sequence.getInstance(obj, explicit));
    }

    public static ErrorPkgRespond getInstance(Object obj)
    {
        if (obj instanceof ErrorPkgRespond)
        {
            return (ErrorPkgRespond)obj;
        }
        else if (obj instanceof ASN1Integer)
        {
            // A bare integer is taken as an error number with no description.
            return new ErrorPkgRespond((ASN1Integer) obj, null);
        }
        else if (obj != null)
        {
            return new ErrorPkgRespond(ASN1Sequence.getInstance(obj));
        }
        throw new IllegalArgumentException("obj is null");
    }

    public ErrorPkgRespond(ASN1Integer errNo, DEROctetString errDesc) {
        this.errNo = errNo;
        this.errDesc = errDesc;
    }

    public ErrorPkgRespond(ASN1Sequence seq){
        if (seq.size() < 1 || seq.size() > 2) {
            throw new IllegalArgumentException("wrong size for ErrorPkgRespond");
        }
        this.errNo = ASN1Integer.getInstance(seq.getObjectAt(0));
        // Walks the optional elements from the end down to index 1. Each must be a tagged object,
        // and tags other than 0 are skipped without error. Example: SEQUENCE { INTEGER 7, [0]
        // OCTET STRING } sets errNo to 7 and the description, while SEQUENCE { INTEGER 7 } leaves
        // the description null.
        for (int i = seq.size() - 1; i > 0; --i) {
            ASN1TaggedObject o = ASN1TaggedObject.getInstance(seq.getObjectAt(i));
            switch (o.getTagNo()) {
                case 0:
                    this.errDesc = (DEROctetString) DEROctetString.getInstance(o, true);
                    break;
                default:
                    break;
            }
        }

    }

    public ASN1Integer getErrNo() {
        return errNo;
    }

    public DEROctetString getErrDesc() {
        return errDesc;
    }

    @Override
    public ASN1Primitive toASN1Primitive(){
        ASN1EncodableVector v = new ASN1EncodableVector();
        v.add(errNo);

        if(errDesc != null){
            v.add(new DERTaggedObject(true, 0, errDesc));
        }
        return new DERSequence(v);
    }
}
