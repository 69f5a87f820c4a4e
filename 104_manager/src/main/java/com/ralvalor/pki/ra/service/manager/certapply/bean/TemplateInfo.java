/*
 * Holds eight values named for a template: keyLength, signAlg, tempCertValidity, tempNo, a list of
 * Extension entries, checkStrategy, baseDn and userCA. Plain getters and setters keep each value
 * without checks or defaults. The extensions list is shared by reference, not copied. toString
 * renders all eight fields and leaves the list's rendering to List.toString.
 */
package com.ralvalor.pki.ra.service.manager.certapply.bean;

import java.util.List;

public class TemplateInfo {
    private Integer keyLength;
    private String signAlg;
    private Integer tempCertValidity;
    private String tempNo;
    /**
     * The setter stores the caller's list and the getter hands back that same object. Adding to it
     * after setExtensions, or through getExtensions, therefore changes this bean's contents. Null
     * is stored and returned as null.
     */
    private List<Extension> extensions;
    /**
     * This class gives the Integer code no meaning or range, and unboxing it while null throws
     * NullPointerException.
     */
    private Integer checkStrategy;
    private String baseDn;
    private String userCA;

    public String getUserCA() {
        return userCA;
    }

    public void setUserCA(String userCA) {
        this.userCA = userCA;
    }

    public String getBaseDn() {
        return baseDn;
    }

    public void setBaseDn(String baseDn) {
        this.baseDn = baseDn;
    }

    public Integer getKeyLength() {
        return keyLength;
    }

    public void setKeyLength(Integer keyLength) {
        this.keyLength = keyLength;
    }

    public String getSignAlg() {
        return signAlg;
    }

    public void setSignAlg(String signAlg) {
        this.signAlg = signAlg;
    }

    public Integer getTempCertValidity() {
        return tempCertValidity;
    }

    public void setTempCertValidity(Integer tempCertValidity) {
        this.tempCertValidity = tempCertValidity;
    }

    public String getTempNo() {
        return tempNo;
    }

    public void setTempNo(String tempNo) {
        this.tempNo = tempNo;
    }

    public List<Extension> getExtensions() {
        return extensions;
    }

    public void setExtensions(List<Extension> extensions) {
        this.extensions = extensions;
    }

    public Integer getCheckStrategy() {
        return checkStrategy;
    }

    public void setCheckStrategy(Integer checkStrategy) {
        this.checkStrategy = checkStrategy;
    }

    @Override
    public String toString() {
        final StringBuilder sb = new StringBuilder("TemplateInfo{");
        sb.append("keyLength=").append(keyLength);
        sb.append(", signAlg='").append(signAlg).append('\'');
        sb.append(", tempCertValidity=").append(tempCertValidity);
        sb.append(", tempNo='").append(tempNo).append('\'');
        // Each element prints through Extension's own toString. A null list prints as null and an
        // empty list as [].
        sb.append(", extensions=").append(extensions);
        sb.append(", checkStrategy=").append(checkStrategy);
        sb.append(", baseDn='").append(baseDn).append('\'');
        sb.append(", userCA='").append(userCA).append('\'');
        sb.append('}');
        return sb.toString();
    }
}
