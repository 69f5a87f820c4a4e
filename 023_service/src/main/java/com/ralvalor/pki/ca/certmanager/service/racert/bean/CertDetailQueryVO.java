/*
 * Carries the query keys for a certificate detail lookup, its serial number, key algorithm and
 * certificate type, all wrapper types so an unset key reads as null rather than zero.
 */
package com.ralvalor.pki.ca.certmanager.service.racert.bean;

import java.io.Serializable;

/**
 * @Title：CA证书详情
 */
public class CertDetailQueryVO implements Serializable {

    private static final long serialVersionUID = 1L;

    /**
     * 证书sn
     */
    private String sn;

    /**
     * 密钥算法
     */
    private Integer keyAlg;

    /**
     * 证书类型
     */
    private Integer type;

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

    public Integer getType() {
        return type;
    }

    public void setType(Integer type) {
        this.type = type;
    }
}
