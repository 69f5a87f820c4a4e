/*
 * Lists why a delta revocation list could not be stored, each constant carrying the message that
 * LDAPDAO logs and puts into the exception it throws.
 */
package com.ralvalor.pki.ldap.config;

/**
 * 存储DRL出现异常
 *
 */
public enum StoreDRLException {
    CRL_NOT_MATCH("发布的DRL的该节点下对应的CRL不匹配"),
    CRL_AND_ARL_NOT_MATCH("发布的DRL的该节点下对应的CRL和ARL都不匹配"),
    ARL_NOT_MATCH("发布的DRL的该节点下对应的ARL不匹配"),
    ARL_AND_CRL_NOT_FOUND("请先发布该DRL对应的全量CRL或ARL");

    private String description;

    StoreDRLException(String description) {
        this.description = description;
    }

    public String getDescription() {
        return description;
    }
}
