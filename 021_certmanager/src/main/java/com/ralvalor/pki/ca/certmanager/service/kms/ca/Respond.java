/*
 * Represents a response packet as an ASN.1 CHOICE whose explicit context tag selects one of four
 * alternatives. Tags 0 and 1 both carry a RetKeyRespond and differ only by tag number. Tag 2
 * carries a RevokeKeyRespond and tag 3 an ErrorPkgRespond. Decoding sets just the field for the
 * tag found. Encoding picks the first non-null field in tag order, so a decoded object re-encodes
 * under its original tag.
 */
package com.ralvalor.pki.ca.certmanager.service.kms.ca;

import org.bouncycastle.asn1.ASN1Choice;
import org.bouncycastle.asn1.ASN1EncodableVector;
import org.bouncycastle.asn1.ASN1Object;
import org.bouncycastle.asn1.ASN1Primitive;
import org.bouncycastle.asn1.ASN1TaggedObject;
import org.bouncycastle.asn1.DERSequence;
import org.bouncycastle.asn1.DERTaggedObject;

/**
 * @ClassName Respond
 * @Description 业务请求响应的数据包格式定义
 */
public class Respond extends ASN1Object implements ASN1Choice {

    /**
     * The constructor either sets exactly one of these four or throws; the others stay null, which
     * is how callers and toASN1Primitive tell the alternatives apart.
     */
    private RetKeyRespond applykeyRespond;
    private RetKeyRespond restorekeyRespond;
    private RevokeKeyRespond revokeKeyRespond;
    private ErrorPkgRespond errorPkgRespond;


    /**
     * A null argument or a tag outside 0 to 3 is rejected with IllegalArgumentException; the
     * tagged inner object is handed to the chosen alternative's getInstance.
     */
    public Respond(ASN1TaggedObject taggedObject){

        if (null == taggedObject) {
            throw new IllegalArgumentException("obj is null!");
        }else if(taggedObject.getTagNo() == 0){
            this.applykeyRespond = RetKeyRespond.getInstance(taggedObject.getObject());
        }else if(taggedObject.getTagNo() == 1){
            this.restorekeyRespond = RetKeyRespond.getInstance(taggedObject.getObject());
        }else if(taggedObject.getTagNo() == 2){
            this.revokeKeyRespond = RevokeKeyRespond.getInstance(taggedObject.getObject());
        }else if(taggedObject.getTagNo() == 3){
            this.errorPkgRespond = ErrorPkgRespond.getInstance(taggedObject.getObject());
        }else{
            throw new IllegalArgumentException("unknown tag is " + taggedObject.getTagNo());
        }
    }

    /**
     * Unlike RetKeyRespond and RevokeKeyRespond, a null argument yields null rather than an
     * exception. Any other non-Respond object must already be an ASN1TaggedObject, or the cast
     * throws ClassCastException.
     */
    public static Respond getInstance(Object obj) {
        if (obj instanceof Respond) {
            return (Respond) obj;
        }

        if (null != obj) {
            return new Respond((ASN1TaggedObject) obj);
        }
        return null;
    }

    /**
     * Tagging is explicit (true), so the alternative's own SEQUENCE encoding is kept whole inside
     * the tag, matching what the constructor reads back with getObject.
     */
    @Override
    public ASN1Primitive toASN1Primitive() {
        if (applykeyRespond != null) {
            return new DERTaggedObject(true, 0, applykeyRespond);
        }
        if (restorekeyRespond != null) {
            return new DERTaggedObject(true, 1, restorekeyRespond);
        }
        if (revokeKeyRespond != null) {
            return new DERTaggedObject(true, 2, revokeKeyRespond);
        }
        return new DERTaggedObject(true, 3, errorPkgRespond);
    }

    public RetKeyRespond getApplykeyRespond() {
        return applykeyRespond;
    }

    public RetKeyRespond getRestorekeyRespond() {
        return restorekeyRespond;
    }

    public RevokeKeyRespond getRevokeKeyRespond() {
        return revokeKeyRespond;
    }

    public ErrorPkgRespond getErrorPkgRespond() {
        return errorPkgRespond;
    }
}
