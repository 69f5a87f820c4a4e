/*
 * Holds the address, model, port and type text for one HSM entry as mutable fields with plain
 * accessors and no checks.
 */
package com.ralvalor.pki.ra.service.manager.system.bean;

/**
 * ali hsm
 *
 */
public class AliHsmEntryVO {

    private String ip;

    /**
     * HSM型号
     */
    private String hsmModel;

    /**
     * HSM端口
     */
    private int port;

    private String hsmType;

    public String getIp() {
        return ip;
    }

    public void setIp(String ip) {
        this.ip = ip;
    }

    public String getHsmModel() {
        return hsmModel;
    }

    public void setHsmModel(String hsmModel) {
        this.hsmModel = hsmModel;
    }

    /**
     * port is a primitive int, so an entry whose port was never set reports 0 rather than null.
     */
    public int getPort() {
        return port;
    }

    public void setPort(int port) {
        this.port = port;
    }

    public String getHsmType() {
        return hsmType;
    }

    public void setHsmType(String hsmType) {
        this.hsmType = hsmType;
    }
}
