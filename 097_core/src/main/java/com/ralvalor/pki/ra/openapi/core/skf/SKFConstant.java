/*
 * Constants for building the SKF key structure: coordinate sizes, the structure version, and a map
 * from symmetric cipher OIDs to their numeric algorithm identifiers.
 */
package com.ralvalor.pki.ra.openapi.core.skf;

import java.util.HashMap;
import java.util.Map;

public class SKFConstant {

    public static  final int ECC_MAX_XCOORDINATE_BITS_LEN = 512;
    public static  final int ECC_MAX_YCOORDINATE_BITS_LEN = 512;
    public static final long SKF_VERSION = 0x00000001; //skf版本 1
    public static final String OID_SM1_ECB = "1.2.156.10197.1.102";
    public static final String OID_SM4_ECB = "1.2.156.10197.1.104";
    /**
     * Only the two OIDs below are mapped. setUlSymmAlgID needs the content-encryption OID to be
     * one of them.
     */
    public static final Map<String, Long> OID_SYMM_ALG_ID = new HashMap<>();   // 对称加密算法标识

    static {
        OID_SYMM_ALG_ID.put(OID_SM1_ECB, 0x00000101L);
        OID_SYMM_ALG_ID.put(OID_SM4_ECB, 0x00000401L);

    }
}
