/*
 * Serializable response bean with one certificate status code. The field is an Integer, so an
 * unset status is null rather than 0.
 */
package com.ralvalor.pki.ca.openapi.service.v1.bean;

import java.io.Serializable;

/**
 * 证书状态查询结果
 */
public class CertStatusRep implements Serializable {

    private static final long serialVersionUID = 1L;

    private Integer status; // 证书状态

    public Integer getStatus() {
        return status;
    }

    public void setStatus(Integer status) {
        this.status = status;
    }
}
