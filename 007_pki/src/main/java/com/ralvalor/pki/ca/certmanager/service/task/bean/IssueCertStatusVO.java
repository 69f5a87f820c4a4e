/*
 * Carries the publish or revoke state of an issued certificate: a status code, a free data string,
 * and the reason code and time of a revocation. It is a plain bean, and every field is a nullable
 * reference that stays null until it is set.
 */
package com.ralvalor.pki.ca.certmanager.service.task.bean;

import java.util.Date;

/**
 * @Description: 颁发证书发布、撤销状态VO
 */
public class IssueCertStatusVO{
    /**
     * 撤销原因
     */
    private Integer reason;

    /**
     * 数据
     */
    private String data;
    /**
     * 撤销时间
     * */
    private Date revokeDate;
    /**
     * 状态：发布、撤销等
     * */
    private Integer status;

    public Integer getReason() {
        return reason;
    }

    public void setReason(Integer reason) {
        this.reason = reason;
    }

    public String getData() {
        return data;
    }

    public void setData(String data) {
        this.data = data;
    }

    public Date getRevokeDate() {
        return revokeDate;
    }

    public void setRevokeDate(Date revokeDate) {
        this.revokeDate = revokeDate;
    }

    public Integer getStatus() {
        return status;
    }

    public void setStatus(Integer status) {
        this.status = status;
    }
}
