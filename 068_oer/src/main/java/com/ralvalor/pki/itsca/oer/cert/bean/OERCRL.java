/*
 * Holds the decoded fields of a certificate revocation list: signer and self HashId8 strings,
 * issue and next dates as strings, a Long serial and the revoked entries. Setters store values as
 * given without checks, and toString renders all six fields.
 */
package com.ralvalor.pki.itsca.oer.cert.bean;

import java.util.List;

public class OERCRL {

    /**
     * 签名者的HashId8
     */
    private String signerHashId8 = "";
    /**
     * 本CRL的HashId8
     */
    private String selfHashId8;
    /**
     * 此CRL颁发日期
     */
    private String IssueDate;
    /**
     * 此CRL下次颁发日期
     */
    private String nextDate;
    /**
     * crl序列
     */
    private Long crlSerial;

    /**
     * Revoked entries; setList keeps the caller's list reference, so later changes to that list
     * show here.
     */
    private List<OERRevokeInfo> list;

    /**
     * Yields an empty string rather than null when never set, because only this field is
     * initialised.
     */
    public String getSignerHashId8() {
        return signerHashId8;
    }

    public void setSignerHashId8(String signerHashId8) {
        this.signerHashId8 = signerHashId8;
    }

    public String getSelfHashId8() {
        return selfHashId8;
    }

    public void setSelfHashId8(String selfHashId8) {
        this.selfHashId8 = selfHashId8;
    }

    public String getIssueDate() {
        return IssueDate;
    }

    public void setIssueDate(String issueDate) {
        IssueDate = issueDate;
    }

    public String getNextDate() {
        return nextDate;
    }

    public void setNextDate(String nextDate) {
        this.nextDate = nextDate;
    }

    public Long getCrlSerial() {
        return crlSerial;
    }

    public void setCrlSerial(Long crlSerial) {
        this.crlSerial = crlSerial;
    }

    public List<OERRevokeInfo> getList() {
        return list;
    }

    public void setList(List<OERRevokeInfo> list) {
        this.list = list;
    }

    @Override
    public String toString() {
        // crlSerial is quoted like the strings, and the list prints through its own toString.
        return "OERCRL{" +
                "signerHashId8='" + signerHashId8 + '\'' +
                ", selfHashId8='" + selfHashId8 + '\'' +
                ", IssueDate='" + IssueDate + '\'' +
                ", nextDate='" + nextDate + '\'' +
                ", crlSerial='" + crlSerial + '\'' +
                ", list=" + list +
                '}';
    }
}
