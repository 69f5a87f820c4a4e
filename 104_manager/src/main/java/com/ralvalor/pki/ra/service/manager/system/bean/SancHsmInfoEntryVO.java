/*
 * Holds the network address of one hardware security module; port is a primitive int, so it reads
 * 0 until set.
 */
package com.ralvalor.pki.ra.service.manager.system.bean;

/**
 * 三未信安密码机配置信息
 */
public class SancHsmInfoEntryVO {

    /**
     * 密码机IP
     */
    private String ip;

    /**
     * 密码机端口
     */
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
