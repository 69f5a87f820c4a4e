/*
 * Declares turning raw request bytes into an OCSPReq and encoding a response as bytes.
 */
package com.ralvalor.pki.ocsp.certmanager.service.certstatus;

import org.bouncycastle.cert.ocsp.OCSPReq;

public interface OcspResponseService {

    public byte[] builOCSPResponse(OCSPReq ocspReq, int respStatus);

    public OCSPReq  buildOcspReq(byte[] reqeSTBytes);
}
