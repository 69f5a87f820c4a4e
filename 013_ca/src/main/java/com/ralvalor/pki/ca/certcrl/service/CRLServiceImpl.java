/*
 * Builds, signs, stores and distributes revocation lists for a CRL template: full CRLs, delta
 * lists (DRL) and authority revocation lists (ARL). Each publish method first loads the template.
 * It then resolves the issuing CA from the shared static Constants.CA_INFO cache, filling the
 * cache from UserCaService on a miss. Next it collects revoked-serial rows from the DAOs and turns
 * them into CRLEntry objects through copyList. It signs the lists, saves them and pushes them over
 * HTTP or LDAP. CRL and DRL sign one list per segment, while ARL signs a single list. The
 * saveDeltaCrlInfo methods write the delta rows that publishDrl later reads.
 */
package com.ralvalor.pki.ca.certcrl.service;

import com.ralvalor.pki.ca.certcrl.service.util.ArlPublishUtil;
import com.ralvalor.pki.ca.certcrl.service.util.CrlPublishUtil;
import com.ralvalor.pki.ca.certmanager.dao.ArlDao;
import com.ralvalor.pki.ca.certmanager.dao.ArlDataDao;
import com.ralvalor.pki.ca.certmanager.dao.CertDao;
import com.ralvalor.pki.ca.certmanager.dao.CrlDao;
import com.ralvalor.pki.ca.certmanager.dao.CrlDataDao;
import com.ralvalor.pki.ca.certmanager.dao.CrlTemplateDao;
import com.ralvalor.pki.ca.certmanager.dao.DeltaRevokeCertDao;
import com.ralvalor.pki.ca.certmanager.dao.RevokeCertDao;
import com.ralvalor.pki.ca.certmanager.dao.TemplateDao;
import com.ralvalor.pki.ca.certmanager.dao.dto.TemplateListDTO;
import com.ralvalor.pki.ca.certmanager.dao.models.CrlBeanDo;
import com.ralvalor.pki.ca.certmanager.dao.models.CrlTemplateDO;
import com.ralvalor.pki.ca.certmanager.dao.models.DeltaRevokedCertDO;
import com.ralvalor.pki.ca.certmanager.dao.models.TemplateDO;
import com.ralvalor.pki.ca.certmanager.service.crltemplate.CrlTemplateService;
import com.ralvalor.pki.ca.certmanager.service.crltemplate.bean.CrlExtensionVO;
import com.ralvalor.pki.ca.certmanager.service.crltemplate.bean.CrlTemplateExtensionVO;
import com.ralvalor.pki.ca.certmanager.service.subsystem.SubSystemService;
import com.ralvalor.pki.ca.certmanager.service.userca.UserCaService;
import com.ralvalor.pki.ca.certmanager.service.util.CrlExtensionUtil;
import com.ralvalor.pki.ca.core.Constants;
import com.ralvalor.pki.ca.core.CrlConstants;
import com.ralvalor.pki.ca.core.common.PageInfo;
import com.ralvalor.pki.ca.core.common.Result;
import com.ralvalor.pki.ca.core.enums.CrlPublishEnum;
import com.ralvalor.pki.ca.core.enums.SignAlgFormatEnum;
import com.ralvalor.pki.ca.core.enums.SignAlgTypeEnum;
import com.ralvalor.pki.ca.core.exception.ServiceException;
import com.ralvalor.pki.ca.core.util.time.IssueTimeUtil;
import com.ralvalor.pki.ca.core.vo.CaInfoVO;
import com.ralvalor.pki.ca.core.vo.IssueCaBaseInfo;
import com.ralvalor.pki.ca.securitymanager.dao.CaCertDao;
import com.ralvalor.pki.ca.securitymanager.dao.CertSnDao;
import com.ralvalor.pki.gmssl.x509.utils.GMSSLCRLUtils;
import com.ralvalor.pki.gmssl.x509.utils.GMSSLExtensionUtils;
import com.ralvalor.pki.gmssl.x509.utils.bean.CRLEntry;

import java.math.BigInteger;
import java.security.cert.X509CRL;
import java.security.cert.X509Certificate;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang3.StringUtils;
import org.bouncycastle.asn1.x509.Extension;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.stereotype.Service;
import org.springframework.util.CollectionUtils;

@Service
public class CRLServiceImpl implements CrlService {

    private Logger logger = LoggerFactory.getLogger(this.getClass());

    @Autowired
    private DeltaRevokeCertDao deltaRevokeCertDao;

    @Autowired
    private CertSnDao certSnDao;

    @Autowired
    private RevokeCertDao revokeCertDao;

    @Autowired
    private CrlDao crlDao;

    @Autowired
    private CrlDataDao crlDataDao;

    @Autowired
    private CaCertDao caCertDao;

    @Autowired
    private ArlDao arlDao;

    @Autowired
    private ArlDataDao arlDataDao;

    @Autowired
    private SubSystemService subSystemService;

    @Autowired
    private TemplateDao templateDao;

    @Autowired
    private CertDao certDao;

    @Autowired
    CrlTemplateService crlTemplateService;

    @Autowired
    UserCaService userCaService;

    /**
     * Response timeout read from ldapsdk.response.overtime and passed unchanged to each LDAP
     * publish call below.
     */
    @Value("${ldapsdk.response.overtime}")
    public int ldapsdkOutTime;

    @Autowired
    CrlTemplateDao crlTemplateDao;


    /**
     * Records a revocation for later delta lists. The signing serial always gets a row, and a
     * non-null encryption serial gets a second row with the same fields, so both go in one
     * saveBatch call. Any failure, including one from the DAO, is rethrown as ServiceException.
     */
    @Override
    public void saveDeltaCrlInfo(String signSn, String encSn, Integer alg, Integer revokeReason,
            Date revokeDate, long crlTempId, String segmentNo) {
        try {
            List<DeltaRevokedCertDO> certList = new ArrayList<DeltaRevokedCertDO>();
            DeltaRevokedCertDO signSnDo = new DeltaRevokedCertDO(signSn, alg, revokeReason, revokeDate, crlTempId, segmentNo);
            certList.add(signSnDo);
            if (null != encSn) {
                DeltaRevokedCertDO encSnDo = new DeltaRevokedCertDO(encSn, alg, revokeReason, revokeDate, crlTempId, segmentNo);
                certList.add(encSnDo);
            }
            deltaRevokeCertDao.saveBatch(certList);
        } catch (Exception e) {
            throw new ServiceException("保存增量CRL信息异常", e);
        }
    }

    /**
     * Single-serial variant: it writes one row through save instead of saveBatch and wraps
     * failures the same way.
     */
    public void saveDeltaCrlInfo(String sn, Integer alg, Integer revokeReason,
            Date revokeDate, long crlTempId, String segmentNo) {
        try {
            DeltaRevokedCertDO signSnDo = new DeltaRevokedCertDO(sn, alg, revokeReason, revokeDate, crlTempId, segmentNo);
            deltaRevokeCertDao.save(signSnDo);
        } catch (Exception e) {
            throw new ServiceException("保存增量CRL信息异常", e);
        }
    }

    /**
     * Appends one CRLEntry (serial, revocation date, reason) per row to the caller's list. A null
     * or empty crlList leaves the list untouched, so callers still get an empty list to put into
     * their segment map.
     */
    private void copyList(List<CrlBeanDo> crlList, List<CRLEntry> crlEntryList) {
        if (!CollectionUtils.isEmpty(crlList)) {
            for (CrlBeanDo crlBeanDo : crlList) {
                CRLEntry crlEntry = new CRLEntry(crlBeanDo.getUserCertificateSerial(), crlBeanDo.getRevocationDate(),
                        crlBeanDo.getReason());
                crlEntryList.add(crlEntry);
            }
        }
    }

    /**
     * saveCrls runs first because the map it returns is the second argument saveCrlDatas needs;
     * the data step can't run without it.
     */
    private void saveCrlData(Map<Integer, X509CRL> x509CRLS, Long caCertId, Long crlTempId) {
        Map<String, Long> map = crlDao.saveCrls(caCertId, crlTempId, x509CRLS);
        crlDataDao.saveCrlDatas(x509CRLS, map);
    }

    public void doIssueCrl(Date thisUpdateDate, Integer alg, boolean isDrl) {
    }

    /**
     * Same two-step save as saveCrlData, for delta lists. It also forwards the crlIdMap that
     * publishDrl captured before generating anything.
     */
    private void saveDrlData(Map<Integer, X509CRL> x509CRLMap, Long caCertId, Map<String, Object> saveDrlData, Long crlTempId) {
        Map<String, Long> map = crlDao.saveDrls(caCertId, x509CRLMap, saveDrlData, crlTempId);
        crlDataDao.saveDrlDatas(x509CRLMap, map);
    }

    public void doIssueArl(Date thisUpdateDate, Integer alg) {
    }

    /**
     * ARL counterpart: a single X509CRL instead of a segment map, saved under the CA id with no
     * template id.
     */
    private void saveArlData(X509CRL x509CRL, Long caCertId) {
        Map<String, Long> map = arlDao.saveArls(caCertId, x509CRL);
        arlDataDao.saveArlDatas(x509CRL, map);
    }


    /**
     * These lookup methods only delegate to CrlDao and wrap any exception in ServiceException. A
     * null from the DAO is returned as is.
     */
    public Date getCrlLastUpdateTime() {
        try {
            return crlDao.getCrlLastUpdateTime();
        } catch (Exception e) {
            throw new ServiceException("获取当前最大CRL最后更新时间异常", e);
        }
    }

    public Date getDrlLastUpdateTime() {
        try {
            return crlDao.getArlLastUpdateTime();
        } catch (Exception e) {
            throw new ServiceException("获取当前最大CRL最后更新时间异常", e);
        }
    }

    @Override
    public Date getCrlLastNextUpdatTimeByCrlTemplateId(Long tempId) {
        try {
            return crlDao.getCrlLastNextUpdatTimeByCrlTemplateId(tempId);
        } catch (Exception e) {
            throw new ServiceException("获取当前模板最大CRL最后更新时间异常", e);
        }
    }

    @Override
    public Date getDrlLastNextUpdatTimeByCrlTemplateId(Long tempId) {
        try {
            return crlDao.getDrlLastNextUpdatTimeByCrlTemplateId(tempId);
        } catch (Exception e) {
            throw new ServiceException("获取当前模板最大CRL最后更新时间异常", e);
        }
    }

    /**
     * Issues the full CRL set for one template. The template and issuing CA are resolved first.
     * Then the segment count is derived from the template's max-certs-per-list setting. Every
     * segment's entries are collected before any signing, and storage comes before distribution,
     * so a failed push still leaves the signed lists saved. A missing template returns before the
     * try block, so then the next-update map is left untouched.
     */
    public void publishCrl(Long crlTempId, Date thisUpdateTime) {
        logger.info("开始为crl模板[{}]发布crl", crlTempId);
        // Stays null until the CRL period is applied. Any exit between the start of the try block
        // and that point makes the finally block store null for this template.
        Date nextUpdateDate = null;
        // Keyed by segment number: 0..maxSegment for the template's own lists, plus shifted
        // numbers for open sub-templates when crlTempId is 0.
        Map<Integer, List<CRLEntry>> crlEntryMap = new HashMap<>();
        Map<Integer, X509CRL> x509CrlMap = new HashMap<>();

        // 判断请求参数合法
        CrlTemplateDO crlTemplateDO = crlTemplateDao.getCrlTemplateById(crlTempId);
        if (crlTemplateDO == null) {
            logger.error("crl模板id未找到对应记录{}", crlTempId);
            return;
        }


        // Admin CA info is read from the shared cache. Its CA id selects the CA certificates later
        // handed to LDAP publication.
        CaInfoVO adminCaInfo = (CaInfoVO) Constants.CA_INFO.get(Constants.ADMIN_CA_ID);

        IssueCaBaseInfo issueCaBaseInfo = null;
        try {
            Long caId = crlTemplateDO.getCaId();
            // On a cache miss the issuing CA is loaded once and stored in the shared static map,
            // so later calls for any list type reuse it. The early return below is inside the try
            // block, so the finally block still records a null next update time.
            if (Constants.CA_INFO.get(caId) == null) {
                // 加载用户CA信息
                Result userCaBaseInfoByCaId = userCaService.getIssueUserCaBaseInfoByCaId(caId);
                if (!userCaBaseInfoByCaId.isSuccess()) {
                    logger.error("加载本地用户CA信息失败{}", userCaBaseInfoByCaId.getError().getDesc());
                    return;
                }
                issueCaBaseInfo = (IssueCaBaseInfo) userCaBaseInfoByCaId.getInfo();
                Constants.CA_INFO.put(caId, issueCaBaseInfo);
            } else {
                issueCaBaseInfo = (IssueCaBaseInfo) Constants.CA_INFO.get(caId);
            }

            List<X509Certificate> caCerts = caCertDao.getCaCertsByCaId(adminCaInfo.getCaId());

            // A second lookup, this time through the service, for the extension view with its
            // CrlConfig. A null Result and an unsuccessful one both throw ServiceException, which
            // the outer catch wraps again.
            Result result = crlTemplateService.getCrlTemplateById(crlTempId);
            if (null == result) {
                logger.error("获取crl模板详情失败");
                throw new ServiceException("获取crl模板详情结果为空");
            }

            if (!result.isSuccess()) {
                logger.error("获取crl模板详情失败,原因为：{}", result.getError().getDesc());
                throw new ServiceException("无效的crl模板id:" + crlTempId);
            }

            CrlTemplateExtensionVO crlTemplateExtensionVO = (CrlTemplateExtensionVO) result.getInfo();


            // A null time is treated as a failed previous run. The current time then becomes
            // thisUpdate and also the cutoff passed to every revocation query below.
            if (thisUpdateTime == null) {
                logger.warn("crl模板[{}]上一次发布crl失败,重新纠正时间", crlTempId);
                thisUpdateTime = new Date();
            }
            // nextUpdate is thisUpdate advanced by the template's CRL period through
            // IssueTimeUtil. The same value is used for every segment and is recorded in the
            // finally block.
            nextUpdateDate = IssueTimeUtil.getNextUpdateDate(thisUpdateTime, crlTemplateExtensionVO.getCrlConfig().getCrlPeriod());
            Long fragmentationSize = crlTemplateExtensionVO.getCrlConfig().getCrlMaxCertNumber();
            Long maxSegment;
            // Template 0 sizes segments from its highest serial. With maxSn 0x10000500 and 1000
            // certs per list, 0x500 = 1280 and 1280 / 1000 = 1, so segments 0 and 1 are issued.
            // Long division truncates toward zero, so the loop is skipped only when maxSn is at
            // least one list size below 0x10000000.
            if(0l == crlTempId){
                //通用模板分片数根据证书编号计算
                Long maxSn = certDao.getMaxSnByTemplateId(crlTempId);
                maxSegment = (maxSn - 0x10000000l)/fragmentationSize;
            }else {
                //非通用模板分片数根据证书数量计算
                Integer certCountByCache = crlTemplateService.getCertCountByCache(crlTempId);
                maxSegment = certCountByCache/fragmentationSize;
            }
            // The bound is inclusive, so a count of 0 still produces segment 0 and one list is
            // issued even with no certificates.
            for (int i = 0; i <= maxSegment; i++) {
                // Revocations up to thisUpdateTime for this template, segment and issuing CA
                // record id.
                List<CrlBeanDo> crlList = revokeCertDao.queryCrlCertList(thisUpdateTime, crlTempId, i,
                        issueCaBaseInfo.getId());
                List<CRLEntry> crlEntryList = new ArrayList<CRLEntry>();
                copyList(crlList, crlEntryList);
                crlEntryMap.put(i, crlEntryList);

                //查询相同策略的下属模板信息
                if (0l == crlTempId) {
                    // This query repeats for every i with the same filter (template 0, the CA's
                    // key algorithm, CRL open). Only the shifted segment number depends on i. All
                    // matches are read as a single page of up to Integer.MAX_VALUE rows.
                    TemplateDO query = new TemplateDO();
                    query.setCrlTempId(crlTempId);
                    query.setKeyAlg(issueCaBaseInfo.getPublicKeyAlg());
                    query.setOpenCrl(true);
                    PageInfo pageInfo = templateDao.queryTemplates(query, 1, Integer.MAX_VALUE);
                    List<TemplateListDTO> templateList = (List<TemplateListDTO>) pageInfo.getDatas();
                    if(!CollectionUtils.isEmpty(templateList)){
                        Integer templateSegmentNo = null;
                        for(TemplateListDTO item: templateList){
                            //下属模板的分片号按模板id平移
                            templateSegmentNo = item.getId().intValue()*CrlConstants.TRANSLATION_17.intValue()+i;
                            // These queries pass caId, while the base-segment queries pass the CA
                            // record id from issueCaBaseInfo.
                            List<CrlBeanDo> openCrlList = revokeCertDao.queryCrlCertList(thisUpdateTime, crlTempId, templateSegmentNo, caId);
                            List<CRLEntry> openCrlEntryList = new ArrayList<CRLEntry>();
                            copyList(openCrlList, openCrlEntryList);
                            crlEntryMap.put(templateSegmentNo,openCrlEntryList);
                        }
                    }
                }
            }

            // The map can only be empty here when the loop ran zero times, because every iteration
            // puts at least key i.
            if (CollectionUtils.isEmpty(crlEntryMap)) {
                return;
            }
            List<CrlExtensionVO> crlExtensionList = crlTemplateExtensionVO.getCrlExtension();
            for (Integer segmentNo : crlEntryMap.keySet()) {
                // A CRL number is fetched anew for each segment. It goes into the extensions,
                // while the serial argument of the CRL generators stays null for full and delta
                // lists.
                BigInteger crlSn = certSnDao.getCrlMaxSn(new Date());
                // CRL and delta distribution URLs are built per segment and fed to
                // changeExtensionFormat. Here it gets a base number of 0 and a final flag of
                // false, where publishDrl passes the stored base number and true.
                String crlUrl = crlTemplateService.getCrl(adminCaInfo, issueCaBaseInfo.getSubject(), crlTempId, segmentNo,
                        5, crlTemplateExtensionVO.getCrlConfig().getQueryType());
                String drlUrl = crlTemplateService.getDrl(adminCaInfo, issueCaBaseInfo.getSubject(), crlTempId, segmentNo,
                        5, crlTemplateExtensionVO.getCrlConfig().getQueryType());
                //全部扩展项转换
                List<Extension> extensions = CrlExtensionUtil.
                        changeExtensionFormat(crlExtensionList, crlSn.intValue(), 0, crlUrl, drlUrl,caId, false, false);


                List<CRLEntry> crlEntryList = crlEntryMap.get(segmentNo);
                X509CRL x509CRL;
                // CRYPT_DEVICE_TYPE selects the signer. The BC path signs with the private key
                // held in issueCaBaseInfo. Any other value goes through generateCRLByYunhsm with
                // the key index and password. Both use the CA certificate, its signature algorithm
                // name and the shared thisUpdate and nextUpdate.
                if (Constants.CRYPT_DEVICE_TYPE.equals(Constants.CRYPT_DEVICE_BC)) {
                    x509CRL = GMSSLCRLUtils.generateCRLByBC(issueCaBaseInfo.getCert(),
                            issueCaBaseInfo.getPrivateKey(),
                            SignAlgTypeEnum.getAlgName(issueCaBaseInfo.getSignAlg()),
                            null,
                            thisUpdateTime,
                            nextUpdateDate,
                            extensions,
                            crlEntryList,
                            SignAlgFormatEnum.isBlankSpaceFormat(Constants.SIGN_ALG_FORMAT_FLAG)
                    );
                } else {
                    x509CRL = GMSSLCRLUtils.generateCRLByYunhsm(issueCaBaseInfo.getCert(),
                            issueCaBaseInfo.getKeyIndex(),
                            issueCaBaseInfo.getKeyPwd(),
                            SignAlgTypeEnum.getAlgName(issueCaBaseInfo.getSignAlg()),
                            null,
                            thisUpdateTime,
                            nextUpdateDate,
                            extensions,
                            crlEntryList,
                            SignAlgFormatEnum.isBlankSpaceFormat(Constants.SIGN_ALG_FORMAT_FLAG)
                    );
                }
                // All segments are signed before storage, so one failed signature aborts the whole
                // run and nothing is saved.
                x509CrlMap.put(segmentNo, x509CRL);
            }
            logger.debug("CRL模板[{}]发布crl时的签发CA信息issueCaBaseInfo:{} ",crlTempId, issueCaBaseInfo.toString());
            if (!CollectionUtils.isEmpty(x509CrlMap)) {
                //crl数据入库
                saveCrlData(x509CrlMap, issueCaBaseInfo.getId(), crlTempId);
                // Delta rows are cleared only when the template has a positive DRL period, and
                // only after saveCrlData has returned. deleteBatch gets the segment map of the
                // lists just issued.
                if(crlTemplateExtensionVO.getCrlConfig().getDrlPeriod()!= null && crlTemplateExtensionVO.getCrlConfig().getDrlPeriod()>0){
                    //crl发布后删除本地增量记录
                    deltaRevokeCertDao.deleteBatch(x509CrlMap);
                }
                //crl数据分发
                CrlPublishUtil crlPublishUtil = new CrlPublishUtil();
                if (CrlPublishEnum.isHttpCRL(crlTemplateExtensionVO.getCrlConfig().getQueryType())) {
                    crlPublishUtil.httpPublishCrl(adminCaInfo, x509CrlMap, false, crlTempId);
                } else if (CrlPublishEnum.isLDAPCRL(crlTemplateExtensionVO.getCrlConfig().getQueryType())) {
                    List<X509Certificate> ldapSignCerts = subSystemService.getAllLdapServerCerts();
                    crlPublishUtil.ldapPublishCrl(adminCaInfo, x509CrlMap, ldapSignCerts, caCerts, ldapsdkOutTime, crlTempId);
                }
            }
        } catch (Exception e) {
            // Every failure, including the ServiceExceptions thrown above, is logged and
            // rewrapped, so callers see one exception type. The finally block then stores
            // nextUpdateDate under "crl" plus the template id, for example "crl5".
            logger.error(e.getMessage(), e);
            throw new ServiceException("签发crl失败", e);
        } finally {
            //无论成功或失败都需要更新下一次的更新时间
            CrlConstants.CRL_THREAD_NEXT_UPDATE_TIME.put("crl" + crlTempId, nextUpdateDate);
        }
    }

    /**
     * Issues delta lists in the same steps as publishCrl, with these differences. Entries come
     * from the delta table, and nextUpdate uses the DRL period. Each list carries the stored base
     * serial for its segment, and no rows are deleted afterwards.
     */
    public void publishDrl(Long crlTempId, Date thisUpdateTime) {
        logger.info("开始为crl模板[{}]发布drl", crlTempId);
        Date nextUpdateDate = null;
        Map<Integer, List<CRLEntry>> crlEntryMap = new HashMap<>();
        Map<Integer, X509CRL> x509CrlMap = new HashMap<>();

        // 判断请求参数合法
        CrlTemplateDO crlTemplateDO = crlTemplateDao.getCrlTemplateById(crlTempId);
        if (crlTemplateDO == null) {
            logger.error("crl模板id未找到对应记录{}", crlTempId);
            return;
        }

        CaInfoVO adminCaInfo = (CaInfoVO) Constants.CA_INFO.get(Constants.ADMIN_CA_ID);

        IssueCaBaseInfo issueCaBaseInfo = null;
        try {
            Long caId = crlTemplateDO.getCaId();
            if (Constants.CA_INFO.get(caId) == null) {
                // 加载用户CA信息
                Result userCaBaseInfoByCaId = userCaService.getIssueUserCaBaseInfoByCaId(caId);
                if (!userCaBaseInfoByCaId.isSuccess()) {
                    logger.error("加载本地用户CA信息失败{}", userCaBaseInfoByCaId.getError().getDesc());
                    return;
                }
                issueCaBaseInfo = (IssueCaBaseInfo) userCaBaseInfoByCaId.getInfo();
                Constants.CA_INFO.put(caId, issueCaBaseInfo);
            } else {
                issueCaBaseInfo = (IssueCaBaseInfo) Constants.CA_INFO.get(caId);
            }

            //查找本次增量编号、上一个增量编号
            Map<String, Object> crlIdMap = crlDao.getLastCrlId(crlTempId);
            List<X509Certificate> caCerts = caCertDao.getCaCertsByCaId(adminCaInfo.getCaId());


            Result result = crlTemplateService.getCrlTemplateById(crlTempId);
            if (null == result) {
                logger.error("获取crl模板详情失败");
                throw new ServiceException("获取crl模板详情结果为空");
            }

            if (!result.isSuccess()) {
                logger.error("获取crl模板详情失败,原因为：{}", result.getError().getDesc());
                throw new ServiceException("无效的crl模板id:" + crlTempId);
            }

            CrlTemplateExtensionVO crlTemplateExtensionVO = (CrlTemplateExtensionVO) result.getInfo();


            if (thisUpdateTime == null) {
                logger.warn("crl模板[{}]上一次发布drl失败,重新纠正时间", crlTempId);
                thisUpdateTime = new Date();
            }
            // The DRL period, not the CRL period, sets nextUpdate here. That value is what the
            // finally block records.
            nextUpdateDate = IssueTimeUtil.getNextUpdateDate(thisUpdateTime, crlTemplateExtensionVO.getCrlConfig().getDrlPeriod());

            Long fragmentationSize = crlTemplateExtensionVO.getCrlConfig().getCrlMaxCertNumber();
            Long maxSegment;
            if(0l == crlTempId){
                //通用模板分片数根据证书编号计算
                Long maxSn = certDao.getMaxSnByTemplateId(crlTempId);
                maxSegment = (maxSn - 0x10000000l)/fragmentationSize;
            }else {
                //非通用模板分片数根据证书数量计算
                Integer certCountByCache = crlTemplateService.getCertCountByCache(crlTempId);
                maxSegment = certCountByCache/fragmentationSize;
            }
            for (int i = 0; i <= maxSegment; i++) {
                // Rows come from the delta table written by saveDeltaCrlInfo, up to
                // thisUpdateTime.
                List<CrlBeanDo> crlList = deltaRevokeCertDao.queryDrlCertList(thisUpdateTime, crlTempId, i,
                        issueCaBaseInfo.getId());
                List<CRLEntry> crlEntryList = new ArrayList<CRLEntry>();
                copyList(crlList, crlEntryList);
                crlEntryMap.put(i, crlEntryList);
                //查询相同策略的下属模板信息
                if (0l == crlTempId) {
                    // Unlike publishCrl, this query sets no key algorithm, so open sub-templates
                    // of template 0 match whatever their algorithm.
                    TemplateDO query = new TemplateDO();
                    query.setCrlTempId(crlTempId);
                    query.setOpenCrl(true);
                    PageInfo pageInfo = templateDao.queryTemplates(query, 1, Integer.MAX_VALUE);
                    List<TemplateListDTO> templateList = (List<TemplateListDTO>) pageInfo.getDatas();
                    if(!CollectionUtils.isEmpty(templateList)){
                        Integer templateSegmentNo = null;
                        for(TemplateListDTO item: templateList){
                            //下属模板的分片号按模板id平移
                            templateSegmentNo = item.getId().intValue()*CrlConstants.TRANSLATION_17.intValue()+i;
                            List<CrlBeanDo> openCrlList = deltaRevokeCertDao.queryDrlCertList(thisUpdateTime, crlTempId, templateSegmentNo, caId);
                            List<CRLEntry> openCrlEntryList = new ArrayList<CRLEntry>();
                            copyList(openCrlList, openCrlEntryList);
                            crlEntryMap.put(templateSegmentNo, openCrlEntryList);
                        }
                    }
                }
            }

            // Empty only when the segment loop ran zero times.
            if (CollectionUtils.isEmpty(crlEntryMap)) {
                logger.debug("模板[{}]没有需生成drl的信息", crlTempId);
                return;
            }
            List<CrlExtensionVO> crlExtensionList = crlTemplateExtensionVO.getCrlExtension();
            for (Integer segmentNo : crlEntryMap.keySet()) {
                BigInteger crlSn = certSnDao.getCrlMaxSn(new Date());
                String crlUrl = crlTemplateService.getCrl(adminCaInfo, issueCaBaseInfo.getSubject(), crlTempId, segmentNo,
                        5, crlTemplateExtensionVO.getCrlConfig().getQueryType());
                String drlUrl = crlTemplateService.getDrl(adminCaInfo, issueCaBaseInfo.getSubject(), crlTempId, segmentNo,
                        5, crlTemplateExtensionVO.getCrlConfig().getQueryType());

                //从数据库查询baseCrlSn
                String baseSn = crlDao.getLastCrlSn(crlTempId == 0l?"":crlTempId+"crl"+segmentNo+".crl");
                logger.debug("获取到最新baseSn：{}",baseSn);

                // The stored serial is hex, so "1A" parses to 26. A blank value leaves 0. A hex
                // value above 7FFFFFFF throws NumberFormatException, which the outer catch turns
                // into a ServiceException. The parsed number and a final true flag are what set
                // this changeExtensionFormat call apart from publishCrl's.
                Integer baseSnInt = 0;
                if(!StringUtils.isBlank(baseSn)){
                    baseSnInt = Integer.parseInt(baseSn, 16);
                }

                //全部扩展项转换
                List<Extension> extensions = CrlExtensionUtil.
                        changeExtensionFormat(crlExtensionList, crlSn.intValue(), baseSnInt, crlUrl, drlUrl,caId, false, true);

                List<CRLEntry> crlEntryList = crlEntryMap.get(segmentNo);
                X509CRL x509CRL;
                if (Constants.CRYPT_DEVICE_TYPE.equals(Constants.CRYPT_DEVICE_BC)) {
                    x509CRL = GMSSLCRLUtils.generateCRLByBC(issueCaBaseInfo.getCert(),
                            issueCaBaseInfo.getPrivateKey(),
                            SignAlgTypeEnum.getAlgName(issueCaBaseInfo.getSignAlg()),
                            null,
                            thisUpdateTime,
                            nextUpdateDate,
                            extensions,
                            crlEntryList,
                            SignAlgFormatEnum.isBlankSpaceFormat(Constants.SIGN_ALG_FORMAT_FLAG)
                    );
                } else {
                    x509CRL = GMSSLCRLUtils.generateCRLByYunhsm(issueCaBaseInfo.getCert(),
                            issueCaBaseInfo.getKeyIndex(),
                            issueCaBaseInfo.getKeyPwd(),
                            SignAlgTypeEnum.getAlgName(issueCaBaseInfo.getSignAlg()),
                            null,
                            thisUpdateTime,
                            nextUpdateDate,
                            extensions,
                            crlEntryList,
                            SignAlgFormatEnum.isBlankSpaceFormat(Constants.SIGN_ALG_FORMAT_FLAG)
                    );
                }
                x509CrlMap.put(segmentNo, x509CRL);
            }
            logger.debug("CRL模板[{}]发布drl时的签发CA信息issueCaBaseInfo:{} ",crlTempId, issueCaBaseInfo.toString());
            // No delta rows are deleted after saving here. httpPublishCrl gets true where
            // publishCrl passes false.
            if (!CollectionUtils.isEmpty(x509CrlMap)) {
                //drl数据入库
                saveDrlData(x509CrlMap, issueCaBaseInfo.getId(), crlIdMap, crlTempId);

                //drl数据分发
                CrlPublishUtil crlPublishUtil = new CrlPublishUtil();
                if (CrlPublishEnum.isHttpCRL(crlTemplateExtensionVO.getCrlConfig().getQueryType())) {
                    crlPublishUtil.httpPublishCrl(adminCaInfo, x509CrlMap, true, crlTempId);
                } else if (CrlPublishEnum.isLDAPCRL(crlTemplateExtensionVO.getCrlConfig().getQueryType())) {
                    List<X509Certificate> ldapSignCerts = subSystemService.getAllLdapServerCerts();
                    crlPublishUtil.ldapPublishCrl(adminCaInfo, x509CrlMap, ldapSignCerts, caCerts, ldapsdkOutTime, crlTempId);
                }
            }
        } catch (Exception e) {
            // Failures are logged and rewrapped as in publishCrl. The finally block stores under
            // "drl" plus the template id, separate from the "crl" entry of the same template.
            logger.error(e.getMessage(), e);
            throw new ServiceException("签发drl失败", e);
        } finally {
            //无论成功或失败都需要更新下一次的更新时间
            CrlConstants.CRL_THREAD_NEXT_UPDATE_TIME.put("drl" + crlTempId, nextUpdateDate);
        }
    }

    /**
     * Issues one unsegmented ARL per template. It is signed with an explicit CRL serial and
     * carries only the authority-list extension, and only when a URL exists. The template lookup,
     * CA loading and CA certificate lookup happen before the try block. Failures there propagate
     * unwrapped, and returns or failures there skip the finally block.
     */
    public void publishArl(Long crlTempId, Date thisUpdateTime) {
        logger.info("开始为crl模板[{}]发布arl", crlTempId);
        Date nextUpdateDate = null;

        // 判断请求参数合法
        CrlTemplateDO crlTemplateDO = crlTemplateDao.getCrlTemplateById(crlTempId);
        if (crlTemplateDO == null) {
            logger.error("crl模板id未找到对应记录{}", crlTempId);
            return;
        }


        CaInfoVO adminCaInfo = (CaInfoVO) Constants.CA_INFO.get(Constants.ADMIN_CA_ID);
        IssueCaBaseInfo issueCaBaseInfo = null;
        Long caId = crlTemplateDO.getCaId();
        if (Constants.CA_INFO.get(caId) == null) {
            // 加载用户CA信息
            Result userCaBaseInfoByCaId = userCaService.getIssueUserCaBaseInfoByCaId(caId);
            if (!userCaBaseInfoByCaId.isSuccess()) {
                logger.error("加载本地用户CA信息失败{}", userCaBaseInfoByCaId.getError().getDesc());
                return;
            }
            issueCaBaseInfo = (IssueCaBaseInfo) userCaBaseInfoByCaId.getInfo();
            Constants.CA_INFO.put(caId, issueCaBaseInfo);
        } else {
            issueCaBaseInfo = (IssueCaBaseInfo) Constants.CA_INFO.get(caId);
        }
        List<X509Certificate> caCerts = caCertDao.getCaCertsByCaId(adminCaInfo.getCaId());

        List<Extension> extensions = new ArrayList<>();
        try {
            Result result = crlTemplateService.getCrlTemplateById(crlTempId);
            if (null == result) {
                logger.error("获取crl模板详情失败");
                throw new ServiceException("获取crl模板详情结果为空");
            }

            if (!result.isSuccess()) {
                logger.error("获取crl模板详情失败,原因为：{}", result.getError().getDesc());
                throw new ServiceException("无效的crl模板id:" + crlTempId);
            }

            CrlTemplateExtensionVO crlTemplateExtensionVO = (CrlTemplateExtensionVO) result.getInfo();
            // As for CRL and DRL, a null thisUpdateTime is replaced with the current time here.
            if (thisUpdateTime == null) {
                logger.warn("crl模板[{}]上一次发布arl失败,重新纠正时间", crlTempId);
                thisUpdateTime = new Date();
            }
            nextUpdateDate = IssueTimeUtil.getNextUpdateDate(thisUpdateTime, crlTemplateExtensionVO.getCrlConfig().getCrlPeriod());

            //ARL扩展项路径
            String arlUrl = crlTemplateService.getCrl(adminCaInfo, issueCaBaseInfo.getSubject(), crlTempId,
                    0, 2,
                    crlTemplateExtensionVO.getCrlConfig().getQueryType() == null ? 0 : crlTemplateExtensionVO.getCrlConfig().getQueryType());
            // A null query type becomes 0 only for building the URL; the publish checks below see
            // the raw value. With a blank URL the list is signed with no extensions at all.
            if (StringUtils.isNotBlank(arlUrl)) {
                Extension extension = GMSSLExtensionUtils.genARLExtension(arlUrl);
                extensions.add(extension);
            }
            // Entries come from getSnsForArl with the CA record id, thisUpdateTime and template
            // id. No segments or sub-templates are involved.
            List<CrlBeanDo> crlList = revokeCertDao.getSnsForArl(issueCaBaseInfo.getId(), thisUpdateTime, crlTempId);
            List<CRLEntry> crlEntryList = new ArrayList<CRLEntry>();
            copyList(crlList, crlEntryList);

            // Here the fetched number is passed directly as the CRL serial argument instead of
            // going into extensions.
            BigInteger crlSn = certSnDao.getCrlMaxSn(new Date());
            X509CRL x509CRL;
            if (Constants.CRYPT_DEVICE_TYPE.equals(Constants.CRYPT_DEVICE_BC)) {
                x509CRL = GMSSLCRLUtils.generateCRLByBC(issueCaBaseInfo.getCert(),
                        issueCaBaseInfo.getPrivateKey(),
                        SignAlgTypeEnum.getAlgName(issueCaBaseInfo.getSignAlg()),
                        crlSn,
                        thisUpdateTime,
                        nextUpdateDate,
                        extensions,
                        crlEntryList,
                        SignAlgFormatEnum.isBlankSpaceFormat(Constants.SIGN_ALG_FORMAT_FLAG)
                );
            } else {
                x509CRL = GMSSLCRLUtils.generateCRLByYunhsm(issueCaBaseInfo.getCert(),
                        issueCaBaseInfo.getKeyIndex(),
                        issueCaBaseInfo.getKeyPwd(),
                        SignAlgTypeEnum.getAlgName(issueCaBaseInfo.getSignAlg()),
                        crlSn,
                        thisUpdateTime,
                        nextUpdateDate,
                        extensions,
                        crlEntryList,
                        SignAlgFormatEnum.isBlankSpaceFormat(Constants.SIGN_ALG_FORMAT_FLAG)
                );
            }
            //arl数据入库
            saveArlData(x509CRL, issueCaBaseInfo.getId());


            //arl数据分发
            ArlPublishUtil arlPublishUtil = new ArlPublishUtil();
            // Two independent checks, so a query type that matches both HTTP and LDAP publishes
            // over both. The CRL and DRL paths use else-if instead.
            if (CrlPublishEnum.isHttpCRL(crlTemplateExtensionVO.getCrlConfig().getQueryType())) {
                arlPublishUtil.httpPublishCrl(adminCaInfo, x509CRL, crlTempId);
            }
            if (CrlPublishEnum.isLDAPCRL(crlTemplateExtensionVO.getCrlConfig().getQueryType())) {
                List<X509Certificate> ldapSignCerts = subSystemService.getAllLdapServerCerts();
                arlPublishUtil.ldapPublishArl(adminCaInfo, x509CRL, ldapSignCerts, caCerts, ldapsdkOutTime, crlTempId);
            }
        } catch (Exception e) {
            logger.error(e.getMessage(), e);
            throw new ServiceException("签发arl失败", e);
        } finally {//无论成功或失败都需要更新下一次的更新时间
            // Stored under "arl" plus the template id. It stays null if the failure came before
            // the CRL period was applied.
            CrlConstants.CRL_THREAD_NEXT_UPDATE_TIME.put("arl" + crlTempId, nextUpdateDate);
        }
    }
}
