package com.ralvalor.pki.common.enums;

/**
 * 管理员类型
 */
public enum AdminTypeEnum {
}
