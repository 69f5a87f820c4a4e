/*
 * Revocation request that adds a reason code and a free-text note to the serial-number or card
 * lookup inherited from QueryCertReq.
 */
package com.ralvalor.pki.scms.request;

/**
 * 吊销证书请求参数：签名证书序列号，或卡类型+卡号，及吊销原因、说明
 */
public class RevokeCertReq extends QueryCertReq {

    /**
     * Boxed, so an unset reason stays null rather than 0.
     */
    private Integer reason;

    private String note;

    public Integer getReason() {
        return reason;
    }

    public void setReason(Integer reason) {
        this.reason = reason;
    }

    public String getNote() {
        return note;
    }

    public void setNote(String note) {
        this.note = note;
    }

    @Override
    public String toString() {
        // Nests the parent's full output inside this class's own braces.
        return "RevokeCertReq{" + super.toString() + ", reason=" + reason + ", note='" + note + "'}";
    }
}
