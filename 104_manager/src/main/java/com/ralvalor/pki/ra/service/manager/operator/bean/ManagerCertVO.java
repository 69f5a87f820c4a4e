/*
 * Mutable three-string bean holding signCert, encEncCert and transId, with no validation.
 */
package com.ralvalor.pki.ra.service.manager.operator.bean;

public class ManagerCertVO {
    private String signCert;
    private String encEncCert;
    private String transId;

    public ManagerCertVO() {
    }

    /**
     * The constructor parameter tranId and the setter setTranId both write transId, the same field
     * that getTransId reads, despite the different names.
     */
    public ManagerCertVO(String signCert, String encEncCert, String tranId) {
        this.signCert = signCert;
        this.encEncCert = encEncCert;
        this.transId = tranId;
    }

    public String getSignCert() {
        return signCert;
    }

    public void setSignCert(String signCert) {
        this.signCert = signCert;
    }

    public String getEncEncCert() {
        return encEncCert;
    }

    public void setEncEncCert(String encEncCert) {
        this.encEncCert = encEncCert;
    }

    public String getTransId() {
        return transId;
    }

    public void setTranId(String transId) {
        this.transId = transId;
    }
}
