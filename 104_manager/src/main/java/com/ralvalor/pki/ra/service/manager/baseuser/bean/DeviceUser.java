package com.ralvalor.pki.ra.service.manager.baseuser.bean;

import com.ralvalor.pki.ra.service.manager.deviceuser.bean.DeviceInfo;

/**
 * 设备用户
 */
public class DeviceUser extends DeviceInfo {
}
