/*
 * Carries a certificate issue request: subject DN, validity, identify code, user and license type
 * codes, a PKCS#10 request string, optional extensions and a reason. The constraint annotations
 * act only when a Bean Validation validator checks the object; the setters accept any value,
 * including null.
 */
package com.ralvalor.pki.ra.service.manager.middleware.bean;

import com.ralvalor.pki.ra.service.manager.certapply.bean.Extension;

import java.util.List;

import javax.validation.constraints.Min;
import javax.validation.constraints.NotNull;

import org.hibernate.validator.constraints.NotEmpty;
import org.hibernate.validator.constraints.Range;

public class MiddlewareIssueCertVO {

    //证书主题
    @NotEmpty(message = "certDn不能为空")
    private String certDn;

    //证书有效期
    @Min(value = 1, message = "certValidity必须为正整数")
    @NotNull
    private Integer certValidity;

    //标识码
    @NotEmpty(message = "identifyCode不能为空")
    private String identifyCode;

    //用户类型
    @NotNull
    @Range(min = 1, max = 3, message = "用户类型不正确")
    private Integer userType;

    //设备类型
    @Range(min = 1, max = 6, message = "设备类型不正确")
    @NotNull
    private Integer licenseType;

    //证书请求p10
    @NotEmpty(message = "signP10Str不能为空")
    private String signP10Str;

    //扩展项
    private List<Extension> extensionList;


    //申请原因
    private String applyReason;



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

    public String getIdentifyCode() {
        return identifyCode;
    }

    public void setIdentifyCode(String identifyCode) {
        this.identifyCode = identifyCode;
    }


    public String getSignP10Str() {
        return signP10Str;
    }

    public void setSignP10Str(String signP10Str) {
        this.signP10Str = signP10Str;
    }

    /**
     * extensionList and applyReason carry no constraint and may be null; the list is stored and
     * returned as the same reference.
     */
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

    public Integer getUserType() {
        return userType;
    }

    public void setUserType(Integer userType) {
        this.userType = userType;
    }

    /**
     * licenseType follows the same pattern with range 1 to 6, so 6 passes and 7 fails.
     */
    public Integer getLicenseType() {
        return licenseType;
    }

    public void setLicenseType(Integer licenseType) {
        this.licenseType = licenseType;
    }

    @Override
    public String toString() {
        return "MiddlewareIssueCertVO{" +
                "certDn='" + certDn + '\'' +
                ", certValidity=" + certValidity +
                ", identifyCode='" + identifyCode + '\'' +
                ", userType=" + userType +
                ", licenseType=" + licenseType +
                ", signP10Str='" + signP10Str + '\'' +
                ", extensionList=" + extensionList +
                ", applyReason='" + applyReason + '\'' +
                '}';
    }
}
