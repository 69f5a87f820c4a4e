/*
 * Input for an update request. It holds certDn, signSn, two Boolean switches (updateKey and
 * updateValidity), an optional certValidity, an optional extensionList and a free applyReason.
 * certDn, signSn and both switches carry the project's @NotNull mark; the other three fields do
 * not. Values pass through the setters and getters unchanged.
 */
package com.ralvalor.pki.ra.service.manager.certapply.bean;

import com.ralvalor.pki.ra.core.util.params.NotNull;

import java.util.List;

public class UpdateApply {
    private String applyReason;
    @NotNull
    private String certDn;
    private Integer certValidity;
    /**
     * Stored by reference, so the caller's list and this bean share later changes. The bean does
     * not copy it or check it for null.
     */
    private List<Extension> extensionList;
    @NotNull
    private String signSn;
    /**
     * A Boolean wrapper, not a boolean, so an absent value stays null rather than becoming false.
     * Using it directly in an if test unboxes it and throws NullPointerException when it is null;
     * the same applies to updateValidity.
     */
    @NotNull
    private Boolean updateKey;
    @NotNull
    private Boolean updateValidity;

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

    public List<Extension> getExtensionList() {
        return extensionList;
    }

    public void setExtensionList(List<Extension> extensionList) {
        this.extensionList = extensionList;
    }

    public String getSignSn() {
        return signSn;
    }

    public void setSignSn(String signSn) {
        this.signSn = signSn;
    }

    public Boolean getUpdateKey() {
        return updateKey;
    }

    public void setUpdateKey(Boolean updateKey) {
        this.updateKey = updateKey;
    }

    public Boolean getUpdateValidity() {
        return updateValidity;
    }

    public void setUpdateValidity(Boolean updateValidity) {
        this.updateValidity = updateValidity;
    }

    @Override
    public String toString() {
        // The extension list prints through List.toString, so each Extension's own toString
        // decides how its entry looks.
        return "UpdateApply{" +
                "applyReason='" + applyReason + '\'' +
                ", certDn='" + certDn + '\'' +
                ", certValidity=" + certValidity +
                ", extensionList=" + extensionList +
                ", signSn='" + signSn + '\'' +
                ", updateKey=" + updateKey +
                ", updateValidity=" + updateValidity +
                '}';
    }
}
