package com.ralvalor.pki.ca.securitymanager.service;

import com.ralvalor.pki.ca.core.common.PageInfo;

/**
 * 公共Service
 */

public interface CommonService {

    /**
     * 证书格式转化
     * @param pageInfo pageInfo
     * @return PageInfo
     */
    PageInfo CertFormatConverse(PageInfo pageInfo);
}
