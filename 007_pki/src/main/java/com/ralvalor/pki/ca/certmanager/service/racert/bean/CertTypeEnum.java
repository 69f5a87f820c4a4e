/*
 * Maps the integer codes 1 to 7 to certificate kinds, each with a display description, and turns a
 * stored code back into its constant. The code and the description are mutable fields on shared
 * enum constants, so the setters change them for every user, and convert matches whatever value
 * each constant holds when it is called.
 */
package com.ralvalor.pki.ca.certmanager.service.racert.bean;

/**
 * @Description: 证书类型
 */
public enum CertTypeEnum {

    ADMIN_CERT(1,"管理员证书"),//管理员证书
    SERVER_CERT(2,"服务器证书"),//服务器证书
    USER_CERT(3,"用户证书"),//用户证书
    CA_CERT(4,"CA证书"),//CA证书
    SUB_CA_CERT(5, "子CA证书"),//子CA证书
    CROSS_CERT(6, "交叉证书"),//交叉证书
    OUT_CROSS_CERT(7, "外部交叉证书"); //外部交叉证书


    //证书类型
    int value;
    //描述
    public String desc;

    CertTypeEnum(int value, String desc) {
        this.value = value;
        this.desc = desc;
    }

    public int getValue() {
        return value;
    }

    public void setValue(int value) {
        this.value = value;
    }

    public String getDesc() {
        return desc;
    }

    public void setDesc(String desc) {
        this.desc = desc;
    }

    /**
     * 类型值转CertTypeEnum对象
     *
     * @param value
     * @return
     */
    public static final CertTypeEnum convert(int value) {
        // Scans all seven constants in declaration order, so convert(5) returns SUB_CA_CERT, while
        // 0 or 8 matches none and falls through to the IllegalArgumentException.
        for (CertTypeEnum item : CertTypeEnum.values()) {
            if (item.getValue() == value) {
                return item;
            }
        }
        throw new IllegalArgumentException(String.format("证书类型枚举转换异常[value=%s]", value));
    }


}
