/*
 * Holds two base DN strings as a plain mutable bean, set through the two-argument constructor or
 * the setters. There are no checks, and nothing is filled in by default, so either value stays
 * null until it is assigned.
 */
package com.ralvalor.pki.ra.manager.sdk.business;

/**
 * @ClassName: BaseDn
 * @Description: 基础的DN，获取DN组装新的DN
 */
public class BaseDn {

    /**
     * 个人用户基础的dn
     */
    private String raBaseDn;


    /**
     * 应用基础的dn
     */
    private String tempBaseDn;


    public BaseDn() {
    }

    public BaseDn(String raBaseDn, String tempBaseDn) {
        this.raBaseDn = raBaseDn;
        this.tempBaseDn = tempBaseDn;
    }

    public String getRaBaseDn() {
        return raBaseDn;
    }

    public void setRaBaseDn(String raBaseDn) {
        this.raBaseDn = raBaseDn;
    }

    public String getTempBaseDn() {
        return tempBaseDn;
    }

    public void setTempBaseDn(String tempBaseDn) {
        this.tempBaseDn = tempBaseDn;
    }

    @Override
    public String toString() {
        // Each value is printed inside single quotes; a field that was never set shows as 'null',
        // because string concatenation turns null into the text null.
        return "BaseDn{" +
            "raBaseDn='" + raBaseDn + '\'' +
            ", tempBaseDn='" + tempBaseDn + '\'' +
            '}';
    }
}
