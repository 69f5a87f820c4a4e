package com.ralvalor.pki.ca.certmanager.service.racert.bean;

import java.io.Serializable;
import java.security.cert.X509Certificate;

/**
 * RA服务器证书的VO实例。
 * 用于接收完成操作所需要的数据值。
 */
public class RAServerCertVO implements Serializable{

    /**
     * Changing this breaks reading instances serialized with the current value.
     */
    private static final long serialVersionUID = 1L;

    /**
     * RA主键。
     */
    private Long raId;

    /**
     * 设备证书Base64编码。
     */
    private String serverCert;

    /**
     * ra状态
     */
    private Integer status;

    /**
     * x509证书
     */
    private X509Certificate x509Cert;

    /**
     * @return the raId
     */
    public Long getRaId() {
        return raId;
    }

    /**
     * @param raId the raId to set
     */
    public void setRaId(Long raId) {
        this.raId = raId;
    }

    /**
     * @return the serverCert
     */
    public String getServerCert() {
        return serverCert;
    }

    /**
     * @param serverCert the serverCert to set
     */
    public void setServerCert(String serverCert) {
        this.serverCert = serverCert;
    }

    public Integer getStatus() {
        return status;
    }

    public void setStatus(Integer status) {
        this.status = status;
    }

    /**
     * @return the x509Cert
     */
    public X509Certificate getX509Cert() {
        return x509Cert;
    }

    /**
     * @param x509Cert the x509Cert to set
     */
    public void setX509Cert(X509Certificate x509Cert) {
        this.x509Cert = x509Cert;
    }

    /**
     * Only raId and the Base64 certificate are printed; status and the parsed x509Cert are left
     * out.
     */
    @Override
	public String toString(){
		return "RAServerCertVO ["
				+ "raId=" + raId
				+ ", serverCert=" + serverCert
				+ "]";
	}
}
