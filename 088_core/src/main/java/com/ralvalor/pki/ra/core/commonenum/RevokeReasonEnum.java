/*
 * Lists the certificate revocation reasons the code accepts, each with an integer id and a Chinese
 * description, and checks whether an id is one of them.
 */
package com.ralvalor.pki.ra.core.commonenum;

public enum RevokeReasonEnum {

    /**
     * 未指明原因
     */
    UNSPECIFIED(0, "未指明原因"),
    /**
     * 私钥泄露
     */
    KEY_COMPROMISE(1, "私钥泄露"),
    /**
     * 身份信息变更
     */
    AFFILIATION_CHANGED(3, "身份信息变更"),
    /**
     * 不再使用
     */
    CESSATION_OF_OPERATION(5, "不再使用"),
    /**
     * 权限收回
     */
    PRIVILEGE_WITH_DRAWN(9, "权限收回");
    public int id;
    public String des;

    RevokeReasonEnum(int id, String des) {
        this.id = id;
        this.des = des;
    }

    /**
     * The ids run 0, 1, 3, 5 and 9 with gaps, so, for example, contain(2) and contain(4) return
     * false.
     */
    public static boolean contain(int id){
        for (RevokeReasonEnum revokeReasonEnum : RevokeReasonEnum.values()) {
            if (revokeReasonEnum.id==id){
                return true;
            }
        }
        return false;
    }
}
