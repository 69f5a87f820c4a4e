/*
 * Marks whether a server certificate update targets the current server certificate: 1 means it
 * does and 2 means it does not.
 */
package com.ralvalor.pki.ca.securitymanager.service.vo;

/**
 * <p>Title: ServerCertIsCurrentEnum</p>
 * <p>Description: 服务器证书更新 是否更新当前服务器证书 enum</p>
 */
public enum  ServerCertIsCurrentEnum {

    IS_CURRENT(1),
    NOT_IS_CURRENT(2);

    /**
     * Reachable both as a public field and through getValue(); both return the same code.
     */
    public int value;

    ServerCertIsCurrentEnum(int value){
        this.value = value;
    }

    public int getValue() {
        return value;
    }
}
