/*
 * Request bean pairing a CRL template id with a certificate template id, the same two long values
 * that TemplateService.linkCrlTemplate takes.
 */
package com.ralvalor.pki.ca.certmanager.service.template.bean;

import java.io.Serializable;

public class LinkCrlTempReq implements Serializable {

    private static final long serialVersionUID = 1L;

    /**
     * Both ids are primitive longs, so an id absent from the request reads as 0.
     */
    private long crlTempId;

    private long certTempId;

    public long getCrlTempId() {
        return crlTempId;
    }

    public void setCrlTempId(long crlTempId) {
        this.crlTempId = crlTempId;
    }

    public long getCertTempId() {
        return certTempId;
    }

    public void setCertTempId(long certTempId) {
        this.certTempId = certTempId;
    }

    @Override
    public String toString() {
        return "LinkCrlTempReq{" +
                "crlTempId='" + crlTempId + '\'' +
                ", certTempId='" + certTempId + '\'' +
                '}';
    }
}
