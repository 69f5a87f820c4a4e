/*
 * Carries back the three strings from a certificate issue call: signCert, encCert and encPrivate.
 * The only constructor sets all three at once, and the setters allow each to be replaced later.
 */
package com.ralvalor.pki.vo.openapi;

public class IssueCertResp {

	

    private String signCert;

    private String encCert;

    private String encPrivate;
    
    
	public IssueCertResp(String signCert, String encCert,
			String encPrivate) {
		super();
		this.signCert = signCert;
		this.encCert = encCert;
		this.encPrivate = encPrivate;
	}

	public String getSignCert() {
		return signCert;
	}

	public void setSignCert(String signCert) {
		this.signCert = signCert;
	}

	public String getEncCert() {
		return encCert;
	}

	public void setEncCert(String encCert) {
		this.encCert = encCert;
	}

	public String getEncPrivate() {
		return encPrivate;
	}

	public void setEncPrivate(String encPrivate) {
		this.encPrivate = encPrivate;
	}

	/**
	 * Prints every field in full, encPrivate included.
	 */
	@Override
	public String toString() {
		return "IssueCertResp{" +
				"signCert='" + signCert + '\'' +
				", encCert='" + encCert + '\'' +
				", encPrivate='" + encPrivate + '\'' +
				'}';
	}
}
