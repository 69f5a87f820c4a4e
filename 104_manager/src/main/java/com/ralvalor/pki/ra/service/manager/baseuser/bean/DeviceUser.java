package com.ralvalor.pki.ra.service.manager.baseuser.bean;
/**
 * 设备用户
 */
public class DeviceUser {
}
