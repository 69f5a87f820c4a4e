/*
 * Holds one row of per-RA statistics: the RA name, the issuance total, and the counts of signed,
 * updated, revoked and frozen certificates. Each field carries an ExcelCell title and width for
 * spreadsheet export.
 */
package com.ralvalor.pki.ca.securitystatistics.bean;

import com.ralvalor.pki.core.utils.file.ExcelCell;

/**
 * Counts are primitive ints, so an unset count defaults to zero.
 */
public class StatisticsRaVO {


    @ExcelCell(title = "RA名称", width = 30, isDate = false)
    private String raName;

    /**
     * setSignTotalCount and setTotalCount both write this field, so whichever of the two is called
     * last wins.
     */
    @ExcelCell(title = "签发总量", width = 10, isDate = false)
    private int signTotalCount;

    /** 签发证书 */
    @ExcelCell(title = "签发证书", width = 10, isDate = false)
    private int signCount;
    /** 更新证书 */
    @ExcelCell(title = "更新证书", width = 10, isDate = false)
    private int updateCount;
    /** 撤销证书 */
    @ExcelCell(title = "撤销证书", width = 10, isDate = false)
    private int revokedCount;
    /** 冻结证书 */
    @ExcelCell(title = "冻结证书", width = 10, isDate = false)
    private int frozenCount;

    public String getRaName() {
        return raName;
    }

    public void setRaName(String raName) {
        this.raName = raName;
    }

    /**
     * No getTotalCount exists, so a value set through setTotalCount is read back only through this
     * getter.
     */
    public int getSignTotalCount() {
        return signTotalCount;
    }

    public void setSignTotalCount(int signTotalCount) {
        this.signTotalCount = signTotalCount;
    }

    public int getSignCount() {
        return signCount;
    }

    public void setSignCount(int signCount) {
        this.signCount = signCount;
    }

    public int getUpdateCount() {
        return updateCount;
    }

    public void setUpdateCount(int updateCount) {
        this.updateCount = updateCount;
    }

    public int getRevokedCount() {
        return revokedCount;
    }

    public void setRevokedCount(int revokedCount) {
        this.revokedCount = revokedCount;
    }

    public int getFrozenCount() {
        return frozenCount;
    }

    public void setFrozenCount(int frozenCount) {
        this.frozenCount = frozenCount;
    }

    /**
     * 签发总数，同signTotalCount
     */
    public void setTotalCount(int totalCount) {
        // The class has no totalCount field, so a setter-based mapper that supplies a totalCount
        // value fills the 签发总量 column instead.
        this.signTotalCount = totalCount;
    }
}
