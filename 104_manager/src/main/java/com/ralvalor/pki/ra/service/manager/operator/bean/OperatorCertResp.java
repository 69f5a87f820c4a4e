package com.ralvalor.pki.ra.service.manager.operator.bean;

import com.ralvalor.pki.ra.service.manager.PageResp;

/**
 * 操作员证书分页查询结果
 */
public class OperatorCertResp extends PageResp {
}
