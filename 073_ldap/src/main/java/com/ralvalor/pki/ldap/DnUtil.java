/*
 * Builds BouncyCastle X500Name objects bound to the RFC4519StyleUpperCase style, either by parsing
 * a DN string or by wrapping an ASN.1 name, so that style governs how the name is parsed, compared
 * and printed. A static table pairs attribute OIDs with short attribute labels.
 */
package com.ralvalor.pki.ldap;

import java.util.HashMap;
import java.util.Map;

import org.bouncycastle.asn1.ASN1Encodable;
import org.bouncycastle.asn1.x500.X500Name;

public class DnUtil {

    private static final Map<String, String> DN = new HashMap<>();

    static {
        DN.put("2.5.4.6", "C");
        DN.put("2.5.4.3", "CN");
        DN.put("2.5.4.7", "L");
        DN.put("2.5.4.10", "O");
        DN.put("2.5.4.11", "OU");
        DN.put("2.5.4.5", "SN");
        DN.put("2.5.4.8", "ST");
        DN.put("0.9.2342.19200300.100.1.25", "DC");
        DN.put("2.5.4.46", "dnQualifier");
        DN.put("2.5.4.42", "givenName");
        DN.put("2.5.4.43", "initials");
        DN.put("2.5.4.4", "SN");
        DN.put("2.5.4.9", "street");
        DN.put("2.5.4.12", "title");
        DN.put("2.5.4.20", "telephoneNumber");
        DN.put("0.9.2342.19200300.100.1.1", "UID");
        DN.put("1.2.840.113549.1.9.1", "E");
    }

    /**
     * The style object does the parsing, so its attribute rules decide how the string is read.
     */
    public static  X500Name getRFC4519X500Name(String dn) {
        return new X500Name(RFC4519StyleUpperCase.INSTANCE, dn);
    }

    /**
     * The input may be an existing X500Name or an ASN.1 sequence; either way the result carries
     * this style in place of any earlier one.
     */
    public static  X500Name getRFC4519X500Name(ASN1Encodable name) {
        return X500Name.getInstance(RFC4519StyleUpperCase.INSTANCE, name);
    }

}
