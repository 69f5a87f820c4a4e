/*
 * Returns the CRL number extension of a CRL as Base64.
 */
package com.ralvalor.pki.core.ca.util.gm.cert;

import java.security.cert.X509CRL;

import org.bouncycastle.asn1.x509.Extension;
import org.bouncycastle.util.encoders.Base64;

public class CrlUtil {
    public static String getSnByX609Crl(X509CRL x509CRL){
        // The Base64 covers the DER OCTET STRING wrapper, not a bare number.
        byte[] snByte =
                x509CRL.getExtensionValue(Extension.cRLNumber.getId());
        return new String(Base64.encode(snByte));
    }
}
