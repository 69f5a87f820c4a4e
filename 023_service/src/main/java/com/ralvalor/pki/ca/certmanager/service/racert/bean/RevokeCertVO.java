/*
 * Carries a certificate revocation request: the serial number, algorithm type, reason code, note,
 * certificate type and, for cross certificates, a primary key. It is a plain serializable bean
 * with no checks on any field.
 */
package com.ralvalor.pki.ca.certmanager.service.racert.bean;

import java.io.Serializable;

/**
 * 吊销证书
 */
public class RevokeCertVO implements Serializable {

    private static final long serialVersionUID = 1L;
    private String sn;			//证书序列号
    private Integer alg;        //算法类型
    private Integer revokeReason;//撤销原因
    private String revokeNote;  //撤销备注
    private Integer type;       //证书类型

    /**
     * 证书主键（交叉证书吊销时使用）
     */
    private Long id;

    /**
     * Leaves every field null for filling through setters.
     */
    public RevokeCertVO(){

    }

    /**
     * Sets only sn, alg and revokeReason; revokeNote, type and id stay null until set.
     */
    public RevokeCertVO(String sn,Integer alg,Integer revokeReason){
        this.alg = alg;
        this.sn = sn;
        this.revokeReason = revokeReason;
    }

    public String getSn() {
        return sn;
    }

    public void setSn(String sn) {
        this.sn = sn;
    }

    public Integer getAlg() {
        return alg;
    }

    public void setAlg(Integer alg) {
        this.alg = alg;
    }

    public Integer getRevokeReason() {
        return revokeReason;
    }

    public void setRevokeReason(Integer revokeReason) {
        this.revokeReason = revokeReason;
    }

    public String getRevokeNote() {
        return revokeNote;
    }

    public void setRevokeNote(String revokeNote) {
        this.revokeNote = revokeNote;
    }

    public Integer getType() {
        return type;
    }

    public void setType(Integer type) {
        this.type = type;
    }

    @Override
    public String toString() {
        // Prints only sn, revokeReason and revokeNote; alg, type and id are left out.
        return "RevokeCertVO[sn=" + sn + ",revokeReason=" + revokeReason + ",revokeNote= " + revokeNote +"]";
    }

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }
}
