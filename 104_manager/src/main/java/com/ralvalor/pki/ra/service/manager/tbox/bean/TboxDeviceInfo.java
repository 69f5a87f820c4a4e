/*
 * Declares a shared key id and value as private fields with no accessors.
 */
package com.ralvalor.pki.ra.service.manager.tbox.bean;

public class TboxDeviceInfo {

    /**
     * 共享密钥唯一id
     */
    private String sharedKeyId;

    /**
     * 共享密钥值
     */
    private String sharedKeyValue;
}
