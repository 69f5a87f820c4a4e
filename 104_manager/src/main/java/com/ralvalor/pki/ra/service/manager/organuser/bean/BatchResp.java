/*
 * Reports a bulk import's outcome: counts of rows accepted and rejected, plus the name of the
 * error file.
 */
package com.ralvalor.pki.ra.service.manager.organuser.bean;

/**
 * 机构/个人用户批量导入结果
 */
public class BatchResp {

    /**
     * 成功条数
     */
    private int successNum;

    /**
     * 失败条数
     */
    private int failNum;

    /**
     * 错误信息文件名，全部成功时为null
     */
    private String errorFileName;

    /**
     * Leaves both counts at 0 and the file name null until the setters run.
     */
    public BatchResp() {
    }

    /**
     * Stores the values as given; nothing checks that counts are non-negative or that a file name
     * accompanies a failNum above 0.
     */
    public BatchResp(int successNum, int failNum, String errorFileName) {
        this.successNum = successNum;
        this.failNum = failNum;
        this.errorFileName = errorFileName;
    }

    public int getSuccessNum() {
        return successNum;
    }

    public void setSuccessNum(int successNum) {
        this.successNum = successNum;
    }

    public int getFailNum() {
        return failNum;
    }

    public void setFailNum(int failNum) {
        this.failNum = failNum;
    }

    public String getErrorFileName() {
        return errorFileName;
    }

    public void setErrorFileName(String errorFileName) {
        this.errorFileName = errorFileName;
    }
}
