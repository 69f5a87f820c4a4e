package com.ralvalor.pki.ra.service.manager.ak.xml.response.vo;

/**
 * 证书撤销响应体（撤销结果由报文头表示）
 */
public class CertRevokeRespVO {
}
