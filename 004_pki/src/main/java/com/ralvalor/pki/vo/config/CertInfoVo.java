/*
 * Holds five string fields for a CA name and type, a base DN, a certificate algorithm and a
 * certificate type, set and read only through plain getters and setters.
 */
package com.ralvalor.pki.vo.config;

public class CertInfoVo {
    private String caName;
	/**
	 * caType is a String here, while InitInfoVO keeps a field of the same name as an Integer, so
	 * values must be converted when copied between the two; with no toString override, logging
	 * prints only the class name and hash.
	 */
	private String caType;
	private String baseDn;
    private String certAlg;
    private String certType;
	
    public String getCaName() {
		return caName;
	}
	public void setCaName(String caName) {
		this.caName = caName;
	}
	public String getBaseDn() {
		return baseDn;
	}
	public void setBaseDn(String baseDn) {
		this.baseDn = baseDn;
	}
	public String getCertAlg() {
        return certAlg;
    }
    public void setCertAlg(String certAlg) {
        this.certAlg = certAlg;
    }
    public String getCaType() {
        return caType;
    }
    public void setCaType(String caType) {
        this.caType = caType;
    }
    public String getCertType() {
        return certType;
    }
    public void setCertType(String certType) {
        this.certType = certType;
    }
}
