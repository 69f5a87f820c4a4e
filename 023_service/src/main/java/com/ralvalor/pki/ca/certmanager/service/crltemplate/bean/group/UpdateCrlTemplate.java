package com.ralvalor.pki.ca.certmanager.service.crltemplate.bean.group;

/**
 * crl生成相关参数验证，crl模板更新配置验证组
 */
public interface UpdateCrlTemplate {
}
