/*
 * Carries what a USB key acknowledgement needs: the signing certificate serial number, the
 * encryption certificate and that certificate's algorithm code, with plain getters and setters.
 */
package com.ralvalor.pki.ca.certmanager.service.racert.bean;

import java.io.Serializable;

/**
 * 需要Ukey签收
 * 
 */
public class UsbKeyAckVO implements Serializable {

    private static final long serialVersionUID = 1L;
    private String signSn;			//签名证书序列号
    private String encCert;         //加密证书
    private Integer alg;            //加密证书的算法标识

    public String getSignSn() {
        return signSn;
    }

    public void setSignSn(String signSn) {
        this.signSn = signSn;
    }


    public String getEncCert() {
        return encCert;
    }

    public void setEncCert(String encCert) {
        this.encCert = encCert;
    }

    public Integer getAlg() {
        return alg;
    }

    public void setAlg(Integer alg) {
        this.alg = alg;
    }

    @Override
    public String toString() {
        // Prints signSn and encCert only; alg is left out.
        return "[signSn=" + signSn + ",encCert=" + encCert + "]";
    }
}
