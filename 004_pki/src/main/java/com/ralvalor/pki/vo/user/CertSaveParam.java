package com.ralvalor.pki.vo.user;

/**
 * 证书保存参数
 */
public class CertSaveParam {
}
