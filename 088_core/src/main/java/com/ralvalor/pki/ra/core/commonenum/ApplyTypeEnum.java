/*
 * Names the six kinds of application, with ids 1 to 6 and Chinese labels, and gives id-based
 * lookup and membership checks.
 */
package com.ralvalor.pki.ra.core.commonenum;

public enum ApplyTypeEnum {
    ISSUE_APPLY(1, "签发申请"),
    UPDATE_APPLY(2, "更新申请"),
    REVOKE_APPLY(3, "撤销申请"),
    RECOVERY_APPLY(4, "恢复申请"),
    FREEZE_APPLY(5, "冻结申请"),
    UNFREEZE_APPLY(6, "解冻申请"),
    ;

    public int id;
    public String value;

    ApplyTypeEnum(int id, String value) {
        this.id = id;
        this.value = value;
    }

    /**
     * Scans every constant in declaration order. An unknown id, such as 7, throws
     * IllegalArgumentException with the id in the message.
     */
    public static String getValueFromId(int id) {
        for (ApplyTypeEnum d : ApplyTypeEnum.values()) {
            if (d.id == id) {
                return d.value;
            }
        }
        throw new IllegalArgumentException(String.format("ApplyTypeEnum 枚举转换异常[id=%d]", id));
    }

    /**
     * Runs the same scan but returns false instead of throwing, so callers can validate an id
     * before calling getValueFromId.
     */
    public static boolean contain(int id) {
        for (ApplyTypeEnum applyTypeEnum : ApplyTypeEnum.values()) {
            if (applyTypeEnum.id == id) {
                return true;
            }
        }
        return false;
    }
}
