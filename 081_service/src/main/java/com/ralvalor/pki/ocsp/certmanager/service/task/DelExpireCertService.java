/*
 * Declares one parameterless void operation; callers get no count or status back.
 */
package com.ralvalor.pki.ocsp.certmanager.service.task;

public interface DelExpireCertService {

	void delExpireCertService();

}
