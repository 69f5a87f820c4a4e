package com.ralvalor.pki.api.user;

import com.ralvalor.pki.common.bean.Result;
import com.ralvalor.pki.vo.user.DeviceUserIssueCertVO;
import com.ralvalor.pki.vo.user.DeviceUserVO;

import java.io.OutputStream;

import org.springframework.web.multipart.MultipartFile;

/**
 * Device users and their certificates. pageList filters by deviceName and by power as a string,
 * and its page arguments are primitive ints.
 */
public interface DeviceUserService {
    /**
     * 查询设备用户列表
     *
     * @param deviceName 设备名称
     * @param power      权限
     * @param pageNum    页数
     * @param pageSize 每页大小
     * @return
     */
    Result pageList(String deviceName, String power, int pageNum, int pageSize);

    /**
     * 创建设备用户
     *
     * @param deviceUserVO
     * @return
     */
    Result create(DeviceUserVO deviceUserVO);

    /**
     * 编辑设备用户
     *
     * @param deviceUserVO
     * @return
     */
    Result modify(DeviceUserVO deviceUserVO);

    /**
     * 根据ID查询设备用户
     *
     * @param id
     * @return
     */
    Result getById(Long id);

    /**
     * 修改设备用户的权限
     *
     * @param deviceUserId
     * @param power
     * @return
     */
    Result updateDeviceUserPower(Long deviceUserId, String power);

    /**
     * Issues a certificate for the device user from the uploaded p10 and the issue options. Output
     * is written to the caller's stream ots.
     */
    Result issueDeviceUserCert(Long userId,MultipartFile p10,
                               DeviceUserIssueCertVO deviceUserIssueCertVO, OutputStream ots);
}
