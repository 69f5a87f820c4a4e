package com.ralvalor.pki.ca.certcrl.service.impl;

import java.util.Date;

/**
 * 定时签发和发布 CRL和ARL 工作
 */
public interface CrlService {
    /**
     * 保存CA发布的钥恢复CRL的信息
     *
     * @param caId
     * @param crlName
     * @param version
     * @param crlNumber
     * @param publishStartTime
     * @param nextUpdate
     * @param crlCylinder
     */
    public void saveDeltaCrlInfo(String caId, String crlName, Integer version, Integer crlNumber,
                                 Date publishStartTime, long nextUpdate, String crlCylinder);

    /**
     * 保存CA发布的钥恢复CRL的信息
     *
     * @param caId
     * @param version
     * @param crlNumber
     * @param publishStartTime
     * @param nextUpdate
     * @param crlCylinder
     */
    public void saveDeltaCrlInfo(String caId, Integer version, Integer crlNumber,
                                 Date publishStartTime, long nextUpdate, String crlCylinder);
    /**
     * 提供给手动的签发密钥恢复CRL
     *
     * @param thisUpdate
     * @param crlTempId
     */
    @Deprecated
    public void doIssueCrl(Date thisUpdate, Integer crlTempId, boolean isLRA);

    /**
     * @param thisUpdate
     * @param crlTempId
     */
    @Deprecated
    public void doIssueArl(Date thisUpdate, Integer crlTempId);

    /**
     * 获得最后一次更新crl的时间
     *
     * @return
     */
    public Date getCrlLastUpdateTime();

    /**
     * 获得最后一次更新drl的时间
     */
    public Date getDrlLastUpdateTime();

    /**
     * 根据crlTemplateId获得最后一次更新CRL在加上CRL模板有效期的时间
     *
     * @param crlTemplateId
     * @return
     */
    public Date getCrlLastNextUpdatTimeByCrlTemplateId(Long crlTemplateId);

    /**
     * 根据drlTemplateId获得最后一次更新CRL在加上DRL模板有效期的时间
     *
     * @param drlTemplateId
     * @return
     */
    public Date getDrlLastNextUpdatTimeByCrlTemplateId(Long drlTemplateId);

    /**
     * 发布crl
     *
     * @param id
     */
    public abstract void publishCrl(Long id, Date updateTime);

    /**
     * 发布drl
     *
     * @param id
     */
    public abstract void publishDrl(Long id, Date updateTime);

    /**
     * 发布arl
     *
     * @param id
     */
    public abstract void publishArl(Long id, Date updateTime);
}
