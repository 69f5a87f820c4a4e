package com.ralvalor.pki.issue;

import java.security.cert.X509CRL;

/**
 * crl 吊销结构体包含源
 */
public class PkixIssueCRL {

    // 省/市编码
    private int stateOrProvinceNum;

    /**
     * crl 分域标记
     */
    private int crlSegment;

    /**
     * crl 吊销结构体
     */
    private X509CRL crl;

    /**
     * @param stateOrProvinceNum 省/市编码
     * @param crlSegment         crl 分域标记
     * @param crl                吊销结构体
     */
    public PkixIssueCRL(int stateOrProvinceNum, int crlSegment, X509CRL crl) {
        // Values are stored as given, with no checks and no copy of the CRL.
        this.stateOrProvinceNum = stateOrProvinceNum;
        this.crlSegment = crlSegment;
        this.crl = crl;
    }

    /**
     * @param crlSegment crl 分域标记
     * @param crl        吊销结构体
     */
    public PkixIssueCRL(int crlSegment, X509CRL crl) {
        // stateOrProvinceNum is never set here and stays 0, so callers cannot tell it apart from
        // an explicit code 0.
        this.crl = crl;
        this.crlSegment = crlSegment;
    }

    public int getCrlSegment() {
        return crlSegment;
    }

    public void setCrlSegment(int crlSegment) {
        this.crlSegment = crlSegment;
    }

    public X509CRL getCrl() {
        return crl;
    }

    public void setCrl(X509CRL crl) {
        this.crl = crl;
    }

    public int getStateOrProvinceNum() {
        return stateOrProvinceNum;
    }

    public void setStateOrProvinceNum(int stateOrProvinceNum) {
        this.stateOrProvinceNum = stateOrProvinceNum;
    }
}
