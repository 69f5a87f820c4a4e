/*
 * Serializable holder for one parsed device licence: certificate limit, validity window, bound
 * device serial, signature, file name and file hash. It has setters only and exposes its state
 * through toString.
 */
package com.ralvalor.pki.license.bean;

import java.io.Serializable;
import java.util.Date;

/**
 * 解析后的设备授权信息：证书数量上限、有效期、绑定的设备标识、签名及授权文件名与文件摘要
 */
public class DeviceLicense implements Serializable {

    /**
     * A fixed serialVersionUID keeps earlier serialized instances readable after compatible field
     * changes; changing it makes them fail to deserialize.
     */
    private static final long serialVersionUID = 1L;

    /**
     * A primitive int, so it reads 0 when never set; every other field defaults to null.
     */
    private int maxCertCount;
    private Date beginTime;
    private Date endTime;
    private String deviceSn;
    private String signature;
    private String fileName;
    private String fileHash;

    public void setMaxCertCount(int maxCertCount) {
        this.maxCertCount = maxCertCount;
    }

    /**
     * Stores the caller's Date reference as-is, so later changes to that Date object show up here;
     * the same holds for endTime.
     */
    public void setBeginTime(Date beginTime) {
        this.beginTime = beginTime;
    }

    public void setEndTime(Date endTime) {
        this.endTime = endTime;
    }

    public void setDeviceSn(String deviceSn) {
        this.deviceSn = deviceSn;
    }

    public void setSignature(String signature) {
        this.signature = signature;
    }

    public void setFileName(String fileName) {
        this.fileName = fileName;
    }

    public void setFileHash(String fileHash) {
        this.fileHash = fileHash;
    }

    @Override
    public String toString() {
        // Prints signature and hash verbatim, quotes the string fields, and prints unset fields as
        // null.
        return "DeviceLicense{" +
                "maxCertCount=" + maxCertCount +
                ", beginTime=" + beginTime +
                ", endTime=" + endTime +
                ", deviceSn='" + deviceSn + '\'' +
                ", signature='" + signature + '\'' +
                ", fileName='" + fileName + '\'' +
                ", fileHash='" + fileHash + '\'' +
                '}';
    }
}
