/*
 * Parses the signed portion of a message: a HeaderInfo followed by an opaque data block.
 * getInstance reads HeaderInfo first, then reads the data as an OctetString from its leftover. It
 * copies those bytes into a new Opaque via setData and passes the remaining bytes on as goal.
 */
package com.ralvalor.pki.itsca.oer.asn1;

import com.ralvalor.pki.itsca.oer.asn1.base.OctetString;
import com.ralvalor.pki.itsca.oer.asn1.base.Sequence;

import java.util.Vector;

/**
 * <pre>
 * TBSData ::= SEQUENCE {
 *     headerInfo HeaderInfo,
 *     data Opaque
 * }
 * </pre>
 */
public class TBSData extends Sequence {

    private HeaderInfo headerInfo;
    private Opaque data;

    public TBSData() {
        super(false, false);
    }

    public static TBSData getInstance(byte[] content) throws Exception {
        TBSData tbsData = new TBSData();
        HeaderInfo headerInfo = HeaderInfo.getInstance(content);
        OctetString data = OctetString.getInstance(headerInfo.getGoal());
        tbsData.setHeaderInfo(headerInfo);
        // setData builds a fresh Opaque each time, so the OctetString used for parsing is not
        // kept.
        tbsData.setData(data.getString());
        tbsData.setGoal(data.getGoal());
        return tbsData;
    }

    public void setHeaderInfo(HeaderInfo headerInfo) {
        this.headerInfo = headerInfo;
    }

    public void setData(byte[] data) {
        this.data = new Opaque();
        this.data.setString(data);
    }

    @Override
    public Vector getSequenceValues() {
        Vector values = new Vector();
        values.add(headerInfo);
        values.add(data);
        return values;
    }
}
