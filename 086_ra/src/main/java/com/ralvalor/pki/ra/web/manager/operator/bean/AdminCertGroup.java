package com.ralvalor.pki.ra.web.manager.operator.bean;

/**
 * @className AdminCertGroup
 * @Description 管理员证书分组校验（管理员手动申请证书时分组校验使用，其他场景不做校验）
 */
public interface AdminCertGroup {
}
