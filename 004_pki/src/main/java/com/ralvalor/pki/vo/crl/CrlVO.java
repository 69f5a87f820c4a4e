/*
 * Groups a parsed X509CRL, a string form and an Integer count as private fields with no accessors.
 */
package com.ralvalor.pki.vo.crl;

import java.security.cert.X509CRL;

public class CrlVO {
    private X509CRL crl;
    private String crlStr;
    private Integer count;
}
