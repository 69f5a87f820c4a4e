/*
 * Lists numbered standalone setup steps, each pointing to the step that follows it.
 */
package com.ralvalor.pki.common.enums;

/**
 * 独立版初始化步骤，camsInitStepEnum 为下一步
 */
public enum CamsInitStepEnum {

    /**
     * Constants run from the last step to the first because a constant can only name an already
     * declared constant as its successor.
     */
    SYSTEM_REBOOT(6, null),
    SYSTEM_ADMIN_CERT_ISSUE(5, SYSTEM_REBOOT),
    SUB_CA_CERT_ISSUE(4, SYSTEM_ADMIN_CERT_ISSUE),
    ROOT_CA_CERT_ISSUE(3, SYSTEM_ADMIN_CERT_ISSUE),
    BASE_CONFIG(2, null),
    DB_SETUP(1, BASE_CONFIG);

    public final int step;

    public final CamsInitStepEnum camsInitStepEnum;

    CamsInitStepEnum(int step, CamsInitStepEnum camsInitStepEnum) {
        this.step = step;
        this.camsInitStepEnum = camsInitStepEnum;
    }
}
