/*
 * Carries one freeze or unfreeze request: the certificate serial, its type and a note. The same
 * bean serves both actions, so the action itself is not recorded in it.
 */
package com.ralvalor.pki.ca.certmanager.service.racert.bean;

import java.io.Serializable;

/**
 * 冻结、解冻证书请求
 */
public class FreezeCertVO implements Serializable {

    private static final long serialVersionUID = 1L;

    private String sn; // 证书序列号
    /**
     * Boxed, so an unset type is null.
     */
    private Integer type; // 证书类型
    private String freezeNote; // 冻结/解冻说明

    public String getSn() {
        return sn;
    }

    public void setSn(String sn) {
        this.sn = sn;
    }

    public Integer getType() {
        return type;
    }

    public void setType(Integer type) {
        this.type = type;
    }

    public String getFreezeNote() {
        return freezeNote;
    }

    public void setFreezeNote(String freezeNote) {
        this.freezeNote = freezeNote;
    }
}
