/*
 * Checks and converts bulk device-import rows. checkFormat runs every column rule on one row,
 * gathers all failures into one message appended to the row, and returns the row with code 0 or 1;
 * format then maps an accepted row onto a DeviceInfo. Short rows and null cells read as empty
 * strings through get, so no rule or mapping ever sees null.
 */
package com.ralvalor.pki.ra.service.manager.deviceuser.bean;

import com.ralvalor.pki.ra.core.common.Result;
import com.ralvalor.pki.ra.core.commonenum.DeviceTypeEnum;
import com.ralvalor.pki.ra.core.commonenum.PersonUserTypeEnum;
import com.ralvalor.pki.ra.service.manager.personuser.bean.PersonParamsCheck;

import java.util.ArrayList;

import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * 设备用户批量导入：行校验与转换。
 * 列顺序：0设备名称 1设备类型 2设备唯一标识 3设备描述 4联系人姓名 5性别 6联系人证件类型 7联系人证件号码
 * 8联系电话 9联系地址 10邮箱 11邮政编码 12备注 13所属系统
 */
public class DeviceUtils {

    private Logger logger = LoggerFactory.getLogger(getClass());

    /**
     * 校验一行导入数据，不合法时在行尾追加错误描述，code置为1
     */
    public Result checkFormat(ArrayList<String> list) {
        Result result = new Result();
        result.setCode(0);
        StringBuilder msg = new StringBuilder();
        // Required and at most 30 characters; length counts Java chars, so a 30-character Chinese
        // name passes and a 31-character one fails.
        if (StringUtils.isBlank(get(list, 0)) || get(list, 0).length() > 30) {
            msg.append("设备名称格式不正确，");
        }
        // Valid only if the cell text exactly equals the value text of some DeviceTypeEnum entry,
        // with no trimming.
        if (deviceType(get(list, 1)) == null) {
            msg.append("设备类型格式不正确，");
        }
        if (StringUtils.isBlank(get(list, 2)) || get(list, 2).length() > 64) {
            msg.append("设备唯一标识格式不正确，");
        }
        // Optional columns read as an empty string when absent, so these checks limit length only
        // and never fail on a missing cell.
        if (get(list, 3).length() > 100) {
            msg.append("设备描述格式不正确，");
        }
        if (get(list, 4).length() > 30) {
            msg.append("联系人姓名格式不正确，");
        }
        if (!PersonParamsCheck.checkSex(get(list, 5))) {
            msg.append("性别格式不正确，");
        }
        // The contact's document number is checked only when a document type is given; with column
        // 6 blank, column 7 is not checked here at all.
        if (StringUtils.isNotBlank(get(list, 6)) && !PersonParamsCheck.checkLicenseNumber(get(list, 6), get(list, 7))) {
            msg.append("联系人证件号码格式不正确，");
        }
        if (!PersonParamsCheck.isCheck2(PersonParamsCheck.TELNUMBER_NUMBER_PATTERN, get(list, 8))) {
            msg.append("联系电话格式不正确，");
        }
        if (get(list, 9).length() > 100) {
            msg.append("联系地址格式不正确，");
        }
        if (!PersonParamsCheck.isCheck2(PersonParamsCheck.EMAIL_NUMBER_PATTERN, get(list, 10))) {
            msg.append("邮箱格式不正确，");
        }
        if (!PersonParamsCheck.isCheck2(PersonParamsCheck.POSTALCODE_NUMBER_PATTERN, get(list, 11))) {
            msg.append("邮编格式不正确，");
        }
        if (get(list, 12).length() > 100) {
            msg.append("备注格式不正确，");
        }
        if (get(list, 13).length() > 30) {
            msg.append("所属系统格式不正确，");
        }
        if (msg.length() > 0) {
            logger.error("设备用户导入数据格式不正确：{}", msg);
            // Drops the trailing full-width comma and adds the message as a new last element of
            // the caller's list, which is changed in place; for a full 14-column row it lands at
            // index 14.
            list.add(msg.substring(0, msg.length() - 1));
            result.setCode(1);
        }
        result.setInfo(list);
        return result;
    }

    /**
     * 已校验的一行转为设备用户注册信息
     */
    public static DeviceInfo format(ArrayList<String> list) {
        DeviceUserInfo deviceUserInfo = new DeviceUserInfo();
        deviceUserInfo.setUserName(get(list, 0));
        deviceUserInfo.setLicenseType(deviceType(get(list, 1)));
        deviceUserInfo.setLicenseNumber(get(list, 2));
        deviceUserInfo.setDeviceDesc(get(list, 3));
        deviceUserInfo.setSystemName(get(list, 13));

        UserInfo userInfo = new UserInfo();
        userInfo.setPersonName(get(list, 4));
        // Maps 男 to 1, 女 to 2 and anything else, including an empty cell, to 0.
        userInfo.setSex("男".equals(get(list, 5)) ? 1 : "女".equals(get(list, 5)) ? 2 : 0);
        // Null when column 6 is blank or matches no PersonUserTypeEnum value, so a contact without
        // a document type is stored with a null type.
        userInfo.setLicenseType(licenseType(get(list, 6)));
        userInfo.setLicenseNumber(get(list, 7));
        userInfo.setTelNumber(get(list, 8));
        userInfo.setAddress(get(list, 9));
        userInfo.setEmail(get(list, 10));
        userInfo.setPostalCode(get(list, 11));
        userInfo.setRemark(get(list, 12));

        DeviceInfo deviceInfo = new DeviceInfo();
        deviceInfo.setDeviceUserInfo(deviceUserInfo);
        deviceInfo.setUserInfo(userInfo);
        return deviceInfo;
    }

    private static String get(ArrayList<String> list, int index) {
        return index < list.size() && list.get(index) != null ? list.get(index) : "";
    }

    private static Integer deviceType(String value) {
        for (DeviceTypeEnum deviceTypeEnum : DeviceTypeEnum.values()) {
            if (deviceTypeEnum.value.equals(value)) {
                return deviceTypeEnum.id;
            }
        }
        return null;
    }

    private static Integer licenseType(String value) {
        for (PersonUserTypeEnum personUserTypeEnum : PersonUserTypeEnum.values()) {
            if (personUserTypeEnum.value.equals(value)) {
                return personUserTypeEnum.id;
            }
        }
        return null;
    }
}
