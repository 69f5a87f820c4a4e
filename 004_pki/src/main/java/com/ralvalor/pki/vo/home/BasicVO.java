/*
 * Holds six Long figures for a summary view, a create time, a run time and four counts for clients
 * and certificates, as a Serializable bean whose toString prints every field.
 */
package com.ralvalor.pki.vo.home;

import java.io.Serializable;

public class BasicVO implements Serializable {
    /**
     * The explicit ID means adding or removing fields does not by itself break reading older
     * serialized instances; missing fields simply come back null.
     */
    private static final long serialVersionUID = -5089833450383202725L;

    /**
     * All fields are boxed Longs that stay null until set, so code that unboxes one to a long
     * without a null check throws NullPointerException.
     */
    private Long createTime;
    private Long runTime;
    private Long clientOnlineCount;
    private Long clientCreateCount;
    /**
     * Each count has its own setter and nothing in this class ties one count to another, so any
     * relation between them must be kept by whoever fills the bean.
     */
    private Long certCreateCount;
    private Long certNormalCount;

    public Long getCreateTime() {
        return createTime;
    }

    public void setCreateTime(Long createTime) {
        this.createTime = createTime;
    }

    public Long getRunTime() {
        return runTime;
    }

    public void setRunTime(Long runTime) {
        this.runTime = runTime;
    }

    public Long getClientOnlineCount() {
        return clientOnlineCount;
    }

    public void setClientOnlineCount(Long clientOnlineCount) {
        this.clientOnlineCount = clientOnlineCount;
    }

    public Long getClientCreateCount() {
        return clientCreateCount;
    }

    public void setClientCreateCount(Long clientCreateCount) {
        this.clientCreateCount = clientCreateCount;
    }

    public Long getCertCreateCount() {
        return certCreateCount;
    }

    public void setCertCreateCount(Long certCreateCount) {
        this.certCreateCount = certCreateCount;
    }

    public Long getCertNormalCount() {
        return certNormalCount;
    }

    public void setCertNormalCount(Long certNormalCount) {
        this.certNormalCount = certNormalCount;
    }

    @Override
    public String toString() {
        // Values are printed raw, with no date or duration formatting, so the two time fields
        // appear as plain numbers.
        return "BasicVO{" +
                "createTime=" + createTime +
                ", runTime=" + runTime +
                ", clientOnlineCount=" + clientOnlineCount +
                ", clientCreateCount=" + clientCreateCount +
                ", certCreateCount=" + certCreateCount +
                ", certNormalCount=" + certNormalCount +
                '}';
    }
}
