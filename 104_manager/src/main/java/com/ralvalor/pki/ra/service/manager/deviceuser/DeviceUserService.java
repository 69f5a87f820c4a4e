package com.ralvalor.pki.ra.service.manager.deviceuser;

import com.ralvalor.pki.ra.core.common.Result;
import com.ralvalor.pki.ra.service.manager.deviceuser.bean.DeviceUserInfo;
import com.ralvalor.pki.ra.service.manager.deviceuser.bean.UserInfo;

import java.util.ArrayList;

/**
 * Device user operations. Every method except getIdByUserNo reports its outcome through a Result.
 * getIdByUserNo returns an int, while updateDeviceUser and queryDeviceDetails take long ids, so
 * its value widens when passed on. Batch registration takes the template rows as a nested list of
 * strings.
 */
public interface DeviceUserService {

    /**
     * 注册设备用户
     *
     * @param deviceUserInfo
     * @param operator
     * @return
     */
    Result registerDeviceUser(DeviceUserInfo deviceUserInfo, UserInfo operator);

    /**
     * 通过模板批量注册
     *
     * @param datalist
     * @return
     */
    Result batchSaveDeviceUserByTemplateFile(ArrayList<ArrayList<String>> datalist);

    /**
     * 更新设备用户
     *
     * @param id
     * @param deviceUserInfo
     * @param operator
     * @return
     */
    Result updateDeviceUser(long id, DeviceUserInfo deviceUserInfo, UserInfo operator);

    /**
     * 根据用户编号获取用户id
     *
     * @param userNo
     * @return
     */
    int getIdByUserNo(String userNo);

    /**
     * 获取设备用户详情
     *
     * @param deviceUserId
     * @return
     */
    Result queryDeviceDetails(long deviceUserId);


    /**
     * 根据设备类型获取设备详情
     *
     * @param licenseType   设备类型
     * @param deviceType    设备型号/操作系统
     * @param userId        用户编号
     * @return
     */
    Result getDevice(Integer licenseType, String deviceType, String userId);

    /**
     * 条件查询设备用户列表
     *
     * @param certDn
     * @param serialNumber
     * @param clientType
     * @param orgId
     * @param certValidity
     * @param userCertStatus
     * @return
     */
    Result listDeviceUser(String certDn, String serialNumber, String clientType, int orgId, int certValidity, int userCertStatus);
}
