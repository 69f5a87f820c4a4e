/*
 * Pairs a shared key's id with its value as two mutable strings; either constructor can build it,
 * and the setters change it afterwards.
 */
package com.ralvalor.pki.ra.service.manager.tbox.bean;

public class SharedKeyInfo {

    /**
     * 共享密钥的唯一id
     */
    private String sharedKeyId;

    /**
     * 共享密钥
     */
    private String sharedKeyValue;

    /**
     * The empty constructor leaves both fields null until they are set.
     */
    public SharedKeyInfo(){}

    public SharedKeyInfo(String sharedKeyId, String sharedKeyValue) {
        this.sharedKeyId = sharedKeyId;
        this.sharedKeyValue = sharedKeyValue;
    }

    public String getSharedKeyId() {
        return sharedKeyId;
    }

    public void setSharedKeyId(String sharedKeyId) {
        this.sharedKeyId = sharedKeyId;
    }

    public String getSharedKeyValue() {
        return sharedKeyValue;
    }

    public void setSharedKeyValue(String sharedKeyValue) {
        this.sharedKeyValue = sharedKeyValue;
    }
}
