package com.ralvalor.pki.ca.certcrl.service;

import java.util.Date;

/**
 * This service stores delta CRLs and publishes CRL, delta (DRL) and ARL lists, tracking each one's
 * last update and nextUpdate times.
 */
public interface CrlService {
    /**
     *增量CRL入库
     * @param signSn
     * @param encSn
     * @param alg
     * @param revokeReason
     * @param revokeDate
     * @param crlTempId
     * @param segmentNo
     */
    void saveDeltaCrlInfo(String signSn, String encSn, Integer alg, Integer revokeReason, Date revokeDate, long crlTempId, String segmentNo);

    /**
     * This overload is the same store without a signature algorithm argument.
     */
    void saveDeltaCrlInfo(String sn, Integer alg, Integer revokeReason, Date revokeDate, long crlTempId, String segmentNo);

    /**
     * The Deprecated marker warns callers. Both issuing methods stay on the interface, so every
     * implementation must still provide them.
     */
    @Deprecated
    void doIssueCrl(Date thisUpdateDate, Integer alg, boolean isDrl);

    @Deprecated
    void doIssueArl(Date thisUpdateDate, Integer alg);

    /**
     * 获取CRL最后更新时间
     */
    Date getCrlLastUpdateTime();

    /**
     * 获取DRL最后更新时间
     */
    Date getDrlLastUpdateTime();

    /**
     * 根据差量策略获取CRL最后的nextUpdate时间
     * @param crlTemplateId
     */
    Date getCrlLastNextUpdatTimeByCrlTemplateId(Long crlTemplateId);

    /**
     * 根据差量策略获取DRL最后的nextUpdate时间
     * @param crlTemplateId
     */
    Date getDrlLastNextUpdatTimeByCrlTemplateId(Long crlTemplateId);

    /**
     * CRL发布
     * @param crlTemplateId
     */
    void publishCrl(Long crlTemplateId,Date date);

    /**
     * 差量发布
     * @param crlTempId
     */
    void publishDrl(Long crlTempId, Date thisUpdateTime);

    /**
     * ARL发布
     * @param caId
     */
    void publishArl(Long caId, Date updateTime);
}
