/*
 * Holds one row of counts per type as a mutable bean whose setters store values unchanged.
 */
package com.ralvalor.pki.ra.manager.dto;

/**
 * 用户统计
 */
public class StatisticsUserDTO {

    private Integer type;

    /**
     * typeString is set separately from type; nothing here derives one from the other.
     */
    private String typeString;

    private Integer normal;

    private Integer disabled;

    /**
     * total is stored as given, not computed, so nothing makes it equal normal + disabled.
     */
    private Integer total;

    public Integer getType() {
        return type;
    }

    public void setType(Integer type) {
        this.type = type;
    }

    public String getTypeString() {
        return typeString;
    }

    public void setTypeString(String typeString) {
        this.typeString = typeString;
    }

    public Integer getNormal() {
        return normal;
    }

    public void setNormal(Integer normal) {
        this.normal = normal;
    }

    public Integer getDisabled() {
        return disabled;
    }

    public void setDisabled(Integer disabled) {
        this.disabled = disabled;
    }

    public Integer getTotal() {
        return total;
    }

    public void setTotal(Integer total) {
        this.total = total;
    }
}
