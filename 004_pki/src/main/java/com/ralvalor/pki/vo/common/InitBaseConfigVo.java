/*
 * Carries the basic values for initial setup: a CA type code, a cryptographic module code and a CA
 * name.
 */
package com.ralvalor.pki.vo.common;

/**
 * @Description: 初始化基本配置信息
 */

public class InitBaseConfigVo {

    //  CA类型
    private Integer caType;

    // 密码机类型
    private Integer cryptModule;

    // ca名称
    private String caName;

    /**
     * The Integer getters return null when nothing was set; assigning that result to an int throws
     * NullPointerException.
     */
    public Integer getCaType() {
        return caType;
    }

    public void setCaType(Integer caType) {
        this.caType = caType;
    }

    public Integer getCryptModule() {
        return cryptModule;
    }

    public void setCryptModule(Integer cryptModule) {
        this.cryptModule = cryptModule;
    }

    public String getCaName() {
        return caName;
    }

    public void setCaName(String caName) {
        this.caName = caName;
    }

    @Override
    public String toString() {
        return "InitBaseConfigVo{" +
                "caType=" + caType +
                ", cryptModule=" + cryptModule +
                ", caName='" + caName + '\'' +
                '}';
    }
}
