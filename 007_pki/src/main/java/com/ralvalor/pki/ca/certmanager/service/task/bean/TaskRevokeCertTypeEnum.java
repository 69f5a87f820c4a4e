/*
 * Numbers the certificate kinds 1 to 5 in a scheme separate from TaskNormalCertTypeEnum. Here 3 is
 * CROSS_CERT_TYPE and 4 is SUB_CERT_TYPE, whereas in that enum 3 and 4 are CA and cross
 * certificates, so a code must be read with the matching enum.
 */
package com.ralvalor.pki.ca.certmanager.service.task.bean;

/**
 * @Description: 需要发送定时任务的证书类型
 */
public enum TaskRevokeCertTypeEnum {
    USER_CERT_TYPE(1),  //用户证书类型
    MANAGER_CERT_TYPE(2), // RA管理证书类型
    CROSS_CERT_TYPE(3), // 交叉证书类型
    SUB_CERT_TYPE(4),
    ROOT_CERT_TYPE(5); // 根证书类型

    int value;
    // 用户证书类型
    public static final int USER_CERT_TYPE_CONSTANT = 1;
    // RA管理证书类型
    public static final int MANAGER_CERT_TYPE_CONSTANT = 2;
    // 交叉证书类型
    public static final int CROSS_CERT_TYPE_CONSTANT = 3;
    // 中级CA证书
    public static final int SUB_CERT_TYPE_CONSTANT = 4;
    // 根证书类型
    public static final int ROOT_CERT_TYPE_CONSTANT = 5;

    TaskRevokeCertTypeEnum(int value) {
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
        boolean flag = false;
        // verifyType(5) returns true through ROOT_CERT_TYPE, while 6 matches none of the five
        // constants and returns false.
        for (TaskRevokeCertTypeEnum taskRevokeCertTypeEnum : TaskRevokeCertTypeEnum.values()) {
            if (taskRevokeCertTypeEnum.getValue() == key) {
                flag = true;
                break;
            }
        }
        return flag;
    }


}
