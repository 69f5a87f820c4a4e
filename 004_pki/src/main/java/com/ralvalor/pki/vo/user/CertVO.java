package com.ralvalor.pki.vo.user;

/**
 * 证书信息
 */
public class CertVO {
}
