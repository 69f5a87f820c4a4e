/*
 * Wraps just the log level setting as an Integer.
 */
package com.ralvalor.pki.vo.config;

public class EditLogLevelConf {
    /**
     * Starts at 2, so the value stays 2 unless setLogLevelConf is called, and a call with null
     * replaces it.
     */
    private Integer logLevelConf = 2;

    public Integer getLogLevelConf() {
        return logLevelConf;
    }

    public void setLogLevelConf(Integer logLevelConf) {
        this.logLevelConf = logLevelConf;
    }
}
