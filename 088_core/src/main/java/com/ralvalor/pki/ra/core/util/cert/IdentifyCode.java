/*
 * Models an ASN.1 SEQUENCE of an INTEGER type and a directory-string code. getInstance parses it
 * from any ASN.1 form, the getters read the two stored elements, and toASN1Primitive rebuilds the
 * sequence in DER.
 */
package com.ralvalor.pki.ra.core.util.cert;

import org.bouncycastle.asn1.ASN1EncodableVector;
import org.bouncycastle.asn1.ASN1Integer;
import org.bouncycastle.asn1.ASN1Object;
import org.bouncycastle.asn1.ASN1Primitive;
import org.bouncycastle.asn1.ASN1Sequence;
import org.bouncycastle.asn1.ASN1String;
import org.bouncycastle.asn1.DERSequence;

/**
 * 统一身份码扩展（SM2Extensions.identifyCode）
 * <pre>
 * IdentifyCode ::= SEQUENCE {
 *     type          INTEGER,
 *     identifyCode  DirectoryString }
 * </pre>
 */
public class IdentifyCode extends ASN1Object {

    private ASN1Integer type;
    private ASN1Primitive identifyCode;

    private IdentifyCode(ASN1Sequence seq) {
        // Elements after the second are ignored, and a sequence with fewer than two elements fails
        // here.
        type = ASN1Integer.getInstance(seq.getObjectAt(0));
        // The code is kept as a raw primitive, so any string type is preserved until it is read.
        identifyCode = seq.getObjectAt(1).toASN1Primitive();
    }

    public static IdentifyCode getInstance(Object obj) {
        if (obj instanceof IdentifyCode) {
            return (IdentifyCode) obj;
        }
        if (obj != null) {
            return new IdentifyCode(ASN1Sequence.getInstance(obj));
        }
        return null;
    }

    /**
     * 身份码类型
     */
    public int getType() {
        return type.getValue().intValue();
    }

    /**
     * 身份码
     */
    public String getIdentifyCode() {
        // String types such as UTF8String yield their text; any other element falls back to its
        // toString form.
        return identifyCode instanceof ASN1String ? ((ASN1String) identifyCode).getString() : identifyCode.toString();
    }

    @Override
    public ASN1Primitive toASN1Primitive() {
        ASN1EncodableVector v = new ASN1EncodableVector();
        v.add(type);
        v.add(identifyCode);
        return new DERSequence(v);
    }
}
