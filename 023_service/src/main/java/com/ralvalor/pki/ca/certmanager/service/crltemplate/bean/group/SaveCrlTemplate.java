package com.ralvalor.pki.ca.certmanager.service.crltemplate.bean.group;

/**
 * crl生成相关参数验证，新建crl模板验证组
 */
public interface SaveCrlTemplate {
}
