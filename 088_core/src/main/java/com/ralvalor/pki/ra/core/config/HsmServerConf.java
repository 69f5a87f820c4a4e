/*
 * Mutable holder for cryptographic device settings: the device type, network address and port, the
 * names of the RA signing and encryption certificates together with their key passwords, and the
 * name of the device's trust certificate. It only stores and returns values and performs no
 * validation, so an empty or null name reaches callers exactly as it was set.
 */
package com.ralvalor.pki.ra.core.config;

public class HsmServerConf {

	/**
	 * 密码机型号
	 */
	private String hsmDeviceType;

	/**
	 * 密码机IP地址
	 */
	private String hsmServerIp;

	/**
	 * 密码机端口号
	 */
	private int hsmServerPort;

	/**
	 * RA服务器签名证书
	 */
	private String signCertName;

	/**
	 * 签名证书密钥口令
	 */
	private String signCertPwd;

	/**
	 * RA服务器加密证书
	 */
	private String encCertName;

	/**
	 * 加密证书密钥口令
	 */
	private String encCertPwd;

	/**
	 * 密码设备可信证书
	 */
	private String trustCertName;

    public String getHsmDeviceType() {
        return hsmDeviceType;
    }

    public void setHsmDeviceType(String hsmDeviceType) {
        this.hsmDeviceType = hsmDeviceType;
    }

    public String getHsmServerIp() {
        return hsmServerIp;
    }

    public void setHsmServerIp(String hsmServerIp) {
        this.hsmServerIp = hsmServerIp;
    }

    /**
     * The port is a primitive int and is 0 until it is set. Nothing here checks that it lies
     * within the valid TCP range.
     */
    public int getHsmServerPort() {
        return hsmServerPort;
    }

    public void setHsmServerPort(int hsmServerPort) {
        this.hsmServerPort = hsmServerPort;
    }

    public String getSignCertName() {
        return signCertName;
    }

    public void setSignCertName(String signCertName) {
        this.signCertName = signCertName;
    }

    /**
     * Returns the stored password exactly as it was set. No masking or encoding is applied in this
     * class.
     */
    public String getSignCertPwd() {
        return signCertPwd;
    }

    public void setSignCertPwd(String signCertPwd) {
        this.signCertPwd = signCertPwd;
    }

    public String getEncCertName() {
        return encCertName;
    }

    public void setEncCertName(String encCertName) {
        this.encCertName = encCertName;
    }

    public String getEncCertPwd() {
        return encCertPwd;
    }

    public void setEncCertPwd(String encCertPwd) {
        this.encCertPwd = encCertPwd;
    }

    public String getTrustCertName() {
        return trustCertName;
    }

    public void setTrustCertName(String trustCertName) {
        this.trustCertName = trustCertName;
    }

    /**
     * Lists all eight fields in declaration order, under the label "hsmServerConf". Both password
     * fields are printed as their stored values.
     */
    @Override
    public String toString() {
        return "hsmServerConf{" +
                "hsmDeviceType='" + hsmDeviceType + '\'' +
                ", hsmServerIp='" + hsmServerIp + '\'' +
                ", hsmServerPort=" + hsmServerPort +
                ", signCertName='" + signCertName + '\'' +
                ", signCertPwd='" + signCertPwd + '\'' +
                ", encCertName='" + encCertName + '\'' +
                ", encCertPwd='" + encCertPwd + '\'' +
                ", trustCertName='" + trustCertName + '\'' +
                '}';
    }
}
