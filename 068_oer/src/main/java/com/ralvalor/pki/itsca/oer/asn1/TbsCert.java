/*
 * Decodes a certificate body in three steps: subject info, subject attributes, then validity
 * restrictions, each parsed from the bytes the previous one did not consume. The bytes left after
 * the validity restrictions become this object's goal, so a caller can read the fields that follow
 * the body. getSequenceValues lists the three fields in the same order getInstance uses, which
 * keeps encoding aligned with decoding.
 */
package com.ralvalor.pki.itsca.oer.asn1;

import com.ralvalor.pki.itsca.oer.asn1.base.Sequence;

import java.util.Vector;

/**
 * <pre>
 * TbsCert ::= SEQUENCE {
 *     subjectInfo SubjectInfo,
 *     subjectAttributes SubjectAttribute,
 *     validityRestrictions ValidityRestriction
 * }
 * </pre>
 */
public class TbsCert extends Sequence {

    private SubjectInfo subjectInfo;
    private SubjectAttribute subjectAttribute;
    private ValidityRestriction validityRestriction;

    public TbsCert() {
        super(false, false);
    }

    public static TbsCert getInstance(byte[] content) throws Exception {
        TbsCert tbsCert = new TbsCert();
        SubjectInfo subjectInfo = SubjectInfo.getInstance(content);
        // Passing getGoal rather than content chains the parses; a parser that consumes the wrong
        // number of bytes shifts every later field.
        SubjectAttribute subjectAttribute = SubjectAttribute.getInstance(subjectInfo.getGoal());
        ValidityRestriction validityRestriction = ValidityRestriction.getInstance(subjectAttribute.getGoal());
        // The setters run only after all three parses succeed, so an exception from any step
        // leaves no half-filled TbsCert visible to the caller.
        tbsCert.setSubjectInfo(subjectInfo);
        tbsCert.setSubjectAttribute(subjectAttribute);
        tbsCert.setValidityRestriction(validityRestriction);
        tbsCert.setGoal(validityRestriction.getGoal());
        return tbsCert;
    }

    public void setSubjectInfo(SubjectInfo subjectInfo) {
        this.subjectInfo = subjectInfo;
    }

    public SubjectAttribute getSubjectAttribute() {
        return subjectAttribute;
    }

    public void setSubjectAttribute(SubjectAttribute subjectAttribute) {
        this.subjectAttribute = subjectAttribute;
    }

    public void setValidityRestriction(ValidityRestriction validityRestriction) {
        this.validityRestriction = validityRestriction;
    }

    @Override
    public Vector getSequenceValues() {
        Vector values = new Vector();
        values.add(subjectInfo);
        values.add(subjectAttribute);
        values.add(validityRestriction);
        return values;
    }
}
