/*
 * Maps device type numbers 1 to 7 to template type values taken from TemplateTypeEnum, with a
 * static lookup from device number to template value.
 */
package com.ralvalor.pki.ca.certmanager.service.racert.bean;

import com.ralvalor.pki.ca.core.enums.TemplateTypeEnum;

/**
 * @Description：设备类型与模板类型对应关系
 */
public enum DeviceTypeToTemplateTypeEnum {
    /**
     * LDAP 证书<br/>
     * OCSP 证书<br/>
     * KM 证书<br/>
     */
    LDAP(1, TemplateTypeEnum.LDAP_SERVER.value),
    OCSP(2, TemplateTypeEnum.OCSP_SERVER.value),
    KM(3, TemplateTypeEnum.KM_SERVER.value),
    KM_SIGN(4, TemplateTypeEnum.SERVER.value),
    KM_SSL_CERT(5, TemplateTypeEnum.KM_SERVER.value),
    KM_MANAGER(6, TemplateTypeEnum.MANAGER.value),
    OCSP_SIGN(7, TemplateTypeEnum.OCSP_SIGN.value);


    public int key;

    public int value;

    DeviceTypeToTemplateTypeEnum(int key, int value) {
        this.key = key;
        this.value = value;
    }

    public int getKey() {
        return key;
    }

    /**
     * Returns the template value of the first constant whose key matches, e.g. 5 gives KM_SERVER's
     * value just as 3 does, so the mapping is not one to one; an unknown key returns -1 instead of
     * throwing.
     */
    public static int getTemplateTypeByDeviceType(int key) {
        for (DeviceTypeToTemplateTypeEnum deviceTypeEnum: DeviceTypeToTemplateTypeEnum.values()) {
            if (deviceTypeEnum.key == key) {
                return deviceTypeEnum.value;
            }
        }
        return -1;
    }
}
