/*
 * Holds a subject's type and name. Decoding reads the `SubjectType` first, then reads a
 * length-prefixed `OctetString` name from the bytes after the type. The leftover bytes after the
 * name become this object's goal. Both the decoded name and the name set through `setSubjectName`
 * are plain `OctetString` objects without a fixed size, unlike the 32-byte fields elsewhere in
 * this package.
 */
package com.ralvalor.pki.oer.gbt.asn1;

import com.ralvalor.pki.oer.base.OctetString;
import com.ralvalor.pki.oer.base.Sequence;

import java.util.Vector;

/**
 * <pre>
 * SubjectInfo ::= SEQUENCE {
 *     subjectType SubjectType,
 *     subjectName OCTET STRING (SIZE(0..32))
 * }
 * </pre>
 */
public class SubjectInfo extends Sequence {

    private SubjectType subjectType;
    private OctetString subjectName;

    public SubjectInfo() {
        super(false, false);
    }

    public static SubjectInfo getInstance(byte[] content) throws Exception {
        SubjectInfo subjectInfo = new SubjectInfo();
        SubjectType subjectType = SubjectType.getInstance(content);
        // Uses the variable-length form of `OctetString.getInstance`, with no size argument, so
        // the name's own length prefix decides how many bytes it takes.
        OctetString subjectName = OctetString.getInstance(subjectType.getGoal());
        subjectInfo.setSubjectType(subjectType);
        // Keeps the parsed object directly instead of going through `setSubjectName`, which takes
        // raw bytes.
        subjectInfo.subjectName = subjectName;
        subjectInfo.setGoal(subjectName.getGoal());
        return subjectInfo;
    }

    public void setSubjectType(SubjectType subjectType) {
        this.subjectType = subjectType;
    }

    /**
     * Creates a fresh `OctetString` each call, so any earlier name object is dropped rather than
     * modified.
     */
    public void setSubjectName(byte[] subjectName) {
        this.subjectName = new OctetString();
        this.subjectName.setString(subjectName);
    }

    @Override
    public Vector getSequenceValues() {
        Vector values = new Vector();
        values.add(subjectType);
        values.add(subjectName);
        return values;
    }
}
