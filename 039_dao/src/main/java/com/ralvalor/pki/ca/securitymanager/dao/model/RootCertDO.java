/*
 * Holds certificate details as plain values: subject DN, signature algorithm and its identifier,
 * key length, and validity start and end as strings. It has no Nutz annotations, so nothing here
 * binds it to a table.
 */
package com.ralvalor.pki.ca.securitymanager.dao.model;

public class RootCertDO {
    /**证书主体dn**/
    private String CertDn;
    /**签名算法类型**/
    private String signAlg;
    /**签名算法标识**/
    private String signAlgStr;
    /**密钥算法长度**/
    private Integer keyAlgLength;
    /**证书开始时间**/
    private String notBeforeTime;
    /**证书结束时间**/
    private String notAfterTime;

    public String getCertDn() {
        return CertDn;
    }

    /**
     * The field is named CertDn with a capital C, so the parameter certDn does not shadow it and
     * the assignment needs no this qualifier.
     */
    public void setCertDn(String certDn) {
        CertDn = certDn;
    }

    public String getSignAlg() {
        return signAlg;
    }

    public void setSignAlg(String signAlg) {
        this.signAlg = signAlg;
    }

    public String getSignAlgStr() {
        return signAlgStr;
    }

    public void setSignAlgStr(String signAlgStr) {
        this.signAlgStr = signAlgStr;
    }

    public Integer getKeyAlgLength() {
        return keyAlgLength;
    }

    public void setKeyAlgLength(Integer keyAlgLength) {
        this.keyAlgLength = keyAlgLength;
    }

    public String getNotBeforeTime() {
        return notBeforeTime;
    }

    public void setNotBeforeTime(String notBeforeTime) {
        this.notBeforeTime = notBeforeTime;
    }

    public String getNotAfterTime() {
        return notAfterTime;
    }

    public void setNotAfterTime(String notAfterTime) {
        this.notAfterTime = notAfterTime;
    }

    @Override
    public String toString() {
        // String fields are quoted and the key length is not, and null values print as null; for
        // example, keyAlgLength 2048 with nothing else set gives RootCertDO{CertDn='null',
        // signAlg='null', signAlgStr='null', keyAlgLength=2048, notBeforeTime='null',
        // notAfterTime='null'}.
        return "RootCertDO{" +
                "CertDn='" + CertDn + '\'' +
                ", signAlg='" + signAlg + '\'' +
                ", signAlgStr='" + signAlgStr + '\'' +
                ", keyAlgLength=" + keyAlgLength +
                ", notBeforeTime='" + notBeforeTime + '\'' +
                ", notAfterTime='" + notAfterTime + '\'' +
                '}';
    }
}
