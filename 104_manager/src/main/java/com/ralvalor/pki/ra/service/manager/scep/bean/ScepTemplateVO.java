/*
 * Describes one certificate template available to a SCEP device together with a flag saying
 * whether that device is already bound to it.
 */
package com.ralvalor.pki.ra.service.manager.scep.bean;

/**
 * SCEP设备可用的证书模板
 */
public class ScepTemplateVO {

    /**
     * 模板id
     */
    private Long id;

    /**
     * 模板编号
     */
    private String tempNo;

    /**
     * 模板名称
     */
    private String name;

    /**
     * 模板状态
     */
    private Integer status;

    /**
     * 是否已绑定该设备
     */
    private boolean bound;

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public String getTempNo() {
        return tempNo;
    }

    public void setTempNo(String tempNo) {
        this.tempNo = tempNo;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public Integer getStatus() {
        return status;
    }

    public void setStatus(Integer status) {
        this.status = status;
    }

    /**
     * A primitive boolean read through isBound, so its JavaBeans property is named bound and it
     * reads false until setBound(true) runs.
     */
    public boolean isBound() {
        return bound;
    }

    public void setBound(boolean bound) {
        this.bound = bound;
    }
}
