/*
 * An empty base type that CertStatusModel extends, so status records can be passed where
 * BaseIssueModel lists are taken.
 */
package com.ralvalor.pki.ocsp.certmanager.service.model;

public class BaseIssueModel {
	
	
	
}
