/*
 * Wraps a single application identifier as a one-field sequence. Decoding passes the input
 * straight to the identifier parser and takes over its leftover bytes as the goal. Encoding lists
 * only that identifier.
 */
package com.ralvalor.pki.itsca.oer.asn1;

import com.ralvalor.pki.itsca.oer.asn1.base.Sequence;

import java.util.Vector;

/**
 * <pre>
 * HeaderInfo ::= SEQUENCE {
 *     itsAid ItsAid
 * }
 * </pre>
 */
public class HeaderInfo extends Sequence {

    /**
     * The field is typed as ItsAidInt, so it holds both decoded values and the ItsAid constants,
     * which are a subclass.
     */
    private ItsAidInt itsAid;

    public HeaderInfo() {
        super(false, false);
    }

    public static HeaderInfo getInstance(byte[] content) throws Exception {
        HeaderInfo headerInfo = new HeaderInfo();
        ItsAidInt itsAid = ItsAidInt.getInstance(content);
        headerInfo.setItsAid(itsAid);
        headerInfo.setGoal(itsAid.getGoal());
        return headerInfo;
    }

    public void setItsAid(ItsAidInt itsAid) {
        this.itsAid = itsAid;
    }

    @Override
    public Vector getSequenceValues() {
        Vector values = new Vector();
        values.add(itsAid);
        return values;
    }
}
