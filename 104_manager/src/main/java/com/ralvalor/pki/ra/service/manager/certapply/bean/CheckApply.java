/*
 * Holds a review decision: an optional free-text note and a Boolean pass flag.
 */
package com.ralvalor.pki.ra.service.manager.certapply.bean;

import com.ralvalor.pki.ra.core.util.params.NotNull;

public class CheckApply {
    private String checkInfo;

    /**
     * Marked with the project's NotNull annotation, but setPass itself accepts null, so only code
     * that reads the annotation can enforce it.
     */
    @NotNull
    private Boolean pass;

    public String getCheckInfo() {
        return checkInfo;
    }

    public void setCheckInfo(String checkInfo) {
        this.checkInfo = checkInfo;
    }

    public Boolean getPass() {
        return pass;
    }

    public void setPass(Boolean pass) {
        this.pass = pass;
    }

    @Override
    public String toString() {
        return "CheckApply{" +
                "checkInfo='" + checkInfo + '\'' +
                ", pass=" + pass +
                '}';
    }
}
