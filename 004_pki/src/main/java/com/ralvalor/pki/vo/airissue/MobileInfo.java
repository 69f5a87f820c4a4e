/*
 * Holds four free-form strings about the mobile terminal: communication type, operating system,
 * terminal type and terminalBand; it carries no validation annotations, and CertApplyVO does not
 * cascade into it.
 */
package com.ralvalor.pki.vo.airissue;

public class MobileInfo {

    /**
     * 通信类型
     */
    private String commType;
    /**
     * 操作系统
     */
    private String osType;
    /**
     * 终端类型
     */
    private String terminalType;
    /**
     * 终端型号
     */
    private String terminalBand;

    public String getCommType() {
        return commType;
    }

    public void setCommType(String commType) {
        this.commType = commType;
    }

    public String getOsType() {
        return osType;
    }

    public void setOsType(String osType) {
        this.osType = osType;
    }

    public String getTerminalType() {
        return terminalType;
    }

    public void setTerminalType(String terminalType) {
        this.terminalType = terminalType;
    }

    /**
     * Under JavaBeans naming this getter and its setter expose the property as terminalBand, so
     * mapped names must use that spelling.
     */
    public String getTerminalBand() {
        return terminalBand;
    }

    public void setTerminalBand(String terminalBand) {
        this.terminalBand = terminalBand;
    }

    @Override
    public String toString() {
        // Every value is wrapped in single quotes, so a null field prints as 'null' and reads the
        // same as the four-letter string null.
        return "MobileInfo{" +
                "commType='" + commType + '\'' +
                ", osType='" + osType + '\'' +
                ", terminalType='" + terminalType + '\'' +
                ", terminalBand='" + terminalBand + '\'' +
                '}';
    }
}
