/*
 * Combines the stored license fields with status values: whether a license is needed, certificates
 * issued and remaining, days remaining, the bound and current device serials, and an error.
 * IsNeedLicense gives the values for needLicense.
 */
package com.ralvalor.pki.ca.securitymanager.service.vo;

import java.io.Serializable;
import java.util.Date;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * 许可信息
 */
public class LicenseVO implements Serializable {

    private static final long serialVersionUID = 1L;

    /**
     * Uses 0 for no and 1 for yes, unlike LicenseDO's is_current, which uses 1 and 2.
     */
    private Integer needLicense; // 是否需要许可 0-否 1-是
    private Date beginTime; // 许可生效时间
    private Date endTime; // 许可失效时间
    private Integer maxCertCount; // 许可签发证书数量
    /**
     * An AtomicInteger, so the count can be raised from several threads without locking. The
     * getter returns this same instance, so increments made through it show in this object.
     */
    private AtomicInteger currentCertCount; // 已签发证书数量
    /**
     * A separate value that is not derived here and does not change when currentCertCount does.
     * With max 100 and 40 issued, a stored 60 stays 60 after an increment to 41 until it is set
     * again.
     */
    private Integer surplusCertCount; // 剩余可签发证书数量
    private Long surplusValidityDays; // 剩余有效天数
    private String deviceSn; // 许可绑定的设备序列号
    /**
     * Kept beside deviceSn so the bound serial and the running device's serial can be compared.
     */
    private String currentDeviceSn; // 当前设备序列号
    private String fileName; // 许可文件名
    private String fileHash; // 许可文件HASH
    private Integer isCurrent; // 是否当前许可
    private Date gmtCreate; // 上传时间
    /**
     * Stays null unless a check sets it.
     */
    private LicenseErrorVO error; // 许可校验失败信息

    public Integer getNeedLicense() {
        return needLicense;
    }

    public void setNeedLicense(Integer needLicense) {
        this.needLicense = needLicense;
    }

    public Date getBeginTime() {
        return beginTime;
    }

    public void setBeginTime(Date beginTime) {
        this.beginTime = beginTime;
    }

    public Date getEndTime() {
        return endTime;
    }

    public void setEndTime(Date endTime) {
        this.endTime = endTime;
    }

    public Integer getMaxCertCount() {
        return maxCertCount;
    }

    public void setMaxCertCount(Integer maxCertCount) {
        this.maxCertCount = maxCertCount;
    }

    public AtomicInteger getCurrentCertCount() {
        return currentCertCount;
    }

    public void setCurrentCertCount(AtomicInteger currentCertCount) {
        this.currentCertCount = currentCertCount;
    }

    public Integer getSurplusCertCount() {
        return surplusCertCount;
    }

    public void setSurplusCertCount(Integer surplusCertCount) {
        this.surplusCertCount = surplusCertCount;
    }

    public Long getSurplusValidityDays() {
        return surplusValidityDays;
    }

    public void setSurplusValidityDays(Long surplusValidityDays) {
        this.surplusValidityDays = surplusValidityDays;
    }

    public String getDeviceSn() {
        return deviceSn;
    }

    public void setDeviceSn(String deviceSn) {
        this.deviceSn = deviceSn;
    }

    public String getCurrentDeviceSn() {
        return currentDeviceSn;
    }

    public void setCurrentDeviceSn(String currentDeviceSn) {
        this.currentDeviceSn = currentDeviceSn;
    }

    public String getFileName() {
        return fileName;
    }

    public void setFileName(String fileName) {
        this.fileName = fileName;
    }

    public String getFileHash() {
        return fileHash;
    }

    public void setFileHash(String fileHash) {
        this.fileHash = fileHash;
    }

    public Integer getIsCurrent() {
        return isCurrent;
    }

    public void setIsCurrent(Integer isCurrent) {
        this.isCurrent = isCurrent;
    }

    public Date getGmtCreate() {
        return gmtCreate;
    }

    public void setGmtCreate(Date gmtCreate) {
        this.gmtCreate = gmtCreate;
    }

    public LicenseErrorVO getError() {
        return error;
    }

    public void setError(LicenseErrorVO error) {
        this.error = error;
    }

    /** 是否需要许可，0-否；1-是 */
    public enum IsNeedLicense {
        /**
         * NO is 0 and YES is 1, the values stored in needLicense.
         */
        NO(0), YES(1);

        private int value;

        IsNeedLicense(int value) {
            this.value = value;
        }

        public int getValue() {
            return value;
        }
    }

}
