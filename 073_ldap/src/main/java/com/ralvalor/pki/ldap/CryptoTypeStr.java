/*
 * String constants naming crypto back-end types, each value equal to its own field name.
 */
package com.ralvalor.pki.ldap;

public class CryptoTypeStr {
    public final static String YUNHSM = "YUNHSM";
    public final static String PCIE = "PCIE";
    public final static String BC = "BC";
}
