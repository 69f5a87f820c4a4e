/*
 * Reports initialization state and related settings: current step, completion flag, HTTP and HTTPS
 * ports, system type, isKey, switchAuthority, CA name and base DN. Each field is independent, and
 * the class enforces no link between them.
 */
package com.ralvalor.pki.vo.common;

public class InitStatusVO {

    /**
     * initStep and initComplete are stored separately; nothing here derives one from the other, so
     * whoever fills the object must keep the two consistent.
     */
    private Integer initStep;

    private Integer initComplete;

    /**
     * Ports are Integer, so null means unset, and unboxing a null port into an int throws
     * NullPointerException.
     */
    private Integer httpPort;

    private Integer httpsPort;

    private Integer systemType;

    /**
     * Because the field is Integer and not boolean, JavaBeans naming gives the getter getIsKey,
     * and the property name stays isKey.
     */
    private Integer isKey;

    /**
     * switchAuthority is an Integer code whose values are set and read outside this class.
     */
    private Integer switchAuthority;

    private String caName;

    private String baseDn;

    public Integer getInitStep() {
        return initStep;
    }

    public void setInitStep(Integer initStep) {
        this.initStep = initStep;
    }

    public Integer getInitComplete() {
        return initComplete;
    }

    public void setInitComplete(Integer initComplete) {
        this.initComplete = initComplete;
    }

    public Integer getHttpPort() {
        return httpPort;
    }

    public void setHttpPort(Integer httpPort) {
        this.httpPort = httpPort;
    }

    public Integer getHttpsPort() {
        return httpsPort;
    }

    public void setHttpsPort(Integer httpsPort) {
        this.httpsPort = httpsPort;
    }

    public Integer getSystemType() {
        return systemType;
    }

    public void setSystemType(Integer systemType) {
        this.systemType = systemType;
    }

    public Integer getIsKey() {
        return isKey;
    }

    public void setIsKey(Integer isKey) {
        this.isKey = isKey;
    }

    public Integer getSwitchAuthority() {
        return switchAuthority;
    }

    public void setSwitchAuthority(Integer switchAuthority) {
        this.switchAuthority = switchAuthority;
    }

    public String getCaName() {
        return caName;
    }

    public void setCaName(String caName) {
        this.caName = caName;
    }

    public String getBaseDn() {
        return baseDn;
    }

    public void setBaseDn(String baseDn) {
        this.baseDn = baseDn;
    }

    @Override
    public String toString() {
        // Numbers print bare and the two strings in quotes, so an unset httpsPort shows as
        // httpsPort=null.
        return "InitStatusVO{" +
                "initStep=" + initStep +
                ", initComplete=" + initComplete +
                ", httpPort=" + httpPort +
                ", httpsPort=" + httpsPort +
                ", systemType=" + systemType +
                ", isKey=" + isKey +
                ", switchAuthority=" + switchAuthority +
                ", caName='" + caName + '\'' +
                ", baseDn='" + baseDn + '\'' +
                '}';
    }
}
