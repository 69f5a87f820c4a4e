/*
 * Pairs two Long CRL settings, a certificate count and a publish cycle, with a toString that lists
 * both values.
 */
package com.ralvalor.pki.vo.config;

public class CrlConfVO {
    /**
     * Both are boxed Longs, so either may be null when not supplied, and toString then prints the
     * word null for it.
     */
    private Long crlCertNum;
    private Long crlPublishCycle;

    public Long getCrlCertNum() {
        return crlCertNum;
    }

    public void setCrlCertNum(Long crlCertNum) {
        this.crlCertNum = crlCertNum;
    }

    public Long getCrlPublishCycle() {
        return crlPublishCycle;
    }

    public void setCrlPublishCycle(Long crlPublishCycle) {
        this.crlPublishCycle = crlPublishCycle;
    }

    @Override
    public String toString() {
        return "CrlConfVO{" +
                "crlCertNum=" + crlCertNum +
                ", crlPublishCycle=" + crlPublishCycle +
                '}';
    }
}
