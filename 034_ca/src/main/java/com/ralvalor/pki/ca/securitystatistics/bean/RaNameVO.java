/*
 * Pairs an RA's Integer key with its name for statistics results. It is a plain Serializable
 * holder, and both fields start null.
 */
package com.ralvalor.pki.ca.securitystatistics.bean;

import java.io.Serializable;

/**
 * 统计用RA名称
 */
public class RaNameVO implements Serializable {

    private static final long serialVersionUID = 1L;

    private Integer id; // RA主键
    private String raName; // RA名称

    public Integer getId() {
        return id;
    }

    public void setId(Integer id) {
        this.id = id;
    }

    public String getRaName() {
        return raName;
    }

    public void setRaName(String raName) {
        this.raName = raName;
    }
}
