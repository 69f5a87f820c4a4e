/*
 * Response bean carrying encCert, encPriKey and signCert as Strings with plain accessors. Its
 * toString hides the encPriKey value and prints the other two as stored.
 */
package com.ralvalor.pki.ra.service.manager.certapply.bean;

public class UserCertRep {
    private String encCert;
    private String encPriKey;
    private String signCert;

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

    public String getSignCert() {
        return signCert;
    }

    public void setSignCert(String signCert) {
        this.signCert = signCert;
    }

    @Override
    public String toString() {
        // A non-null key prints as encPriKey='******' and a null key as encPriKey='null'. The mask
        // exists only in this string: getEncPriKey still returns the stored value.
        return "UserCertRep{" +
                "encCert='" + encCert + '\'' +
                ", encPriKey='" + (encPriKey == null ? null : "******") + '\'' +
                ", signCert='" + signCert + '\'' +
                '}';
    }
}
