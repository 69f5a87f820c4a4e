package com.ralvalor.pki.ra.service.manager.customer.bean;

import com.ralvalor.pki.ra.service.manager.PageResp;

/**
 * 业务系统分页查询结果
 */
public class CustomerSysResp extends PageResp {
}
