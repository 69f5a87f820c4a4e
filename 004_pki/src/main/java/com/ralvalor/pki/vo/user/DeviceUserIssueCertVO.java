/*
 * Input for issuing a certificate to a device user: device ID, validity in years, and the key
 * algorithm used when the system generates the key.
 */
package com.ralvalor.pki.vo.user;

/**
 * 设备用户证书签发：设备ID、有效期（年）及无申请书时系统产生密钥的算法
 */
public class DeviceUserIssueCertVO {

    /** 设备用户ID */
    private Long deviceId;

    /** 有效期（年） */
    private Integer validity;

    /** 密钥算法 */
    private Integer alg;

    public Long getDeviceId() {
        return deviceId;
    }

    public void setDeviceId(Long deviceId) {
        this.deviceId = deviceId;
    }

    public Integer getValidity() {
        return validity;
    }

    public void setValidity(Integer validity) {
        this.validity = validity;
    }

    public Integer getAlg() {
        return alg;
    }

    /**
     * An integer code whose mapping to an algorithm lives elsewhere.
     */
    public void setAlg(Integer alg) {
        this.alg = alg;
    }
}
