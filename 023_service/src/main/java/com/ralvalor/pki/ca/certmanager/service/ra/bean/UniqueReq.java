/*
 * Wraps a single boolean uniqueness result. A fresh instance reports false until setUnique is
 * called.
 */
package com.ralvalor.pki.ca.certmanager.service.ra.bean;

import java.io.Serializable;

/**
 * 唯一性校验结果
 */
public class UniqueReq implements Serializable {

    private static final long serialVersionUID = 1L;

    private boolean unique; // 是否唯一

    public boolean isUnique() {
        return unique;
    }

    public void setUnique(boolean unique) {
        this.unique = unique;
    }
}
