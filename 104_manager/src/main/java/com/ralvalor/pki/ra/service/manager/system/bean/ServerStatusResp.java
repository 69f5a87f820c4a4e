/*
 * Reports two flags, whether a CA and whether an HSM are configured, for a server status reply.
 */
package com.ralvalor.pki.ra.service.manager.system.bean;

public class ServerStatusResp {

    /**
     * 是否配置了ca
     */
    boolean caServer;

    /**
     * 是否配置了hsm
     */
    boolean hsmServer;

    /**
     * The no-argument constructor leaves both flags false, the default for boolean fields; the
     * two-argument constructor sets both at once.
     */
    public ServerStatusResp(){}

    public boolean isCaServer() {
        return caServer;
    }

    public void setCaServer(boolean caServer) {
        this.caServer = caServer;
    }

    public boolean isHsmServer() {
        return hsmServer;
    }

    public void setHsmServer(boolean hsmServer) {
        this.hsmServer = hsmServer;
    }

    public ServerStatusResp(boolean caServer, boolean hsmServer) {
        this.caServer = caServer;
        this.hsmServer = hsmServer;
    }

    @Override
    public String toString() {
        return "ServerStatusResp{" +
                "caServer=" + caServer +
                ", hsmServer=" + hsmServer +
                '}';
    }
}
