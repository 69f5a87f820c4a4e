/*
 * Serializable list item for a template that an RA may be granted, holding the template's key,
 * code, name, type and status, plus a flag for whether it is already bound to the current RA.
 */
package com.ralvalor.pki.ca.certmanager.service.ra.bean;

import java.io.Serializable;

/**
 * RA可授权模板列表项
 */
public class RATemplateRep implements Serializable {

    /**
     * Fixed serialization version, which Java checks on deserialization; change it only when the
     * serialized form stops being compatible.
     */
    private static final long serialVersionUID = 1L;

    private Long id; // 模板主键
    private String code; // 模板编码
    private String name; // 模板名称
    private Integer type; // 模板类型
    private Integer status; // 模板状态
    /**
     * Primitive, so it starts false and is never null, unlike the boxed id, type and status
     * fields.
     */
    private boolean bound; // 是否已绑定当前RA

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public String getCode() {
        return code;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public Integer getType() {
        return type;
    }

    public void setType(Integer type) {
        this.type = type;
    }

    public Integer getStatus() {
        return status;
    }

    public void setStatus(Integer status) {
        this.status = status;
    }

    /**
     * The is prefix lets bean tools expose this as the property bound.
     */
    public boolean isBound() {
        return bound;
    }

    public void setBound(boolean bound) {
        this.bound = bound;
    }
}
