/*
 * Declares two operations, each taking no arguments and returning nothing, that archive expired
 * certificates and expired management certificates.
 */
package com.ralvalor.pki.ca.certmanager.service.task;

public interface ICertCrchiveService {

	/**
	 * <p>归档过期证书</p>
	 */
	public  void saveExpireCertArchive();
	
	
	/**
	 * <p>归档过期管理证书</p>
	 */
	public  void saveExpireManageCertArchive();
	
}
