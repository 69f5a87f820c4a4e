/*
 * Holds four directory server addresses as plain strings in a serializable bean: master, slave,
 * local and an extranet HTTP one. No format or reachability check is made, so any string or null
 * is kept as set.
 */
package com.ralvalor.pki.ca.securitymanager.service.vo;

import java.io.Serializable;

public class DirServerConfigVO implements Serializable {
    /**
     * Fixed at 1 so the serialized form keeps a stable version id.
     */
    private static final long serialVersionUID = 1L;

    private String masterURL;

    private String slaveURL;

    private String localURL;

    private String extranetHttpURL;

    public String getMasterURL() {
        return masterURL;
    }

    public void setMasterURL(String masterURL) {
        this.masterURL = masterURL;
    }

    public String getSlaveURL() {
        return slaveURL;
    }

    public void setSlaveURL(String slaveURL) {
        this.slaveURL = slaveURL;
    }

    public String getLocalURL() {
        return localURL;
    }

    public void setLocalURL(String localURL) {
        this.localURL = localURL;
    }

    public String getExtranetHttpURL() {
        return extranetHttpURL;
    }

    public void setExtranetHttpURL(String extranetHttpURL) {
        this.extranetHttpURL = extranetHttpURL;
    }

    /**
     * Lists all four URLs and prints null for any field that is unset.
     */
    @Override
    public String toString() {
        return "DirServerConfigVO{" +
                "masterURL='" + masterURL + '\'' +
                ", slaveURL='" + slaveURL + '\'' +
                ", localURL='" + localURL + '\'' +
                ", extranetHttpURL='" + extranetHttpURL + '\'' +
                '}';
    }
}
