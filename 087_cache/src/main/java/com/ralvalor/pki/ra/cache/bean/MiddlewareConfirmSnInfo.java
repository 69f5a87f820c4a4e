/*
 * Holds the data saved while a middleware serial awaits confirmation: the business system number,
 * the application number and the header-signature certificate serial. MiddlewareCache converts it
 * to JSON for Redis and back, so its fields and accessors define the stored format.
 */
package com.ralvalor.pki.ra.cache.bean;

/**
 * @description: 中间件确认标识数字请求参数与头签验证结果
 */
public class MiddlewareConfirmSnInfo {

    /**
     * 业务系统编号
     */
    private String customerSysNumber;
    /**
     * 申请验证签名认通过的唯一标识
     */
    private String applyNo;
    /**
     * 头部签名信任证书的标识数字
     */
    private String headerSignSn;

    public String getCustomerSysNumber() {
        return customerSysNumber;
    }

    public void setCustomerSysNumber(String customerSysNumber) {
        this.customerSysNumber = customerSysNumber;
    }

    public String getApplyNo() {
        return applyNo;
    }

    public void setApplyNo(String applyNo) {
        this.applyNo = applyNo;
    }

    public String getHeaderSignSn() {
        return headerSignSn;
    }

    public void setHeaderSignSn(String headerSignSn) {
        this.headerSignSn = headerSignSn;
    }
}
