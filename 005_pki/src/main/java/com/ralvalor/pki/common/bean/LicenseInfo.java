/*
 * Holds the loaded license: device serial number, validity period and the maximum number of
 * certificates allowed. All values are set in the constructor and have no setters.
 */
package com.ralvalor.pki.common.bean;

import java.util.Date;

/**
 * 已加载的授权信息：授权设备序列号、有效期、证书数量上限
 */
public class LicenseInfo {

    private String deviceSn;

    private Date beginTime;

    private Date endTime;

    private int maxCertCount;

    public LicenseInfo(String deviceSn, Date beginTime, Date endTime, int maxCertCount) {
        this.deviceSn = deviceSn;
        this.beginTime = beginTime;
        this.endTime = endTime;
        this.maxCertCount = maxCertCount;
    }

    public String getDeviceSn() {
        return deviceSn;
    }

    public Date getBeginTime() {
        return beginTime;
    }

    public Date getEndTime() {
        return endTime;
    }

    /**
     * A primitive int, so it is never null.
     */
    public int getMaxCertCount() {
        return maxCertCount;
    }
}
