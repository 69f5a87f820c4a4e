/*
 * Wraps response data in a SecuredMessage by passing the request private key, the data, the
 * certificate and the fixed value 40962 to the inherited build.
 */
package com.ralvalor.pki.itsca.oer.app;

import com.ralvalor.pki.itsca.oer.asn1.Certificate;
import com.ralvalor.pki.itsca.oer.asn1.SecuredMessage;

import java.security.PrivateKey;

public class EnrollmentCertRespBuilder extends SecuredMessageBuild {

    public SecuredMessage build(PrivateKey requestPrivateKey, SecuredMessage respData, Certificate certificate) throws Exception {
        return super.build(requestPrivateKey, respData, 40962, certificate);
    }
}
