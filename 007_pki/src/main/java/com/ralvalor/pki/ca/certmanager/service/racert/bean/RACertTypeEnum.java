/*
 * Maps the integer codes 1 to 4 to the kinds of certificate issued for RA staff and servers, each
 * with a description, and turns a code back into its constant.
 */
package com.ralvalor.pki.ca.certmanager.service.racert.bean;

/**
 * @Description: RA证书类型
 */
public enum RACertTypeEnum {
    RA_CERT_TYPE_BUSINESS(1, "业务管理员证书"),//业务管理员证书
    RA_CERT_TYPE_AUDIT(2, "审计员证书"),//审计员证书
    RA_CERT_TYPE_SERVER(3, "服务器证书"),
    RA_CERT_TYPE_OPERATER(4, "业务操作员证书");//业务操作员证书

    //证书类型
    int value;
    //描述
    String desc;

    RACertTypeEnum(int value, String desc) {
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
     * 类型值转RACertTypeEnum对象
     *
     * @param value
     * @return
     */
    public static final RACertTypeEnum convert(int value) {
        // Scans the four constants in order, so convert(3) returns RA_CERT_TYPE_SERVER, and any
        // code outside 1 to 4 throws IllegalArgumentException naming the value.
        for (RACertTypeEnum item : RACertTypeEnum.values()) {
            if (item.getValue() == value) {
                return item;
            }
        }
        throw new IllegalArgumentException(String.format("RA证书类型枚举转换异常[value=%s]", value));
    }


}
