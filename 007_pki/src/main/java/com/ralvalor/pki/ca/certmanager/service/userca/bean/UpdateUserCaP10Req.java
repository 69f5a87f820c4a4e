/*
 * Carries the input for renewing a user sub-CA and producing its P10: subject DN, optional key
 * index and password, and a key-update flag. No field has a validation constraint, so null or
 * empty values reach the service unchecked.
 */
package com.ralvalor.pki.ca.certmanager.service.userca.bean;

import java.io.Serializable;

/**
 * @描述： 更新用户子CA实体类:生成P10文件
 */
public class UpdateUserCaP10Req implements Serializable {
    private static final long serialVersionUID = 1L;
    private String subjectDn;

    private Integer keyIndex;

    private String keyPwd;

    /**
     * This is a primitive boolean, so an unset flag reads as false, not null. The bean property is
     * exposed as updateKey through isUpdateKey and setUpdateKey.
     */
    private boolean isUpdateKey;

    public String getSubjectDn() {
        return subjectDn;
    }

    public void setSubjectDn(String subjectDn) {
        this.subjectDn = subjectDn;
    }

    public Integer getKeyIndex() {
        return keyIndex;
    }

    public void setKeyIndex(Integer keyIndex) {
        this.keyIndex = keyIndex;
    }

    public String getKeyPwd() {
        return keyPwd;
    }

    public void setKeyPwd(String keyPwd) {
        this.keyPwd = keyPwd;
    }

    public boolean isUpdateKey() {
        return isUpdateKey;
    }

    public void setUpdateKey(boolean updateKey) {
        isUpdateKey = updateKey;
    }

    @Override
    public String toString() {
        // keyPwd appears as '******' when set and as null when absent, which keeps the password
        // out of any log built from this string.
        return "UpdateUserCaP10Req{" +
                "subjectDn='" + subjectDn + '\'' +
                ", keyIndex=" + keyIndex +
                ", keyPwd=" + (keyPwd == null ? null : "'******'") +
                ", isUpdateKey=" + isUpdateKey +
                '}';
    }



}
