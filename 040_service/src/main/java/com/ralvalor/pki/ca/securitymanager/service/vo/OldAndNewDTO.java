/*
 * Pairs the state of a CA before and after a change. Each side has a subject string, a private and
 * public key, a CaPwdBean, and certificate start and end dates. The new fields mirror the old ones
 * one for one, so code that fills one side usually needs the matching setter on the other side.
 * Unlike the other VOs in this package, the class does not implement Serializable. No setter
 * copies or checks its argument.
 */
package com.ralvalor.pki.ca.securitymanager.service.vo;

import com.ralvalor.pki.ca.core.configBasic.bean.CaPwdBean;

import java.security.PrivateKey;
import java.security.PublicKey;
import java.util.Date;

/**
 * <p>Title:OldAndNewDTO</p>
 */
public class OldAndNewDTO {

    /**
     * Old side: subject, key pair, password bean and validity dates of the previous certificate.
     */
    private String oldSubject;
    private PrivateKey oldPrivateKey;
    private PublicKey oldPublicKey;
    private CaPwdBean oldCaPwdBean;
    /**
     * java.util.Date is mutable and stored by reference. If a caller changes the Date after
     * calling the setter, the value held here changes too.
     */
    private Date oldCertBeforeTime;
    private Date oldCertAfterTime;

    /**
     * New side: each field matches its old counterpart in type and meaning.
     */
    private String newSubject;
    private PrivateKey newPrivateKey;
    private PublicKey newPublicKey;
    private CaPwdBean newCaPwdBean;
    private Date newCertBeforeTime;
    private Date newCertAfterTime;

    public String getOldSubject() {
        return oldSubject;
    }

    public void setOldSubject(String oldSubject) {
        this.oldSubject = oldSubject;
    }

    public PrivateKey getOldPrivateKey() {
        return oldPrivateKey;
    }

    public void setOldPrivateKey(PrivateKey oldPrivateKey) {
        this.oldPrivateKey = oldPrivateKey;
    }

    public String getNewSubject() {
        return newSubject;
    }

    public void setNewSubject(String newSubject) {
        this.newSubject = newSubject;
    }

    public PrivateKey getNewPrivateKey() {
        return newPrivateKey;
    }

    public void setNewPrivateKey(PrivateKey newPrivateKey) {
        this.newPrivateKey = newPrivateKey;
    }

    public CaPwdBean getOldCaPwdBean() {
        return oldCaPwdBean;
    }

    public void setOldCaPwdBean(CaPwdBean oldCaPwdBean) {
        this.oldCaPwdBean = oldCaPwdBean;
    }

    public CaPwdBean getNewCaPwdBean() {
        return newCaPwdBean;
    }

    public void setNewCaPwdBean(CaPwdBean newCaPwdBean) {
        this.newCaPwdBean = newCaPwdBean;
    }

    public PublicKey getOldPublicKey() {
        return oldPublicKey;
    }

    public void setOldPublicKey(PublicKey oldPublicKey) {
        this.oldPublicKey = oldPublicKey;
    }

    public PublicKey getNewPublicKey() {
        return newPublicKey;
    }

    public void setNewPublicKey(PublicKey newPublicKey) {
        this.newPublicKey = newPublicKey;
    }

    public Date getOldCertAfterTime() {
        return oldCertAfterTime;
    }

    public void setOldCertAfterTime(Date oldCertAfterTime) {
        this.oldCertAfterTime = oldCertAfterTime;
    }

    public Date getNewCertAfterTime() {
        return newCertAfterTime;
    }

    public void setNewCertAfterTime(Date newCertAfterTime) {
        this.newCertAfterTime = newCertAfterTime;
    }

    public Date getOldCertBeforeTime() {
        return oldCertBeforeTime;
    }

    public void setOldCertBeforeTime(Date oldCertBeforeTime) {
        this.oldCertBeforeTime = oldCertBeforeTime;
    }

    public Date getNewCertBeforeTime() {
        return newCertBeforeTime;
    }

    public void setNewCertBeforeTime(Date newCertBeforeTime) {
        this.newCertBeforeTime = newCertBeforeTime;
    }

    /**
     * Concatenates all twelve fields, old first and then new, each through its own toString, with
     * nulls printed as "null".
     */
    @Override
    public String toString() {
        return "OldAndNewDTO{" +
                "oldSubject='" + oldSubject + '\'' +
                ", oldPrivateKey=" + oldPrivateKey +
                ", oldPublicKey=" + oldPublicKey +
                ", oldCaPwdBean=" + oldCaPwdBean +
                ", oldCertBeforeTime=" + oldCertBeforeTime +
                ", oldCertAfterTime=" + oldCertAfterTime +
                ", newSubject='" + newSubject + '\'' +
                ", newPrivateKey=" + newPrivateKey +
                ", newPublicKey=" + newPublicKey +
                ", newCaPwdBean=" + newCaPwdBean +
                ", newCertBeforeTime=" + newCertBeforeTime +
                ", newCertAfterTime=" + newCertAfterTime +
                '}';
    }
}
