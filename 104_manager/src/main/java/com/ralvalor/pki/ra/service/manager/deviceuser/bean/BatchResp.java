/*
 * Reports the outcome of a batch import of device users: the success and failure counts, both held
 * as strings rather than numbers, and the name of an error file.
 */
package com.ralvalor.pki.ra.service.manager.deviceuser.bean;

/**
 * 设备用户批量导入结果
 */
public class BatchResp {

    /**
     * 成功条数
     */
    private String successNum;

    /**
     * 失败条数
     */
    private String failNum;

    /**
     * 错误信息文件名，全部成功时为null
     */
    private String errorFileName;

    public BatchResp() {
    }

    /**
     * The arguments go in the order success count, failure count, error file name. All three are
     * Strings, so swapping the two counts still compiles without complaint.
     */
    public BatchResp(String successNum, String failNum, String errorFileName) {
        this.successNum = successNum;
        this.failNum = failNum;
        this.errorFileName = errorFileName;
    }

    public String getSuccessNum() {
        return successNum;
    }

    public void setSuccessNum(String successNum) {
        this.successNum = successNum;
    }

    public String getFailNum() {
        return failNum;
    }

    public void setFailNum(String failNum) {
        this.failNum = failNum;
    }

    public String getErrorFileName() {
        return errorFileName;
    }

    public void setErrorFileName(String errorFileName) {
        this.errorFileName = errorFileName;
    }
}
