/*
 * Holds the settings for reaching a key management service: the local communication key index and
 * its PIN, the service address and port, and the file names of its CA and communication
 * certificates.
 */
package com.ralvalor.pki.ca.core.configBasic.bean;

import java.io.Serializable;

/**
 * KM配置信息
 */
public class KmConfigBean implements Serializable {

    private static final long serialVersionUID = 1L;

    private Integer keyIndex; // 通信密钥索引
    private String privateKeyPin; // 私钥访问口令
    private String ip; // KM地址
    private Integer port; // KM端口
    private String kmCaCertName; // KM CA证书文件名
    private String kmCommCertName; // KM通信证书文件名

    public Integer getKeyIndex() {
        return keyIndex;
    }

    public void setKeyIndex(Integer keyIndex) {
        this.keyIndex = keyIndex;
    }

    public String getPrivateKeyPin() {
        return privateKeyPin;
    }

    public void setPrivateKeyPin(String privateKeyPin) {
        this.privateKeyPin = privateKeyPin;
    }

    public String getIp() {
        return ip;
    }

    public void setIp(String ip) {
        this.ip = ip;
    }

    public Integer getPort() {
        return port;
    }

    public void setPort(Integer port) {
        this.port = port;
    }

    public String getKmCaCertName() {
        return kmCaCertName;
    }

    public void setKmCaCertName(String kmCaCertName) {
        this.kmCaCertName = kmCaCertName;
    }

    public String getKmCommCertName() {
        return kmCommCertName;
    }

    public void setKmCommCertName(String kmCommCertName) {
        this.kmCommCertName = kmCommCertName;
    }

    public KmConfigBean() {
    }

    /**
     * Fills only the key index and PIN. ip, port and both certificate names stay null until their
     * setters run, so connection details have to be set separately.
     */
    public KmConfigBean(Integer keyIndex, String privateKeyPin) {
        this.keyIndex = keyIndex;
        this.privateKeyPin = privateKeyPin;
    }

}
