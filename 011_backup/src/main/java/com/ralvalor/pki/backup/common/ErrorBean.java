/*
 * Backup-module subclass of the core ErrorBean that adds nothing; both constructors only defer to
 * the parent.
 */
package com.ralvalor.pki.backup.common;

/**
 * 错误信息：错误码与错误描述（即公共的 {@link com.ralvalor.pki.core.bean.ErrorBean}）
 */
public class ErrorBean extends com.ralvalor.pki.core.bean.ErrorBean {

    private static final long serialVersionUID = 1L;

    public ErrorBean() {
    }

    public ErrorBean(int errCode, String errMsg) {
        super(errCode, errMsg);
    }
}
