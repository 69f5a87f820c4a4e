/*
 * Holds one row of per-template certificate statistics: a template name plus normal, revoked,
 * expired, frozen and total counts. Each field carries an ExcelCell title and column width so that
 * the row can be written out as a spreadsheet line.
 */
package com.ralvalor.pki.ca.securitystatistics.bean;

import com.ralvalor.pki.core.utils.file.ExcelCell;

/**
 * The counts are primitive ints, so a count that is never set reads as zero rather than null.
 */
public class StatisticsCertVO {
    /** 模板名称 */
    @ExcelCell(title = "模板名称", width = 30, isDate = false)
    private String certTemplateName;
    /** 证书正常 */
    @ExcelCell(title = "正常", width = 10, isDate = false)
    private int normalCount;
    /** 证书已撤销 */
    @ExcelCell(title = "已撤销", width = 10, isDate = false)
    private int revokedCount;
    /** 证书已过期 */
    @ExcelCell(title = "已过期", width = 10, isDate = false)
    private int expiredCount;
    /** 证书已冻结 */
    @ExcelCell(title = "已冻结", width = 10, isDate = false)
    private int frozenCount;
    /** 证书合计 */
    @ExcelCell(title = "合计", width = 10, isDate = false)
    private int totalCount;

    /**
     * The name column is declared 30 wide, while each count column is 10 wide.
     */
    public String getCertTemplateName() {
        return certTemplateName;
    }

    public void setCertTemplateName(String certTemplateName) {
        this.certTemplateName = certTemplateName;
    }

    public int getNormalCount() {
        return normalCount;
    }

    public void setNormalCount(int normalCount) {
        this.normalCount = normalCount;
    }

    public int getRevokedCount() {
        return revokedCount;
    }

    public void setRevokedCount(int revokedCount) {
        this.revokedCount = revokedCount;
    }

    public int getExpiredCount() {
        return expiredCount;
    }

    public void setExpiredCount(int expiredCount) {
        this.expiredCount = expiredCount;
    }

    public int getFrozenCount() {
        return frozenCount;
    }

    public void setFrozenCount(int frozenCount) {
        this.frozenCount = frozenCount;
    }

    public int getTotalCount() {
        return totalCount;
    }

    /**
     * The total is stored exactly as given, and nothing here checks it against the sum of the four
     * status counts.
     */
    public void setTotalCount(int totalCount) {
        this.totalCount = totalCount;
    }
}
