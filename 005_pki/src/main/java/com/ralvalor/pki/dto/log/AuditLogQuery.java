/*
 * Carries audit log search filters as raw strings from the caller to whatever builds the query.
 * Nothing here parses or checks them.
 */
package com.ralvalor.pki.dto.log;

/**
 * 审计日志查询条件：卡号、证书序列号、动作编码（多个以#分隔）及起止时间
 */
public class AuditLogQuery {

    private String cardNo;

    private String sn;

    /**
     * Several codes arrive joined in one string, such as A#B for two codes. Splitting them is left
     * to the code that reads this field.
     */
    private String type;

    /**
     * Both dates are kept as unparsed text, so their format is fixed by whoever fills and reads
     * them, not by this class.
     */
    private String startDate;

    private String endDate;

    public String getCardNo() {
        return cardNo;
    }

    public void setCardNo(String cardNo) {
        this.cardNo = cardNo;
    }

    public String getSn() {
        return sn;
    }

    public void setSn(String sn) {
        this.sn = sn;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getStartDate() {
        return startDate;
    }

    public void setStartDate(String startDate) {
        this.startDate = startDate;
    }

    public String getEndDate() {
        return endDate;
    }

    public void setEndDate(String endDate) {
        this.endDate = endDate;
    }
}
