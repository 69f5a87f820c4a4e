/*
 * Turns stored license numbers back into readable form through HsmUtils.getDecrypt. It works
 * either on a raw string or on the license fields of person and device display beans, which it
 * changes in place and then returns.
 */
package com.ralvalor.pki.ra.service.manager.baseuser.bean;

import com.ralvalor.pki.ra.core.util.cert.HsmUtils;
import com.ralvalor.pki.ra.service.manager.deviceuser.bean.DeviceUserVO;
import com.ralvalor.pki.ra.service.manager.personuser.bean.PersonUserVO;

import org.apache.commons.lang3.StringUtils;

/**
 * 用户证件号码出库后解密，与EncryptUserInfo对应
 */
public class DecryptUserInfo {

    private DecryptUserInfo() {
    }

    /**
     * Null or empty input is returned unchanged without reaching HsmUtils; any exception from
     * decryption propagates to the caller.
     */
    public static String getDecryptString(String value) throws Exception {
        if (StringUtils.isEmpty(value)) {
            return value;
        }
        return HsmUtils.getDecrypt(value);
    }

    public static PersonUserVO getDecryptPersonUserVO(PersonUserVO personUserVO) throws Exception {
        personUserVO.setLicenseNumber(getDecryptString(personUserVO.getLicenseNumber()));
        return personUserVO;
    }

    /**
     * 设备用户展示对象：设备唯一标识与联系人证件号码
     */
    public static DeviceUserVO getDecryptOrganUserVO(DeviceUserVO deviceUserVO) throws Exception {
        // The device's license number and the contact's are each decrypted on their own, so an
        // empty one does not stop the other.
        deviceUserVO.setLicenseNumber(getDecryptString(deviceUserVO.getLicenseNumber()));
        deviceUserVO.setUserLicenseNumber(getDecryptString(deviceUserVO.getUserLicenseNumber()));
        return deviceUserVO;
    }
}
