package com.ralvalor.pki.ra.service.manager.deviceuser.bean;

import com.ralvalor.pki.ra.service.manager.PageResp;

/**
 * 设备用户分页查询结果
 */
public class DeviceUserResp extends PageResp {
}
