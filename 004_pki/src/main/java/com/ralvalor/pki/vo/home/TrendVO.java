/*
 * Carries two Integer selectors, summaryType and rangeType, both marked @NotNull, as a
 * Serializable request bean.
 */
package com.ralvalor.pki.vo.home;

import java.io.Serializable;

import javax.validation.constraints.NotNull;

/**
 * Implements Serializable without a serialVersionUID, so the JVM derives one from the class shape
 * and any change to its fields or methods changes it.
 */
public class TrendVO implements Serializable {
    @NotNull
    private Integer summaryType;
    @NotNull
    private Integer rangeType;

    public Integer getSummaryType() {
        return summaryType;
    }

    public void setSummaryType(Integer summaryType) {
        this.summaryType = summaryType;
    }

    public Integer getRangeType() {
        return rangeType;
    }

    public void setRangeType(Integer rangeType) {
        this.rangeType = rangeType;
    }

    @Override
    public String toString() {
        return "TrendVO{" +
                "summaryType=" + summaryType +
                ", rangeType=" + rangeType +
                '}';
    }
}
