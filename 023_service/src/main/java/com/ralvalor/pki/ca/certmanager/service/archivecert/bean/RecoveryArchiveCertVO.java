/*
 * Request body naming an archived certificate to restore by serial number and key algorithm. These
 * match the sn and keyAlg parameters of recoveryArchivedCert. Under bean validation, each missing
 * field fails with its own message.
 */
package com.ralvalor.pki.ca.certmanager.service.archivecert.bean;

import javax.validation.constraints.NotNull;

public class RecoveryArchiveCertVO {
    @NotNull(message = "证书序列号不能为空")
    private String sn;
    @NotNull(message = "密钥算法不能为空")
    private Integer keyAlg;


    public String getSn() {
        return sn;
    }

    public void setSn(String sn) {
        this.sn = sn;
    }

    public Integer getKeyAlg() {
        return keyAlg;
    }

    public void setKeyAlg(Integer keyAlg) {
        this.keyAlg = keyAlg;
    }


    @Override
    public String toString() {
        return "RecoveryArchiveCertVO{" +
                "sn='" + sn + '\'' +
                ", keyAlg=" + keyAlg +
                '}';
    }
}
