package com.ralvalor.pki.ra.service.manager.template;

import com.ralvalor.pki.ra.service.manager.PageResp;

/**
 * 证书模板分页查询结果
 */
public class CertTempResp extends PageResp {
}
