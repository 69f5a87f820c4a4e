/*
 * Decodes signed content as three consecutive parts: signer information, the to-be-signed data and
 * the signature. Each part is parsed from the bytes its predecessor left, so the order signerInfo,
 * tbs, sign must match the wire order. The remainder after the signature becomes goal.
 * getSequenceValues re-emits the parts in the same order.
 */
package com.ralvalor.pki.itsca.oer.asn1;

import com.ralvalor.pki.itsca.oer.asn1.base.Sequence;

import java.util.Vector;

/**
 * <pre>
 * SignedData ::= SEQUENCE {
 *     signer SignerInfo,
 *     tbs TBSData,
 *     sign Signature
 * }
 * </pre>
 */
public class SignedData extends Sequence {

    private SignerInfo signerInfo;
    private TBSData tbs;
    private Signature sign;

    public SignedData() {
        super(false, false);
    }

    public static SignedData getInstance(byte[] content) throws Exception {
        SignedData signedData = new SignedData();
        SignerInfo signerInfo = SignerInfo.getInstance(content);
        // Each parse takes the previous getGoal rather than the original content; a parser that
        // consumes the wrong number of bytes shifts every later part.
        TBSData tbs = TBSData.getInstance(signerInfo.getGoal());
        Signature sign = Signature.getInstance(tbs.getGoal());
        signedData.setSignerInfo(signerInfo);
        signedData.setTbs(tbs);
        signedData.setSign(sign);
        signedData.setGoal(sign.getGoal());
        return signedData;
    }

    public void setSignerInfo(SignerInfo signerInfo) {
        this.signerInfo = signerInfo;
    }

    public TBSData getTbs() {
        return tbs;
    }

    public void setTbs(TBSData tbs) {
        this.tbs = tbs;
    }

    public Signature getSign() {
        return sign;
    }

    public void setSign(Signature sign) {
        this.sign = sign;
    }

    @Override
    public Vector getSequenceValues() {
        Vector values = new Vector();
        values.add(signerInfo);
        values.add(tbs);
        values.add(sign);
        return values;
    }
}
