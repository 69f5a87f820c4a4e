/*
 * Pairs the serial numbers of a signing certificate and an encryption certificate as BigIntegers,
 * set either through the two-argument constructor or the setters; either one may stay null.
 */
package com.ralvalor.pki.ca.certmanager.service.usercert.bean;

import java.math.BigInteger;

public class UserCertSnVO {

    /**
     * 签名证书序列号
     */
    private BigInteger signSn;

    /**
     * 加密证书序列号
     */
    private BigInteger encSn;

    public UserCertSnVO() {
    }

    /**
     * Order matters: the signing serial comes first, the encryption serial second.
     */
    public UserCertSnVO(BigInteger signSn, BigInteger encSn) {
        this.signSn = signSn;
        this.encSn = encSn;
    }

    public BigInteger getSignSn() {
        return signSn;
    }

    public void setSignSn(BigInteger signSn) {
        this.signSn = signSn;
    }

    public BigInteger getEncSn() {
        return encSn;
    }

    public void setEncSn(BigInteger encSn) {
        this.encSn = encSn;
    }

    @Override
    public String toString() {
        return "UserCertSnVO{" +
                "signSn=" + signSn +
                ", encSn=" + encSn +
                '}';
    }
}
