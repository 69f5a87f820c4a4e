/*
 * Holds a certificate status result: a revocation reason, a data string, a revoke date and a
 * status. All fields are boxed, so unset values are null. The status field is public and can be
 * read either directly or through its getter.
 */
package com.ralvalor.pki.ca.certmanager.service.task.bean;

import java.util.Date;

public class IssueCertStatusVO {

    private Integer reason;

    private String data;

    private Date revokeDate;

    public Integer status;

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
