/*
 * Serializable value holder for a basic configuration: a system type and a signing algorithm, both
 * nullable Integer codes, plus a subject DN string, read and written through plain getters and
 * setters.
 */
package com.ralvalor.pki.ca.securitymanager.service.vo;

import java.io.Serializable;

public class BasicConfigVO implements Serializable {

    private static final long serialVersionUID = 1L;
    /** 系统类型 **/
    private Integer type;
    /** 签名算法 **/
    private Integer keyAlg;
    /** 主题 **/
    private String baseDn;

    public Integer getType() {
        return type;
    }

    public void setType(Integer type) {
        this.type = type;
    }

    public Integer getKeyAlg() {
        return keyAlg;
    }

    public void setKeyAlg(Integer keyAlg) {
        this.keyAlg = keyAlg;
    }

    public String getBaseDn() {
        return baseDn;
    }

    public void setBaseDn(String baseDn) {
        this.baseDn = baseDn;
    }

    /**
     * Prints the type field under the label caType, together with baseDn.
     */
    @Override
    public String toString(){
        return "[BasicConfigVO:caType="
                +type+",baseDn="+baseDn+"]";
    }
}
