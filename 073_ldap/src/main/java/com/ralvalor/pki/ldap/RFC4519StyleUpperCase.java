/*
 * Formats X.500 names in RFC 4519 style with uppercase attribute names. It takes the parent
 * style's OID-to-name table and stores uppercase copies. toString then writes the RDNs from last
 * to first, separated by commas without spaces.
 */
package com.ralvalor.pki.ldap;

import java.util.Enumeration;
import java.util.Hashtable;

import org.bouncycastle.asn1.ASN1ObjectIdentifier;
import org.bouncycastle.asn1.x500.RDN;
import org.bouncycastle.asn1.x500.X500Name;
import org.bouncycastle.asn1.x500.X500NameStyle;
import org.bouncycastle.asn1.x500.style.IETFUtils;
import org.bouncycastle.asn1.x500.style.RFC4519Style;

/**
 * RFC4519风格的DN，属性名以大写输出（如 CN=..,O=..,C=..）
 */
public class RFC4519StyleUpperCase extends RFC4519Style {

    /**
     * This is a shared instance for callers. The constructor is protected, so only subclasses
     * create others.
     */
    public static final X500NameStyle INSTANCE = new RFC4519StyleUpperCase();

    private final Hashtable<ASN1ObjectIdentifier, String> upperSymbols = new Hashtable<>();

    protected RFC4519StyleUpperCase() {
        super();
        // Every OID in the parent's defaultSymbols is copied with its name uppercased. For
        // example, cn becomes CN. The parent table itself is left unchanged.
        for (Enumeration<?> e = defaultSymbols.keys(); e.hasMoreElements();) {
            ASN1ObjectIdentifier oid = (ASN1ObjectIdentifier) e.nextElement();
            upperSymbols.put(oid, ((String) defaultSymbols.get(oid)).toUpperCase());
        }
    }

    @Override
    public String toString(X500Name name) {
        StringBuffer buf = new StringBuffer();
        boolean first = true;
        RDN[] rdns = name.getRDNs();
        // The RDNs are written in reverse of their stored order. A name stored as C, O, CN prints
        // as CN=..,O=..,C=.. .
        for (int i = rdns.length - 1; i >= 0; i--) {
            if (first) {
                first = false;
            } else {
                buf.append(',');
            }
            // The uppercase table is passed instead of the parent's, which is the only change from
            // the inherited formatting.
            IETFUtils.appendRDN(buf, rdns[i], upperSymbols);
        }
        return buf.toString();
    }
}
