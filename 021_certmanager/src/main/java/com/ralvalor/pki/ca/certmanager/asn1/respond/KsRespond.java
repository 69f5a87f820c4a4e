/*
 * Carries a key service response: the KMC's EntName, a sequence of response messages, a
 * generalized response time and a task number, preceded in the encoding by a version integer. The
 * version is checked on parse and written as a constant 1 on encode, but it is not kept as a
 * field, so the object holds four values for five encoded elements.
 */
package com.ralvalor.pki.ca.certmanager.asn1.respond;

import com.ralvalor.pki.ca.certmanager.ans1.request.bean.EntName;

import org.bouncycastle.asn1.ASN1EncodableVector;
import org.bouncycastle.asn1.ASN1GeneralizedTime;
import org.bouncycastle.asn1.ASN1Integer;
import org.bouncycastle.asn1.ASN1Object;
import org.bouncycastle.asn1.ASN1Primitive;
import org.bouncycastle.asn1.ASN1Sequence;
import org.bouncycastle.asn1.ASN1TaggedObject;
import org.bouncycastle.asn1.DERSequence;

/**
 *
 * 密钥服务响应列表
 */
public class KsRespond extends ASN1Object {
    /** KMC證書信息 **/
    private EntName kmcName;

    /** 响应消息列表 */
    private ASN1Sequence respondList;

    /** 响应时间 */
    private ASN1GeneralizedTime respondTime;

    /** 任务号*/
    private ASN1Integer taskNo;

    public static KsRespond getInstance(ASN1TaggedObject obj) {
        return getInstance(ASN1Sequence.getInstance(obj, true));
    }

    public static KsRespond getInstance(Object obj) {
        if ((obj instanceof KsRespond)) {
            return (KsRespond) obj;
        }
        if (obj != null)
        {
            return new KsRespond(ASN1Sequence.getInstance(obj));
        }
        throw new IllegalArgumentException("obj is null");
    }

    public KsRespond(EntName kmcName, ASN1Sequence respondList, ASN1GeneralizedTime respondTime, ASN1Integer taskNo) {
        this.kmcName = kmcName;
        this.respondList = respondList;
        this.respondTime = respondTime;
        this.taskNo = taskNo;
    }

    public KsRespond(ASN1Sequence seq) {
        // Five elements are required: index 0 is the version, and indexes 1 to 4 map to the four
        // fields.
        if (seq.size() != 5) {
            throw new IllegalArgumentException(
                    "wrong size for TBSRespond");
        }
        ASN1Integer version = ASN1Integer.getInstance(seq.getObjectAt(0));
        // Only version 1 is accepted; for example, a sequence starting with INTEGER 2 is rejected
        // before any field is read.
        if(version.getValue().intValue() != 1){
            throw new IllegalArgumentException(
                    "wrong version for TBSRespond");
        }

        // Delegates to EntName, which itself requires a four-element sequence.
        this.kmcName = EntName.getInstance(seq.getObjectAt(1));
        this.respondList = ASN1Sequence.getInstance(seq.getObjectAt(2));
        this.respondTime = ASN1GeneralizedTime.getInstance(seq.getObjectAt(3));
        this.taskNo = ASN1Integer.getInstance(seq.getObjectAt(4));
    }

    public EntName getKmcName() {
        return kmcName;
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

    @Override
    public ASN1Primitive toASN1Primitive() {
        ASN1EncodableVector vector = new ASN1EncodableVector();
        // Writes the version first so the output matches the layout that the sequence constructor
        // checks.
        vector.add(new ASN1Integer(1L));
        vector.add(kmcName);
        vector.add(respondList);
        vector.add(respondTime);
        vector.add(taskNo);

        return new DERSequence(vector);
    }
}
