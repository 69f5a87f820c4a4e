/*
 * Encrypts license numbers before they are stored, through HsmUtils.getEncrypt, unless the flag
 * returned by CommonVariable.getIsEncrypt equals Constants.DATA_NOT_ENCRYPTION_0. getEncryptString
 * holds this single decision, and the list helper and the entity helpers all go through it, so
 * changing the rule there changes it everywhere. The entity helpers change the license number of
 * the object passed in and return that same object, so callers can use the result directly.
 */
package com.ralvalor.pki.ra.service.manager.baseuser.bean;

import com.ralvalor.pki.ra.core.common.CommonVariable;
import com.ralvalor.pki.ra.core.constant.Constants;
import com.ralvalor.pki.ra.core.util.cert.HsmUtils;
import com.ralvalor.pki.ra.manager.dao.model.BaseUserDO;
import com.ralvalor.pki.ra.manager.dao.model.ContactUserDO;
import com.ralvalor.pki.ra.manager.dao.model.DeviceUserDO;
import com.ralvalor.pki.ra.manager.dao.model.OrganUserDO;
import com.ralvalor.pki.ra.manager.dao.model.PersonUserDO;

import java.util.ArrayList;
import java.util.List;

import org.apache.commons.lang3.StringUtils;

/**
 * 用户证件号码入库前加密（SM4，密钥为系统配置的encryptKey，密码机模式下由密码机加密）。
 * 未配置加密密钥时原样返回，与HsmUtils.getDecrypt的处理一致。
 */
public class EncryptUserInfo {

    private EncryptUserInfo() {
    }

    /**
     * Null or empty values skip encryption, and so does every value while the flag matches
     * DATA_NOT_ENCRYPTION_0. The flag is read on each call, so a change to it applies from the
     * next value onward.
     */
    public static String getEncryptString(String value) throws Exception {
        if (StringUtils.isEmpty(value) || Constants.DATA_NOT_ENCRYPTION_0.equals(CommonVariable.getIsEncrypt())) {
            return value;
        }
        return HsmUtils.getEncrypt(value);
    }

    /**
     * Builds a new list of the same size and order. The input list must not be null, and null
     * elements come back as null because getEncryptString returns them unchanged.
     */
    public static List<String> getEncryptList(List<String> values) throws Exception {
        List<String> encList = new ArrayList<>(values.size());
        for (String value : values) {
            encList.add(getEncryptString(value));
        }
        return encList;
    }

    public static BaseUserDO getEncryptBaseUserDO(BaseUserDO baseUserDO) throws Exception {
        baseUserDO.setLicenseNumber(getEncryptString(baseUserDO.getLicenseNumber()));
        return baseUserDO;
    }

    public static PersonUserDO getEncryptPersonUserDO(PersonUserDO personUserDO) throws Exception {
        personUserDO.setLicenseNumber(getEncryptString(personUserDO.getLicenseNumber()));
        return personUserDO;
    }

    public static OrganUserDO getEncryptOrganUserDO(OrganUserDO organUserDO) throws Exception {
        organUserDO.setLicenseNumber(getEncryptString(organUserDO.getLicenseNumber()));
        return organUserDO;
    }

    public static ContactUserDO getEncryptContactUserDO(ContactUserDO contactUserDO) throws Exception {
        contactUserDO.setLicenseNumber(getEncryptString(contactUserDO.getLicenseNumber()));
        return contactUserDO;
    }

    public static DeviceUserDO getEncryptDeviceUserDO(DeviceUserDO deviceUserDO) throws Exception {
        deviceUserDO.setLicenseNumber(getEncryptString(deviceUserDO.getLicenseNumber()));
        return deviceUserDO;
    }
}
