/*
 * Holds one row of the per-RA report from getRaStatistics: an RA name with its signed, updated,
 * revoked and total certificate counts, filled through the setters by column name.
 */
package com.ralvalor.pki.ca.securitystatistics.dao.models;

public class StatisticsRaDTO {

    // ra 名称
    private String raName;
    // 签发证书数
    private int signCount;
    // 更新证书数
    private int updateCount;
    // 被撤销证书数
    private int revokedCount;
    // 总量
    private int totalCount;

    /**
     * Returns "合计" on the rollup row, whose counts sum all RA rows.
     */
    public String getRaName() {
        return raName;
    }

    public void setRaName(String raName) {
        this.raName = raName;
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

    public int getTotalCount() {
        return totalCount;
    }

    public void setTotalCount(int totalCount) {
        this.totalCount = totalCount;
    }
}
