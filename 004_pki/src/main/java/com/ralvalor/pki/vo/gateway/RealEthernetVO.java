/*
 * Pairs a dev string with a mac string as a Serializable bean whose toString quotes both values.
 */
package com.ralvalor.pki.vo.gateway;

import java.io.Serializable;

public class RealEthernetVO implements Serializable {

    /**
     * A fixed ID keeps serialized instances readable across recompiles; changing it makes
     * previously serialized data fail to deserialize with InvalidClassException.
     */
    private static final long serialVersionUID = -8284024122359449117L;

    private String dev;
    private String mac;

    public String getDev() {
        return dev;
    }

    public void setDev(String dev) {
        this.dev = dev;
    }

    public String getMac() {
        return mac;
    }

    public void setMac(String mac) {
        this.mac = mac;
    }

    @Override
    public String toString() {
        return "RealEthernetVO{" +
                "dev='" + dev + '\'' +
                ", mac='" + mac + '\'' +
                '}';
    }
}
