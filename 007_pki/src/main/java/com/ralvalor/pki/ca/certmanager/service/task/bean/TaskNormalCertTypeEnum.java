/*
 * Numbers the certificate kinds 1 to 6 used by scheduled tasks, and repeats the same numbers as
 * int constants, which unlike getValue() can serve as case labels. verifyType tells whether a code
 * belongs to any constant.
 */
package com.ralvalor.pki.ca.certmanager.service.task.bean;

/**
 * @Description: 需要发送定时任务的证书类型
 */
public enum TaskNormalCertTypeEnum {
    USER_CERT_TYPE(1),  //用户证书类型
    MANAGER_CERT_TYPE(2), // RA管理证书类型
    CA_CERT_TYPE(3), // CA证书类型
    CROSS_CERT_TYPE(4), // 交叉证书类型
    OUT_CROSS_CERT_TYPE(5), // 外部交叉证书类型
    SUB_CERT_TYPE(6); // 子CA证书类型
    int value;

    // 各类型对应的常量值
    public static final int USER_CERT_TYPE_CONSTANT = 1;
    /**
     * These constants repeat the enum values by hand, so a value changed in one place and not the
     * other makes the two disagree.
     */
    public static final int MANAGER_CERT_TYPE_CONSTANT = 2;
    public static final int CA_CERT_TYPE_CONSTANT = 3;
    public static final int CROSS_CERT_TYPE_CONSTANT = 4;
    public static final int OUT_CROSS_CERT_TYPE_CONSTANT = 5;
    public static final int SUB_CERT_TYPE_CONSTANT = 6;

    TaskNormalCertTypeEnum(int value) {
        this.value = value;
    }

    public int getValue() {
        return value;
    }

    public void setValue(int value) {
        this.value = value;
    }


    /**
     * @param key
     * @return
     * @describe 证书类型校验
     */
    public static boolean verifyType(int key) {
        // verifyType(4) is true through CROSS_CERT_TYPE, while verifyType(7) scans all six
        // constants and returns false.
        boolean flag = false;
        for (TaskNormalCertTypeEnum taskeCertTypeEnum : TaskNormalCertTypeEnum.values()) {
            if (taskeCertTypeEnum.getValue() == key) {
                flag = true;
                break;
            }
        }
        return flag;
    }


}
