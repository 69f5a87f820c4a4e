/*
 * Mutable holder for the CA server's address, port and trust certificate name; Config carries one
 * instance as a nested object, and it is written and read with Config's JSON file.
 */
package com.ralvalor.pki.ra.core.config;

public class CaServerConf {

	/**
	 * ca服务器IP地址
	 */
	private String caServerIp;

	/**
	 * ca服务器端口号
	 */
	private int caServerPort;

	/**
	 * ca证书名称
	 */
	private String trustCertName;

    public String getCaServerIp() {
        return caServerIp;
    }

    public void setCaServerIp(String caServerIp) {
        this.caServerIp = caServerIp;
    }

    /**
     * The port is a primitive int, so a fresh instance or JSON without this key leaves it at 0, as
     * in the sample JSON in Config.test.
     */
    public int getCaServerPort() {
        return caServerPort;
    }

    public void setCaServerPort(int caServerPort) {
        this.caServerPort = caServerPort;
    }

    public String getTrustCertName() {
        return trustCertName;
    }

    public void setTrustCertName(String trustCertName) {
        this.trustCertName = trustCertName;
    }

    @Override
    public String toString() {
        // Config.toString embeds this text, and none of these fields is masked.
        return "CaServerConf{" +
                "caServerIp='" + caServerIp + '\'' +
                ", caServerPort=" + caServerPort +
                ", trustCertName='" + trustCertName + '\'' +
                '}';
    }
}
