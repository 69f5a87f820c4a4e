/*
 * Marks where a pfx password is used; each constant carries its int code in value.
 */
package com.ralvalor.pki.ca.certmanager.service.racert.bean;

/**
 * pfx 密码用在那个地方
 */
public enum PwdUsedEnum {
    //根证书使用pfx时
    ROOT_CERT_TYPE(1),
    //设备使用导出的内置证书时
    SERVER_CERT_TYPE(2);

    public int value;

    private PwdUsedEnum(int value) {
        this.value = value;
    }

}
