/*
 * Bean that names a certificate template inside FreeText. Its three constructors take no fields,
 * just the number, or the number and the parameters. tempParas therefore stays null unless it is
 * given, as in new TempInfo("temp-01", null) in CmpApiTest.
 */
package com.ralvalor.ca.vo;

/**
 * 证书模板信息：模板编号和模板参数，随CMP消息头的freeText发给CA
 */
public class TempInfo {
    /**
     * 证书模板编号
     */
    private String tempNo;
    /**
     * 证书模板参数
     */
    private String tempParas;

    public TempInfo() {
    }

    public TempInfo(String tempNo) {
        this.tempNo = tempNo;
    }

    public TempInfo(String tempNo, String tempParas) {
        this.tempNo = tempNo;
        this.tempParas = tempParas;
    }

    public String getTempNo() {
        return tempNo;
    }

    public void setTempNo(String tempNo) {
        this.tempNo = tempNo;
    }

    public String getTempParas() {
        return tempParas;
    }

    public void setTempParas(String tempParas) {
        this.tempParas = tempParas;
    }
}
