/*
 * Numbered setup steps for the combined edition, each chained to its successor. They are declared
 * in reverse so that each successor already exists.
 */
package com.ralvalor.pki.common.enums;

/**
 * 融合版初始化步骤，nextStep 为下一步
 */
public enum InitStepEnum {

    END_STEP(7, null),
    ISSUE_SUPER_ADMIN_STEP(5, END_STEP),
    SUB_CA_CERT_REQ_STEP(4, ISSUE_SUPER_ADMIN_STEP),
    ROOT_CERT_ISSUE_STEP(3, SUB_CA_CERT_REQ_STEP),
    BASIC_SET_STEP(2, ROOT_CERT_ISSUE_STEP),
    DB_SET_STEP(1, BASIC_SET_STEP);

    public final int type;

    public final InitStepEnum nextStep;

    InitStepEnum(int type, InitStepEnum nextStep) {
        this.type = type;
        this.nextStep = nextStep;
    }
}
