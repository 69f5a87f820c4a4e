package com.ralvalor.pki.ra.service.manager.ak.xml.request.vo;
/**
 * 证书类型
 */
public class CertType {
}
