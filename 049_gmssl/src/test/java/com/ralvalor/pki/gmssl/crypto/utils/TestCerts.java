/*
 * Makes a self-signed SM2 certificate for tests. Issuer and subject are the same DN, the serial is
 * the current time in milliseconds, and validity runs from one minute before now to one day after
 * (86400000 ms), carrying the root key-usage extension.
 */
package com.ralvalor.pki.gmssl.crypto.utils;

import com.ralvalor.pki.gmssl.x509.utils.GMSSLCertUtils;
import com.ralvalor.pki.gmssl.x509.utils.GMSSLExtensionUtils;

import java.math.BigInteger;
import java.security.KeyPair;
import java.security.cert.X509Certificate;
import java.util.Collections;
import java.util.Date;

/**
 * Self-signed SM2 test certificates made with the library's own builder.
 */
public class TestCerts {

    public static X509Certificate selfSigned(KeyPair keyPair) throws Exception {
        Date now = new Date();
        return GMSSLCertUtils.generateCertByBC("CN=test root,O=example,C=CN", "CN=test root,O=example,C=CN",
                BigInteger.valueOf(now.getTime()), new Date(now.getTime() - 60000L), new Date(now.getTime() + 86400000L),
                keyPair.getPrivate(), keyPair.getPublic(), "SM3withSM2",
                Collections.singletonList(GMSSLExtensionUtils.genRootCertKeyUsageExtension()));
    }
}
