/*
 * Holds an edit form for a certificate update: a reason, a subject DN, a validity, two Boolean
 * switches for renewing the key and the validity, and an optional list of Extension entries. Three
 * fields carry the NotNull annotation, while certValidity and the list do not. No setter rejects
 * null.
 */
package com.ralvalor.pki.ra.service.manager.certapply.bean;

import com.ralvalor.pki.ra.core.util.params.NotNull;

import java.util.List;

public class EditUpdateApplyInfo {
    private String applyReason;

    @NotNull
    private String certDn;

    /**
     * A nullable Integer with no unit or range checked here. Nothing in this class links it to
     * isUpdateValidity.
     */
    private Integer certValidity;

    @NotNull
    private Boolean isUpdateKey;

    @NotNull
    private Boolean isUpdateValidity;

    private List<Extension> extensionList;


    public String getApplyReason() {
        return applyReason;
    }

    public void setApplyReason(String applyReason) {
        this.applyReason = applyReason;
    }

    public String getCertDn() {
        return certDn;
    }

    public void setCertDn(String certDn) {
        this.certDn = certDn;
    }

    public Integer getCertValidity() {
        return certValidity;
    }

    public void setCertValidity(Integer certValidity) {
        this.certValidity = certValidity;
    }

    /**
     * The Boolean accessors drop the is prefix, so bean introspection names these properties
     * updateKey and updateValidity.
     */
    public Boolean getUpdateKey() {
        return isUpdateKey;
    }

    public void setUpdateKey(Boolean updateKey) {
        isUpdateKey = updateKey;
    }

    public Boolean getUpdateValidity() {
        return isUpdateValidity;
    }

    public void setUpdateValidity(Boolean updateValidity) {
        isUpdateValidity = updateValidity;
    }

    public List<Extension> getExtensionList() {
        return extensionList;
    }

    /**
     * Stores the caller's list as is, so later changes to that list show through this object.
     */
    public void setExtensionList(List<Extension> extensionList) {
        this.extensionList = extensionList;
    }

    @Override
    public String toString() {
        return "EditUpdateApplyInfo{" +
                "applyReason='" + applyReason + '\'' +
                ", certDn='" + certDn + '\'' +
                ", certValidity=" + certValidity +
                ", isUpdateKey=" + isUpdateKey +
                ", isUpdateValidity=" + isUpdateValidity +
                ", extensionList=" + extensionList +
                '}';
    }
}
