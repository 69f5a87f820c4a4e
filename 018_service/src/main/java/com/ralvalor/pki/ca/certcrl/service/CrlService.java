/*
 * Declares operations for saving delta CRL records, issuing CRLs, delta CRLs and ARLs for a given
 * update time, and reading the last update times.
 */
package com.ralvalor.pki.ca.certcrl.service;

import java.util.Date;

public interface CrlService {

    /**
     * 更新/保存Delta-crl
     */
    void saveDeltaCrlInfo(String caDuty, String serialNumber, Integer drlNumber, Integer lastCrlNumber, Date updateTime);

    /**
     * Same as the overload above, but without a serial number.
     */
    void saveDeltaCrlInfo(String caDuty, Integer crlNumber, Integer lastCrlNumber, Date updateTime);

    void doIssueCrl(Date thisUpdate, Integer type);

    void doIssueDeltaCrl(Date thisUpdate, Integer type);

    void doIssueArl(Date thisUpdate, Integer type);

    Date getCrlLastUpdateTime();

    Date getDrlLastUpdateTime();
}
