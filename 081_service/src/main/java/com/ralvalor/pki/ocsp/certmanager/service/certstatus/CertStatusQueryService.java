/*
 * Declares one lookup that maps a Bouncy Castle OCSP CertificateID to a CertificateStatus.
 */
package com.ralvalor.pki.ocsp.certmanager.service.certstatus;

import org.bouncycastle.cert.ocsp.CertificateID;
import org.bouncycastle.cert.ocsp.CertificateStatus;

public interface CertStatusQueryService {
	
	public  CertificateStatus certStatusQuery(CertificateID certId);

}
