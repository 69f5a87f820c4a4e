/*
 * Maps string ids "0" to "8" to Chinese names for the kinds of subject replacement name.
 */
package com.ralvalor.pki.ra.core.commonenum;

/**
 * <p>
 * 主体替换名称
 * </p>
 *
 */
public enum  SubjectReplacementNameEnum {

    OTHER("0", "其他名称"),
    EMAIl("1", "电子邮件"),
    DOMAIN_NAME("2", "域名"),
    O_R_ADDRESS("3", "O/R地址"),
    DIR_NAME("4", "目录名"),
    EDI_NAME("5", "EDI的名称"),
    UNIFORM_RESOURCE_IDENTIFIER("6", "统一资源标识符"),
    IP_ADDRESS("7", "IP地址"),
    USER_IDENTIFICATION_NAME("8", "用户甄别名称"),
    ;

    public String id;
    public String name;

    SubjectReplacementNameEnum(String id, String name) {
        this.id = id;
        this.name = name;
    }

    /**
     * Exact string match on the id; a null or unknown id, such as "9", ends in a RuntimeException
     * naming the value.
     */
    public static String getNameFormId(String id) {
        for (SubjectReplacementNameEnum subjectReplacementNameEnum : SubjectReplacementNameEnum.values()) {
            if (subjectReplacementNameEnum.id.equals(id)) {
                return subjectReplacementNameEnum.name;
            }
        }
        throw new RuntimeException("不支持的类型:" + id);
    }
}
