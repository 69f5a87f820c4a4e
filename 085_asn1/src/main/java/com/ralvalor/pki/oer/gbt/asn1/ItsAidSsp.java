/*
 * Pairs an application identifier with its permission bytes. Parsing reads the identifier, then an
 * octet string of no fixed size from its remainder, and keeps what follows as the goal.
 */
package com.ralvalor.pki.oer.gbt.asn1;

import com.ralvalor.pki.oer.base.OctetString;
import com.ralvalor.pki.oer.base.Sequence;

import java.util.Vector;

/**
 * <pre>
 * ItsAidSsp ::= SEQUENCE {
 *     itsAid ItsAid,
 *     serviceSpecificPermissions OCTET STRING
 * }
 * </pre>
 */
public class ItsAidSsp extends Sequence {

    private ItsAidInt itsAid;
    private OctetString serviceSpecificPermissions;

    public ItsAidSsp() {
        super(false, false);
    }

    public static ItsAidSsp getInstance(byte[] content) throws Exception {
        ItsAidSsp itsAidSsp = new ItsAidSsp();
        itsAidSsp.itsAid = ItsAidInt.getInstance(content);
        itsAidSsp.serviceSpecificPermissions = OctetString.getInstance(itsAidSsp.itsAid.getGoal());
        itsAidSsp.setGoal(itsAidSsp.serviceSpecificPermissions.getGoal());
        return itsAidSsp;
    }

    @Override
    public Vector getSequenceValues() {
        Vector values = new Vector();
        values.add(itsAid);
        // The permissions come after the identifier, matching the parse order.
        values.add(serviceSpecificPermissions);
        return values;
    }
}
