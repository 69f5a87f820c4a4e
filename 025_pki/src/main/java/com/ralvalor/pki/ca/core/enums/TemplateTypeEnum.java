/*
 * Fixes the numeric codes of the CA's certificate template categories, each with a description,
 * and converts a stored code into its constant.
 */
package com.ralvalor.pki.ca.core.enums;

/**
 * ca写死的证书类型大类类型的枚举值
 */
public enum TemplateTypeEnum {

    USER            (1,"用户证书模板"),
    SUB_CA          (2,"子CA证书模板"),
    CROSS           (3,"交叉证书模板"),
    ROOT_CA         (4,"根CA模板"),
    MANAGER         (5,"管理实体模板"),
    SERVER          (6,"服务器证书模板"),
    LDAP_SERVER     (7,"LDAP服务器证书模板"),
    OCSP_SERVER     (8,"OCSP服务器证书模板"),
    KM_SERVER       (9, "KM服务器证书模板"),
    ALL_EXTEN_TEST  (10, "全量扩展项测试模板"),
    OCSP_SIGN      (11, "OCSP应用签名证书模板")
    ;

    /**
     * The field is public and also has a setter, so changing it alters which code convert matches
     * for this constant.
     */
    public int value;
    String desc;

    TemplateTypeEnum(int value, String desc) {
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
     * Returns the constant itself rather than its name; for example, convert(8) gives OCSP_SERVER,
     * and any code outside 1 to 11 throws IllegalArgumentException naming the value.
     */
    public static final TemplateTypeEnum convert(int value){
        for (TemplateTypeEnum item : values()) {
            if (item.value==value) {
                return item;
            }
        }
        throw new IllegalArgumentException(String.format("证书模板类型枚举转换异常[value=%s]",value));
    }
}
