/*
 * Pairs the serial numbers of a user's signing and encryption certificates as arbitrary-size
 * integers.
 */
package com.ralvalor.pki.ca.certmanager.service.usercert.bean;

import java.math.BigInteger;

public class UserCertSnVO {
    private BigInteger signSn;
    private BigInteger encSn;

    public UserCertSnVO() {
    }

    /**
     * Stores both serials as given; null values are accepted, since neither the constructor nor
     * the setters check them.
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
}
