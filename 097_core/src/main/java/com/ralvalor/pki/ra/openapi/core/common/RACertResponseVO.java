/*
 * Serializable holder for an issued certificate pair and the protected encryption private key, all
 * kept as strings. The certificate constructors turn X509Certificate objects into strings through
 * CertUtils.writeObject. One of them takes the key blob as a ready string, and the other
 * Base64-encodes the DER of a SignedAndEnvelopedData.
 */
package com.ralvalor.pki.ra.openapi.core.common;

import com.ralvalor.ca.bean.SignedAndEnvelopedData;
import com.ralvalor.pki.ra.core.util.cert.CertUtils;

import java.io.Serializable;
import java.security.cert.X509Certificate;

import org.bouncycastle.util.encoders.Base64;

public class RACertResponseVO implements Serializable {
	private static final long serialVersionUID = 1L;
	
	private String signCert;
	private String encCert;
	/**
	 * Base64 text of the enveloped key, or an empty string when the enveloping constructor
	 * receives null.
	 */
	private String encPriKey;
	
	public RACertResponseVO() {
	}
	
	public RACertResponseVO(String signCert, String encCert, String encPriKey) {
		this.signCert = signCert;
		this.encCert = encCert;
		this.encPriKey = encPriKey;
	}
	
	public RACertResponseVO(X509Certificate signCert, X509Certificate encCert, SignedAndEnvelopedData signedAndEnvelopedData) {
		try {
			this.signCert = CertUtils.writeObject(signCert);
			this.encCert = CertUtils.writeObject(encCert);
			// A null enveloped key yields an empty string rather than null, so the field is always
			// set by this constructor.
			if(null != signedAndEnvelopedData){
				this.encPriKey = Base64.toBase64String(signedAndEnvelopedData.getDEREncoded());
			}else{
				this.encPriKey = "";
			}
		} catch (Exception e) {
			e.printStackTrace();  
			throw new IllegalStateException(e);
		}
	}
	
	public RACertResponseVO(X509Certificate signCert, X509Certificate encCert, String signedAndEnvelopedData) {
		try {
			this.signCert = CertUtils.writeObject(signCert);
			this.encCert = CertUtils.writeObject(encCert);
			// This overload stores the key string exactly as given, with no encoding and no null
			// check.
			this.encPriKey = signedAndEnvelopedData;
		} catch (Exception e) {
			e.printStackTrace();  
			throw new IllegalStateException(e);
		}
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

	public String getEncPriKey() {
		return encPriKey;
	}

	public void setEncPriKey(String encPriKey) {
		this.encPriKey = encPriKey;
	}

}
