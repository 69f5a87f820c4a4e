/*
 * Lists the states of a certificate application, each with an integer id from 1 to 11 and a
 * Chinese display label. Most outcomes come as a failed and a completed pair, such as issuance
 * failing or succeeding.
 */
package com.ralvalor.pki.ra.core.commonenum;

public enum ApplyStatusEnum {

    /**
     * 待审核
     */
    PENDING_REVIEW(1, "待审核"),
    /**
     * 审核未通过
     */
    REVIEW_FAILED(2, "审核未通过"),
    /**
     * 待签发
     */
    PENDING_ISSUANCE(3, "待签发"),
    /**
     * 签发失败
     */
    ISSUING_FAILED(4, "签发失败"),
    /**
     * 已签发
     */
    ISSUED(5, "已签发"),
    /**
     * 撤销失败
     */
    CANCELLATION_FAILED(6, "撤销失败"),
    /**
     * 已撤销
     */
    CANCELLED(7, "已撤销"),
    /**
     * 冻结失败
     */
    FREEZE_FAILED(8, "冻结失败"),
    /**
     * 已冻结
     */
    FREEZEED(9, "已冻结"),
    /**
     * 解冻失败
     */
    UN_FREEZE_FAILED(10, "解冻失败"),
    /**
     * 已解冻
     */
    UN_FREEZEED(11, "已解冻"),
    ;
    /**
     * No lookup method is defined here, so callers compare against this field directly to map a
     * stored number back to a state.
     */
    public int id;
    public String value;

    ApplyStatusEnum(int id, String value) {
        this.id = id;
        this.value = value;
    }

}
