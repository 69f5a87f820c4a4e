/*
 * Extends the RFC4519 DN style so that attribute names print in upper case and E or emailAddress
 * parse. The constructor copies the parent's symbol and lookup tables into two tables of its own.
 * attrNameToOID reads lookUp, while oidToDisplayName and toString read upperSymbols, and
 * addCustomOidRDN adds to both on the shared INSTANCE.
 */
package com.ralvalor.pki.ra.core.util.cert;

import java.util.Enumeration;
import java.util.Hashtable;

import org.bouncycastle.asn1.ASN1ObjectIdentifier;
import org.bouncycastle.asn1.pkcs.PKCSObjectIdentifiers;
import org.bouncycastle.asn1.x500.RDN;
import org.bouncycastle.asn1.x500.X500Name;
import org.bouncycastle.asn1.x500.style.IETFUtils;
import org.bouncycastle.asn1.x500.style.RFC4519Style;

/**
 * RFC4519风格的DN，属性名以大写输出（如 CN=..,O=..,C=..）；另支持 E/emailAddress，
 * 以及系统配置的自定义OID关键字（{@link #addCustomOidRDN(String)}）
 */
public class RFC4519StyleUpperCase extends RFC4519Style {

    /**
     * One shared instance, so custom OIDs registered through addCustomOidRDN affect every user of
     * it.
     */
    public static final RFC4519StyleUpperCase INSTANCE = new RFC4519StyleUpperCase();

    private final Hashtable<ASN1ObjectIdentifier, String> upperSymbols = new Hashtable<ASN1ObjectIdentifier, String>();

    private final Hashtable<String, ASN1ObjectIdentifier> lookUp = new Hashtable<String, ASN1ObjectIdentifier>();

    protected RFC4519StyleUpperCase() {
        super();
        for (Enumeration<?> e = defaultSymbols.keys(); e.hasMoreElements(); ) {
            ASN1ObjectIdentifier oid = (ASN1ObjectIdentifier) e.nextElement();
            // For example, cn becomes CN.
            upperSymbols.put(oid, ((String) defaultSymbols.get(oid)).toUpperCase());
        }
        lookUp.putAll(defaultLookUp);
        upperSymbols.put(PKCSObjectIdentifiers.pkcs_9_at_emailAddress, "E");
        lookUp.put("e", PKCSObjectIdentifiers.pkcs_9_at_emailAddress);
        lookUp.put("emailaddress", PKCSObjectIdentifiers.pkcs_9_at_emailAddress);
    }

    /**
     * 增加自定义OID关键字：DN中以该OID（点分形式）为关键字的项可被解析、显示和校验
     */
    public static void addCustomOidRDN(String oid) {
        // An invalid OID string throws IllegalArgumentException here, before either table changes;
        // the dotted OID itself serves as the display name.
        ASN1ObjectIdentifier identifier = new ASN1ObjectIdentifier(oid.trim());
        INSTANCE.upperSymbols.put(identifier, identifier.getId());
        INSTANCE.lookUp.put(identifier.getId(), identifier);
    }

    @Override
    public ASN1ObjectIdentifier attrNameToOID(String attrName) {
        return IETFUtils.decodeAttrName(attrName, lookUp);
    }

    @Override
    public String oidToDisplayName(ASN1ObjectIdentifier oid) {
        // Returns null for an OID that is not in the table.
        return upperSymbols.get(oid);
    }

    @Override
    public String toString(X500Name name) {
        StringBuffer buf = new StringBuffer();
        boolean first = true;
        RDN[] rdns = name.getRDNs();
        // RDNs are written from last to first, so a name encoded as C, O, CN prints as
        // CN=..,O=..,C=...
        for (int i = rdns.length - 1; i >= 0; i--) {
            if (first) {
                first = false;
            } else {
                buf.append(',');
            }
            IETFUtils.appendRDN(buf, rdns[i], upperSymbols);
        }
        return buf.toString();
    }
}
