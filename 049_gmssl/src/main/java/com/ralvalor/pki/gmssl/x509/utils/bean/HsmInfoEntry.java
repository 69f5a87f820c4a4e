/*
 * Plain bean holding the IP address and port of a third-party crypto machine's current remote
 * configuration.
 */
package com.ralvalor.pki.gmssl.x509.utils.bean;

/**
 * <p>功能描述： 第三方密码机当前远程配置
 */
public class HsmInfoEntry {
    //密码机服务器ip
    private String ip;
    //密码机服务器端口
    private int port;

    public String getIp() {
        return ip;
    }

    public void setIp(String ip) {
        this.ip = ip;
    }

    public int getPort() {
        return port;
    }

    public void setPort(int port) {
        this.port = port;
    }
}
