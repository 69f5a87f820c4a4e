/*
 * Holds a group of configuration settings in one bean with a getter and setter per field; the two
 * CRL parts reuse nested types of ConfigJson rather than types of their own.
 */
package com.ralvalor.pki.vo.config;

import com.ralvalor.pki.common.config.ConfigJson;

import java.util.List;

public class BasicConfVO {
    private ConfigJson.CrlConf crlConf;
    /**
     * The setter stores the given list reference and the getter returns that same reference, so
     * changes to the list made through either side show up in this object.
     */
    private List<ConfigJson.ReportCrlConf> reportCrlConf;
    private String containerConf;
    private Integer logLevelConf;

    public ConfigJson.CrlConf getCrlConf() {
        return crlConf;
    }

    public void setCrlConf(ConfigJson.CrlConf crlConf) {
        this.crlConf = crlConf;
    }

    public List<ConfigJson.ReportCrlConf> getReportCrlConf() {
        return reportCrlConf;
    }

    public void setReportCrlConf(List<ConfigJson.ReportCrlConf> reportCrlConf) {
        this.reportCrlConf = reportCrlConf;
    }

    public String getContainerConf() {
        return containerConf;
    }

    public void setContainerConf(String containerConf) {
        this.containerConf = containerConf;
    }

    public Integer getLogLevelConf() {
        return logLevelConf;
    }

    public void setLogLevelConf(Integer logLevelConf) {
        this.logLevelConf = logLevelConf;
    }
}
