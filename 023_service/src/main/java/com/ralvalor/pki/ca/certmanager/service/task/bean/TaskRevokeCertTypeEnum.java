/*
 * Lists the certificate kinds handled by revocation tasks, with int codes 1 to 5. The same number
 * can mean a different kind here than in TaskNormalCertTypeEnum: 3 is CROSS_CERT_TYPE here but
 * CA_CERT_TYPE there.
 */
package com.ralvalor.pki.ca.certmanager.service.task.bean;

public enum TaskRevokeCertTypeEnum {

    USER_CERT_TYPE(TaskRevokeCertTypeEnum.USER_CERT_TYPE_CONSTANT),
    MANAGER_CERT_TYPE(TaskRevokeCertTypeEnum.MANAGER_CERT_TYPE_CONSTANT),
    CROSS_CERT_TYPE(TaskRevokeCertTypeEnum.CROSS_CERT_TYPE_CONSTANT),
    SUB_CERT_TYPE(TaskRevokeCertTypeEnum.SUB_CERT_TYPE_CONSTANT),
    /**
     * ROOT_CERT_TYPE has no matching member in TaskNormalCertTypeEnum.
     */
    ROOT_CERT_TYPE(TaskRevokeCertTypeEnum.ROOT_CERT_TYPE_CONSTANT);

    public static final int USER_CERT_TYPE_CONSTANT = 1;
    public static final int MANAGER_CERT_TYPE_CONSTANT = 2;
    public static final int CROSS_CERT_TYPE_CONSTANT = 3;
    public static final int SUB_CERT_TYPE_CONSTANT = 4;
    public static final int ROOT_CERT_TYPE_CONSTANT = 5;



    public int value;

    TaskRevokeCertTypeEnum(int value) {
        this.value = value;
    }

    /**
     * Checks each member's value in turn. For example, 5 returns true (ROOT_CERT_TYPE), while 6
     * returns false here, even though it is valid in the normal-task enum.
     */
    public static boolean verifyType(int key) {
        boolean flag = false;
        for (TaskRevokeCertTypeEnum taskRevokeCertTypeEnum : TaskRevokeCertTypeEnum.values()) {
            if (taskRevokeCertTypeEnum.value == key) {
                flag = true;
                break;
            }
        }
        return flag;
    }
}
