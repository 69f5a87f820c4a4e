/*
 * Mutable bean grouping a PkixIssueInfo with a signature algorithm name and a CA signature string;
 * accessors store and return references unchanged, and toString concatenates all three.
 */
package com.ralvalor.pki.ocsp.certmanager.service.model;

public class PkixIssue {
	private PkixIssueInfo pkixIssueInfo;
	private String signatrueAlgorithm;
	private String CAsignatrue;
	
	public PkixIssueInfo getPkixIssueInfo() {
		return pkixIssueInfo;
	}
	public void setPkixIssueInfo(PkixIssueInfo pkixIssueInfo) {
		this.pkixIssueInfo = pkixIssueInfo;
	}
	public String getSignatrueAlgorithm() {
		return signatrueAlgorithm;
	}
	public void setSignatrueAlgorithm(String signatrueAlgorithm) {
		this.signatrueAlgorithm = signatrueAlgorithm;
	}
	public String getCAsignatrue() {
		return CAsignatrue;
	}
	/**
	 * The parameter cASignatrue differs from the field CAsignatrue in case, so the assignment
	 * needs no this qualifier.
	 */
	public void setCAsignatrue(String cASignatrue) {
		CAsignatrue = cASignatrue;
	}
	@Override
	public String toString() {
		return "PkixIssue [pkixIssueInfo=" + pkixIssueInfo + ", signatrueAlgorithm=" + signatrueAlgorithm
				+ ", CAsignatrue=" + CAsignatrue + "]";
	}
}
