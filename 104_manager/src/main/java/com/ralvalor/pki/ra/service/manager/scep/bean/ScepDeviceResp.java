package com.ralvalor.pki.ra.service.manager.scep.bean;

import com.ralvalor.pki.ra.service.manager.PageResp;

/**
 * SCEP设备分页查询结果
 */
public class ScepDeviceResp extends PageResp {
}
