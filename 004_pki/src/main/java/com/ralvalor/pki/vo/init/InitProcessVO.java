/*
 * Holds an Integer step and completion value, both @NotNull, plus an optional systemType.
 */
package com.ralvalor.pki.vo.init;

import javax.validation.constraints.NotNull;

public class InitProcessVO {
    @NotNull
    private Integer initStep;
    @NotNull
    private Integer initComplete;
    private Integer systemType;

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

    public Integer getSystemType() {
        return systemType;
    }

    public void setSystemType(Integer systemType) {
        this.systemType = systemType;
    }
}
