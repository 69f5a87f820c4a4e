/*
 * Holds one CRL's data as strings and simple values: the signer's and its own hashID8, the issue
 * and next dates, a serial number and a list of OERRevokeInfo entries. It has plain getters and
 * setters and a toString for logging.
 */
package com.ralvalor.pki.oer.gbt.asn1.utils.bean;

import java.util.List;

public class OERCRL {

    // 签发者的hashID8
    private String signerHashId8 = "";

    //自身的hashID8
    private String selfHashId8;

    /**
     * The field name starts with a capital, so the setter assigns it without this.
     */
    private String IssueDate;

    private String nextDate;

    /**
     * A boxed Long, so it is null until it is set; toString prints it inside quotes.
     */
    private Long crlSerial;



    /**
     * The setter stores the given list reference, so a caller who later changes that list also
     * changes this object.
     */
    private List<OERRevokeInfo>list;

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
