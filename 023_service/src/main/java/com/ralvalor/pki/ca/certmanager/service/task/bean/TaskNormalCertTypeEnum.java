/*
 * Lists the certificate kinds handled by normal task processing, each tied to an int code from 1
 * to 6 that is also exposed as a public constant. verifyType tells whether an int matches any
 * member.
 */
package com.ralvalor.pki.ca.certmanager.service.task.bean;

public enum TaskNormalCertTypeEnum {
    /**
     * The constants can appear before their declarations because they are compile-time int
     * constants referenced by qualified name, and the compiler inlines them.
     */
    USER_CERT_TYPE(TaskNormalCertTypeEnum.USER_CERT_TYPE_CONSTANT),
    MANAGER_CERT_TYPE(TaskNormalCertTypeEnum.MANAGER_CERT_TYPE_CONSTANT),
    CA_CERT_TYPE(TaskNormalCertTypeEnum.CA_CERT_TYPE_CONSTANT),
    CROSS_CERT_TYPE(TaskNormalCertTypeEnum.CROSS_CERT_TYPE_CONSTANT),
    OUT_CROSS_CERT_TYPE(TaskNormalCertTypeEnum.OUT_CROSS_CERT_TYPE_CONSTANT),
    SUB_CERT_TYPE(TaskNormalCertTypeEnum.SUB_CERT_TYPE_CONSTANT);

    public static final int USER_CERT_TYPE_CONSTANT = 1;
    public static final int MANAGER_CERT_TYPE_CONSTANT = 2;
    public static final int CA_CERT_TYPE_CONSTANT = 3;
    public static final int CROSS_CERT_TYPE_CONSTANT = 4;
    public static final int OUT_CROSS_CERT_TYPE_CONSTANT = 5;
    public static final int SUB_CERT_TYPE_CONSTANT = 6;



    public int value;

    TaskNormalCertTypeEnum(int value) {
        this.value = value;
    }

    /**
     * Scans values() in order and stops at the first match. For example, 6 gives true
     * (SUB_CERT_TYPE), while 0 or 7 gives false.
     */
    public static boolean verifyType(int key) {
        boolean flag = false;
        for (TaskNormalCertTypeEnum taskeCertTypeEnum : TaskNormalCertTypeEnum.values()) {
            if (taskeCertTypeEnum.value == key) {
                flag = true;
                break;
            }
        }
        return flag;
    }
}
