/*
 * Pairs a download file name with its raw bytes.
 */
package com.ralvalor.pki.ca.certmanager.service.racert.bean;

import java.io.Serializable;

/**
 * 证书下载文件
 */
public class CertFileInfo implements Serializable {

    private static final long serialVersionUID = 1L;

    private String fileName; // 文件名
    private byte[] data; // 文件内容

    public String getFileName() {
        return fileName;
    }

    public void setFileName(String fileName) {
        this.fileName = fileName;
    }

    /**
     * Returns the stored array itself, not a copy, so changes made by the caller show up in this
     * bean.
     */
    public byte[] getData() {
        return data;
    }

    public void setData(byte[] data) {
        this.data = data;
    }
}
