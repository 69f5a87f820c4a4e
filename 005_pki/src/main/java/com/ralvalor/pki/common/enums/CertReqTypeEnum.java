package com.ralvalor.pki.common.enums;

/**
 * 证书查询、验证请求的证书类型
 */
public enum CertReqTypeEnum {
}
