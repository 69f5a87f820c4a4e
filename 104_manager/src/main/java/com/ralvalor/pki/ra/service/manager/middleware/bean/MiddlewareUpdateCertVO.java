/*
 * Carries a certificate update request: four Boolean flags choose whether to change the DN, change
 * the validity, re-key and revoke the old certificate, while the other fields hold the new values.
 * Only the flags are constrained, each @NotNull, so a validated object has all four set.
 */
package com.ralvalor.pki.ra.service.manager.middleware.bean;

import com.ralvalor.pki.ra.service.manager.certapply.bean.Extension;

import java.util.List;

import javax.validation.constraints.NotNull;

public class MiddlewareUpdateCertVO {

    //待更新证书dn
    private String certDn;

    //是否更新主题
    @NotNull(message = "是否更新证书dn不能为空")
    private Boolean updateCertDN;

    //是否更新有效期
    @NotNull(message = "是否更新证书有效期不能为空")
    private Boolean updateValidity;

    //证书有效期
    private Integer certValidity;

    //是否更新密钥
    @NotNull(message = "是否更新密钥不能为空")
    private Boolean updateKey;

    //是否撤销老证书
    @NotNull(message = "是否撤销老证书不能为空")
    private Boolean revokeOldCert;

    //证书请求p10
    private String signP10Str;

    //扩展项
    private List<Extension> extensionList;

    //申请原因
    private String applyReason;
    /**
     * Getters return boxed Booleans; an unvalidated object may hold null, and unboxing null in a
     * condition throws NullPointerException.
     */
    public Boolean getUpdateCertDN() {
        return updateCertDN;
    }

    public void setUpdateCertDN(Boolean updateCertDN) {
        this.updateCertDN = updateCertDN;
    }

    public String getCertDn() {
        return certDn;
    }

    public void setCertDn(String certDn) {
        this.certDn = certDn;
    }

    public Boolean getUpdateValidity() {
        return updateValidity;
    }

    public void setUpdateValidity(Boolean updateValidity) {
        this.updateValidity = updateValidity;
    }

    /**
     * certValidity has no constraint, and nothing in this class ties it to updateValidity, so it
     * may be null while that flag is true.
     */
    public Integer getCertValidity() {
        return certValidity;
    }

    public void setCertValidity(Integer certValidity) {
        this.certValidity = certValidity;
    }

    public Boolean getUpdateKey() {
        return updateKey;
    }

    public void setUpdateKey(Boolean updateKey) {
        this.updateKey = updateKey;
    }

    /**
     * signP10Str is likewise unchecked here, even when updateKey is true.
     */
    public String getSignP10Str() {
        return signP10Str;
    }

    public void setSignP10Str(String signP10Str) {
        this.signP10Str = signP10Str;
    }

    public List<Extension> getExtensionList() {
        return extensionList;
    }

    public void setExtensionList(List<Extension> extensionList) {
        this.extensionList = extensionList;
    }

    public String getApplyReason() {
        return applyReason;
    }

    public void setApplyReason(String applyReason) {
        this.applyReason = applyReason;
    }

    public Boolean getRevokeOldCert() {
        return revokeOldCert;
    }

    public void setRevokeOldCert(Boolean revokeOldCert) {
        this.revokeOldCert = revokeOldCert;
    }

    /**
     * updateValidity prints in quotes, e.g. updateValidity='true', while the other flags print
     * bare.
     */
    @Override
    public String toString() {
        return "MiddlewareUpdateCertVO{" +
                "certDn='" + certDn + '\'' +
                ", certValidity=" + certValidity +
                ", updateValidity='" + updateValidity + '\'' +
                ", updateKey=" + updateKey +
                ", revokeOldCert=" + revokeOldCert +
                ", signP10Str='" + signP10Str + '\'' +
                ", extensionList=" + extensionList +
                ", applyReason='" + applyReason + '\'' +
                '}';
    }
}
