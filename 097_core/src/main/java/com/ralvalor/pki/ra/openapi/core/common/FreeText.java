/*
 * Mutable holder for extension-message data on an apply request: applicant type, signing and RA
 * signing serial numbers, apply serial number, carried revocation info, dual-certificate data and
 * key format, each reached through a plain getter and setter with no checks.
 */
package com.ralvalor.pki.ra.openapi.core.common;

import com.ralvalor.ca.vo.RevokeCertInfo;
import com.ralvalor.pki.ra.service.manager.certapply.bean.DoubleCode;

/**
 *
 * @描述： 扩展消息封装实体
 */
public class FreeText {

    /**
     * 申请方类型
     */
    private int applyUserType;

    /**
     * 签名sn
     */
    private String signSn;

    /**
     * 携带的申请中的吊销证书信息
     */
    private RevokeCertInfo revokeCertInfo;

    /**
     * RA签名sn
     */
    private String raSignSn;


    /**
     * 申请流水号
     */
    private String applyNo;

    /**
     * 双证书申请信息
     */
    private DoubleCode doubleCode;

    /**
     * 密钥格式
     */
    private Integer keyFormat;

    /**
     * keyFormat is a boxed Integer, so it reads null until set; callers unboxing it must handle
     * that case.
     */
    public Integer getKeyFormat() {
        return keyFormat;
    }

    public void setKeyFormat(Integer keyFormat) {
        this.keyFormat = keyFormat;
    }

    /**
     * applyUserType is a primitive int, so an unset holder reports 0 rather than null.
     */
    public int getApplyUserType() {
        return applyUserType;
    }

    public void setApplyUserType(int applyUserType) {
        this.applyUserType = applyUserType;
    }

    public String getSignSn() {
        return signSn;
    }

    public void setSignSn(String signSn) {
        this.signSn = signSn;
    }

    /**
     * Returns the stored reference itself, so changes made through it alter this holder's
     * revocation info.
     */
    public RevokeCertInfo getRevokeCertInfo() {
        return revokeCertInfo;
    }

    public void setRevokeCertInfo(RevokeCertInfo revokeCertInfo) {
        this.revokeCertInfo = revokeCertInfo;
    }

    public String getRaSignSn() {
        return raSignSn;
    }

    public void setRaSignSn(String raSignSn) {
        this.raSignSn = raSignSn;
    }

    public String getApplyNo() {
        return applyNo;
    }

    public void setApplyNo(String applyNo) {
        this.applyNo = applyNo;
    }

    public DoubleCode getDoubleCode() {
        return doubleCode;
    }

    /**
     * Stores the given reference as is; null is accepted and later read back as null.
     */
    public void setDoubleCode(DoubleCode doubleCode) {
        this.doubleCode = doubleCode;
    }




}
