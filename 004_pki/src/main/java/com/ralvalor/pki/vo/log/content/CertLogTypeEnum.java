/*
 * Kinds of certificate holders, each carrying the display name that buildCertLog writes into log
 * text.
 */
package com.ralvalor.pki.vo.log.content;

public enum CertLogTypeEnum {
    ADMIN("管理员"),
    USER("个人用户"),
    DEVICE("设备用户"),
    SUBCA("下级CA");

    private String typeName;

    CertLogTypeEnum(String typeName) {
        this.typeName = typeName;
    }

    public String getTypeName() {
        return typeName;
    }
}
