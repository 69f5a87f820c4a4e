/*
 * Narrows the CA client's SignedAndEnvelopedData to this package's subclass, so callers get the
 * subclass type from any ASN.1 input.
 */
package com.ralvalor.pki.ra.core.pkcs7;

import org.bouncycastle.asn1.ASN1Sequence;

/**
 * PKCS#7 签名及数字信封（signedAndEnvelopedData，内容类型4），即CA客户端的
 * {@link com.ralvalor.ca.bean.SignedAndEnvelopedData}
 */
public class SignedAndEnvelopedData extends com.ralvalor.ca.bean.SignedAndEnvelopedData {

    public SignedAndEnvelopedData(ASN1Sequence seq) {
        super(seq);
    }

    public static SignedAndEnvelopedData getInstance(Object obj) {
        if (obj instanceof SignedAndEnvelopedData) {
            return (SignedAndEnvelopedData) obj;
        }
        // An instance of the parent type is re-parsed from its ASN.1 form. Any other non-null
        // object must convert to an ASN1Sequence, and null gives null.
        if (obj != null) {
            return new SignedAndEnvelopedData(ASN1Sequence.getInstance(
                    obj instanceof com.ralvalor.ca.bean.SignedAndEnvelopedData
                            ? ((com.ralvalor.ca.bean.SignedAndEnvelopedData) obj).toASN1Primitive() : obj));
        }
        return null;
    }
}
