/*
 * Lists the seven certificate kinds with numeric codes 1 to 7 and a display description, and maps
 * a code back to its constant.
 */
package com.ralvalor.pki.ca.certmanager.service.racert.bean;

/**
 * @Title：证书类型
 */
public enum CertTypeEnum {

    /**
     * 管理员证书
     */
    ADMIN_CERT(1, "管理员证书"),
    /**
     * 服务器证书
     */
    SERVER_CERT(2, "服务器证书"),
    /**
     * 用户证书
     */
    USER_CERT(3, "用户证书"),
    /**
     * CA的证书 (密钥组件详情查询、本地证书管理、顶级网关配置、基础信息配置、安全参数配置)
     */
    CA_CERT(4, "CA证书"),
    /**
     * CA子CA证书
     */
    SUB_CA_CERT(5, "子CA证书"),
    /**
     * 交叉证书
     */
    CROSS_CERT(6, "交叉证书"),
    /**
     * 外部交叉证书
     */
    OUT_CROSS_CERT(7, "外部交叉证书");

    public int value;

    public String desc;

    CertTypeEnum(int value, String desc) {
        this.value = value;
        this.desc = desc;
    }

    /**
     * Scans the constants in declaration order and returns the first whose code matches, e.g. 6
     * gives CROSS_CERT; any code outside 1 to 7, such as 0 or 8, throws IllegalArgumentException.
     */
    public static final CertTypeEnum convert(int value) {
        for (CertTypeEnum type : CertTypeEnum.values()) {
            if (type.value == value) {
                return type;
            }
        }
        throw new IllegalArgumentException(String.format("证书类型枚举转换异常[value=%s]", Integer.valueOf(value)));
    }
}
