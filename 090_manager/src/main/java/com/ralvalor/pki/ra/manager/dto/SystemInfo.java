/*
 * Pairs a system's name with its flag as two strings, with no checks.
 */
package com.ralvalor.pki.ra.manager.dto;

public class SystemInfo {
    
    private String systemName;
    
    private String systemFalg;
    
    public SystemInfo() {}
    
    /**
     * Both parameters are Strings, so the order matters: the name comes first and the flag second.
     */
    public SystemInfo(String systemName, String systemFalg) {
        this.systemName = systemName;
        this.systemFalg = systemFalg;
    }

    public String getSystemName() {
        return systemName;
    }

    public void setSystemName(String systemName) {
        this.systemName = systemName;
    }

    public String getSystemFalg() {
        return systemFalg;
    }

    public void setSystemFalg(String systemFalg) {
        this.systemFalg = systemFalg;
    }
}
