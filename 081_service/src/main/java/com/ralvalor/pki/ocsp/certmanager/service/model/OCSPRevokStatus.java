/*
 * Constants matching the certStatus codes stored in CertStatusModel.
 */
package com.ralvalor.pki.ocsp.certmanager.service.model;

public class OCSPRevokStatus {
	// 证书吊销状态
	public static final int OCSP_GOOD = 0;
	public static final int OCSP_REVOKED = 1;
	public static final int OCSP_UNKNOWN = 2;
}
