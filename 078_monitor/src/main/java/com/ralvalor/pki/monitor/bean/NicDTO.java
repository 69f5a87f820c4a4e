/*
 * Data for one network interface: name, the first IPv4 address, a lowercase colon-separated MAC,
 * and cumulative receive and transmit byte counters. Each field is boxed and stays null when the
 * collector cannot find a value.
 */
package com.ralvalor.pki.monitor.bean;

/**
 * 单块网卡信息
 */
public class NicDTO {

    /**
     * 网卡名称
     */
    private String name;

    /**
     * IP地址
     */
    private String ip;

    /**
     * MAC地址
     */
    private String mac;

    /**
     * 累计接收字节数
     */
    private Long rxBytes;

    /**
     * 累计发送字节数
     */
    private Long txBytes;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getIp() {
        return ip;
    }

    /**
     * Set only when the interface has an IPv4 address, and only the first one enumerated; an
     * interface with IPv6 addresses alone leaves this null.
     */
    public void setIp(String ip) {
        this.ip = ip;
    }

    public String getMac() {
        return mac;
    }

    public void setMac(String mac) {
        this.mac = mac;
    }

    public Long getRxBytes() {
        return rxBytes;
    }

    /**
     * Cumulative counters read at one moment, so a transfer rate needs the difference between two
     * samples divided by the time between them.
     */
    public void setRxBytes(Long rxBytes) {
        this.rxBytes = rxBytes;
    }

    public Long getTxBytes() {
        return txBytes;
    }

    public void setTxBytes(Long txBytes) {
        this.txBytes = txBytes;
    }

    @Override
    public String toString() {
        return "NicDTO{" +
                "name='" + name + '\'' +
                ", ip='" + ip + '\'' +
                ", mac='" + mac + '\'' +
                ", rxBytes=" + rxBytes +
                ", txBytes=" + txBytes +
                '}';
    }
}
