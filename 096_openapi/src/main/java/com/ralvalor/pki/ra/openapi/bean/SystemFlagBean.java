/*
 * Carrier for the system flag that the signature aspect injects into method arguments.
 */
package com.ralvalor.pki.ra.openapi.bean;

public class SystemFlagBean {

    private String systemFlag;

    public String getSystemFlag() {
        return systemFlag;
    }

    public void setSystemFlag(String systemFlag) {
        this.systemFlag = systemFlag;
    }
}
