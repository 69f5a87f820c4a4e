/*
 * Issues revocation lists for the CA chosen by an algorithm key: fragmented full CRLs, delta CRLs
 * and one authority revocation list. It also records delta revocations as they happen. doIssueCrl
 * pages revoked serials from the revocation, delta and frozen-certificate stores, groups them by
 * template and serial-range fragment, and signs one CRL per group with the configured signer. It
 * then writes table rows before binary data and publishes over HTTP and/or LDAP. A delta CRL for a
 * group needs that group's last full CRL id from crlDao, so a full issue has to come first.
 * doIssueArl follows the same sign, save and publish path with a single unfragmented list.
 */
package com.ralvalor.pki.ca.certcrl.service.impl;

import com.ralvalor.pki.ca.certcrl.service.util.ArlPublishUtil;
import com.ralvalor.pki.ca.certcrl.service.util.CrlPublishUtil;
import com.ralvalor.pki.ca.certmanager.dao.ArlDao;
import com.ralvalor.pki.ca.certmanager.dao.ArlDataDao;
import com.ralvalor.pki.ca.certmanager.dao.CertDao;
import com.ralvalor.pki.ca.certmanager.dao.CrlDao;
import com.ralvalor.pki.ca.certmanager.dao.CrlDataDao;
import com.ralvalor.pki.ca.certmanager.dao.DeltaRevokeCertDao;
import com.ralvalor.pki.ca.certmanager.dao.RevokeCertDao;
import com.ralvalor.pki.ca.certmanager.dao.TemplateDao;
import com.ralvalor.pki.ca.certmanager.dao.TemplateUserCertDao;
import com.ralvalor.pki.ca.certmanager.dao.models.CrlBeanDo;
import com.ralvalor.pki.ca.certmanager.dao.models.DeltaRevokedCertDO;
import com.ralvalor.pki.ca.certmanager.dao.models.TemplateUserCertDO;
import com.ralvalor.pki.ca.certmanager.service.subsystem.SubSystemService;
import com.ralvalor.pki.ca.certmanager.service.util.ExtensionUtil;
import com.ralvalor.pki.ca.core.Constants;
import com.ralvalor.pki.ca.core.CrlConstants;
import com.ralvalor.pki.ca.core.configBasic.bean.CrlConfigBean;
import com.ralvalor.pki.ca.core.enums.CrlPublishEnum;
import com.ralvalor.pki.ca.core.enums.SignAlgFormatEnum;
import com.ralvalor.pki.ca.core.exception.ServiceException;
import com.ralvalor.pki.ca.core.util.CrlUtil;
import com.ralvalor.pki.ca.core.util.time.IssueTimeUtil;
import com.ralvalor.pki.ca.securitymanager.dao.CaCertDao;
import com.ralvalor.pki.ca.securitymanager.dao.CertSnDao;
import com.ralvalor.pki.ca.securitymanager.service.vo.CaInfoVO;
import com.ralvalor.pki.ca.securitymanager.service.vo.SignAlgTypeEnum;
import com.ralvalor.pki.gmssl.crypto.init.GMSSLPkiCryptoInit;
import com.ralvalor.pki.gmssl.crypto.sdf.SdfPrivateKey;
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

/**
 * Holds no mutable state of its own beyond injected beans; CA details come from the shared static
 * Constants.CA_INFO map keyed by algorithm.
 */
@Service
public class CRLServiceImpl implements CrlService {
    private Logger logger = LoggerFactory.getLogger(this.getClass());

    /**
     * deltaRevokeCertDao stores revocations waiting for the next delta CRL; those rows are removed
     * after a full CRL is saved when delta issuing is enabled.
     */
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
    private TemplateUserCertDao templateUserCertDao;
    @Autowired
    private TemplateDao templateDao;
    @Autowired
    private CertDao certDao;

    /**
     * ldap操作超时时间
     */
    @Value("${ldapsdk.response.overtime}")
    public int ldapsdkOutTime;


    /**
     * Writes the signing serial and, only when encSn is non-null, the encryption serial in one
     * batch, both with the same algorithm, reason and date; any failure is rethrown as a
     * ServiceException.
     */
    @Override
    public void saveDeltaCrlInfo(String signSn, String encSn, Integer alg, Integer revokeReason, Date revokeDate) {
        try {
            List<DeltaRevokedCertDO> certList = new ArrayList<DeltaRevokedCertDO>();
            DeltaRevokedCertDO signSnDo = new DeltaRevokedCertDO(signSn, alg, revokeReason, revokeDate);
            certList.add(signSnDo);
            if (null != encSn) {
                DeltaRevokedCertDO encSnDo = new DeltaRevokedCertDO(encSn, alg, revokeReason, revokeDate);
                certList.add(encSnDo);
            }
            deltaRevokeCertDao.saveBatch(certList);
        } catch (Exception e) {
            throw new ServiceException("保存增量CRL信息异常", e);
        }
    }

    /**
     * Single-serial form of the method above, saved with one insert.
     */
    @Override
    public void saveDeltaCrlInfo(String sn, Integer alg, Integer revokeReason, Date revokeDate) {
        try {
            DeltaRevokedCertDO signSnDo = new DeltaRevokedCertDO(sn, alg, revokeReason, revokeDate);
            deltaRevokeCertDao.save(signSnDo);
        } catch (Exception e) {
            throw new ServiceException("保存增量CRL信息异常", e);
        }
    }

    /**
     * CrlBeanDo转CRLEntry
     */
    private void copyList(List<CrlBeanDo> crlList, List<CRLEntry> crlEntryList) {
        // Appends to the caller's list in input order, copying serial, revocation date and reason
        // from each row.
        for (CrlBeanDo crlBeanDo : crlList) {
            CRLEntry crlEntry = new CRLEntry(crlBeanDo.getUserCertificateSerial(), crlBeanDo.getRevocationDate(), crlBeanDo.getReason());
            crlEntryList.add(crlEntry);
        }
    }

    /**
     * Rows are written first because the id map returned by saveCrls is what saveCrlDatas uses to
     * attach each CRL's binary data.
     */
    private void saveCrlData(Map<Integer, X509CRL> x509CRLS, Long caCertId) {
        //保存crl表信息
        Map<String, Long> map = crlDao.saveCrls(caCertId, x509CRLS);
        //保存二进制信息
        crlDataDao.saveCrlDatas(x509CRLS, map);
    }

    /**
     * Requires an entry for alg in Constants.CA_INFO. thisUpdateDate is both the cutoff passed to
     * every revocation query and the thisUpdate of each signed CRL; nextUpdate adds the delta
     * cycle or the full release cycle to it.
     */
    @Override
    public void doIssueCrl(Date thisUpdateDate, Integer alg, boolean isDrl) {

        // Used only in log messages.
        String name = isDrl ? "drl" : "crl";

        logger.info("====================开始签发" + name + "====================");

        //获取当前的CA信息
        CaInfoVO caInfoVO = (CaInfoVO) Constants.CA_INFO.get(alg);

        //获取CA证书
        List<X509Certificate> caCerts = caCertDao.getCaCertsByCaId(caInfoVO.getCaId());

        // The largest issued certificate id sets how many serial-range fragments exist; deltas is
        // used below as the highest fragment index, inclusive.
        Long maxSn = certSnDao.getMaxId();

        // Number of certificates per fragment, reused for each serial when it is grouped.
        int fragmentationSize = caInfoVO.getCrlConfig().getCertCounts();

        //计算分片数量

        int deltas = CrlUtil.computeSnFragmentantation(BigInteger.valueOf(maxSn), fragmentationSize);
        //计算下次更新时间
        Date newUpdateDate = IssueTimeUtil.getNextUpdateDate(thisUpdateDate, isDrl ?
                caInfoVO.getCrlConfig().getDeltaCrlCycle() : caInfoVO.getCrlConfig().getReleaseCycle());

        //签发的结果集
        Map<Integer, X509CRL> x509CrlMap = new HashMap<Integer, X509CRL>();
        //根据分片编号存CRLEntry
        Map<Integer, List<CRLEntry>> crlMap = new HashMap<Integer, List<CRLEntry>>();
        //各分片最后一张全量crl的ID
        Map<String, Object> crlIdMap = crlDao.getLastCrlId();
        // Map key of the entry being grouped; it is rebuilt for every entry.
        Integer flag = null;
        try {
            // Row offset for paged reads, advanced by DB_READ_COUNTS after each non-empty page.
            int n = 0;
            List<CrlBeanDo> crlList;
            //冻结证书标志，在生成crl时，需要把处于冻结状态的证书追加到crl中，此参数只在进行全量的crl时生效
            boolean freezonFlag = true;
            //循环从证书表和增量表中获取吊销证书信息
            while (true) {
                // Delta issuing reads the delta table; full issuing reads the revocation table.
                if (isDrl) {
                    //获取需要在增量中签发的吊销证书的信息
                    crlList = deltaRevokeCertDao.getSnsForDrl(alg, thisUpdateDate, n, CrlConstants.DB_READ_COUNTS);
                } else {
                    //获取需要在全量中签发的吊销证书的信息
                    crlList = revokeCertDao.getSnsForCrl(alg, thisUpdateDate, n, CrlConstants.DB_READ_COUNTS);

                    //首次读取时将冻结的证书也放到crl中
                    if (freezonFlag) {
                        // Frozen certificates are added with the first page only, so they appear
                        // once per full CRL; the flag is cleared after the first read.
                        List<CrlBeanDo> freezonBean = certDao.getSnsForCrl(alg, thisUpdateDate);
                        //所有冻结证书的信息
                        if (null != freezonBean && 0 != freezonBean.size()) {
                            crlList.addAll(freezonBean);
                        }
                        freezonFlag = false;
                    }
                }
                // Reading stops at the first null or empty page, so a page shorter than
                // DB_READ_COUNTS still triggers one more query.
                if (null == crlList || 0 == crlList.size()) {
                    break;
                }
                //存储CRLEntry信息（吊销证书）
                List<CRLEntry> crlEntryList = new ArrayList<CRLEntry>();
                //将crlList中的属性赋值到crlEntryList中
                copyList(crlList, crlEntryList);

                n = n + CrlConstants.DB_READ_COUNTS;

                //根据证书序列号分组
                for (int i = 0; i < crlEntryList.size(); i++) {
                    // The serial is parsed as hexadecimal, and its fragment number comes from the
                    // same helper and certCounts that produced the fragment count.
                    CRLEntry crlEntry = crlEntryList.get(i);
                    //获取证书序列号
                    String sn = crlEntry.getUserCertificateSerial();
                    //计算存入模板分片之前的分片编号
                    Integer fragment = CrlUtil.computeSnFragmentantation(new BigInteger(sn, 16),
                            caInfoVO.getCrlConfig().getCertCounts());
                    //计算当前存入分片的分片编号
                    TemplateUserCertDO templateUserCertDO = templateUserCertDao.queryBySn(sn);
                    // Certificates under a template with its own CRL switched on use that template
                    // id, and all others use COMMON_CRL_TEMPLATE_ID. For template 4 and fragment
                    // 2, the key is 4 * TRANSLATION_17 + 2. Template and fragment stay separable
                    // only while fragment numbers are below TRANSLATION_17.
                    if (null != templateUserCertDO && templateUserCertDO.isOpenCrl()) {
                        //如果是单独模板，获取分片编号
                        flag = templateUserCertDO.getTemplateId().intValue()
                                * CrlConstants.TRANSLATION_17.intValue() + fragment.intValue();
                    } else {
                        //如果是默认分片编号
                        flag = CrlConstants.COMMON_CRL_TEMPLATE_ID.intValue()
                                * CrlConstants.TRANSLATION_17.intValue() + fragment.intValue();
                    }
                    // Get-or-create: entries with the same key share one list, and re-putting an
                    // existing list changes nothing.
                    List<CRLEntry> issueCrlEntry = crlMap.get(flag);
                    if (null == issueCrlEntry) {
                        issueCrlEntry = new ArrayList<CRLEntry>();
                    }
                    issueCrlEntry.add(crlEntry);
                    //分片存入map
                    crlMap.put(flag, issueCrlEntry);
                }
            }
            //获取开启crl的独立分片集合
            List<Long> templateIdList = templateDao.getOpenCrlTemplateId();
            logger.debug("deltas:" + deltas);
            //分片数量
            for (int i = 0; i <= deltas; i++) {
                // Every fragment from 0 to deltas gets a key for the default template and for each
                // open-CRL template, even with no revoked entries, so an empty CRL is still
                // signed. For example, deltas 2 and one open template give at least six keys. Keys
                // created by grouping above deltas are kept as well.
                int crlKey = CrlConstants.COMMON_CRL_TEMPLATE_ID.intValue() * CrlConstants.TRANSLATION_17.intValue() + i;
                //分片编号
                List<CRLEntry> issueCrlEntry = crlMap.get(crlKey);
                //如果没有根据默认分片规则和分片编号匹配到CRL信息，则创建map
                if (null == issueCrlEntry) {
                    issueCrlEntry = new ArrayList<CRLEntry>();
                    crlMap.put(crlKey, issueCrlEntry);
                }

                // A null template list leaves only the default-template keys.
                if (null != templateIdList) {
                    for (Long id : templateIdList) {
                        logger.debug("单独分片模板id：" + id);
                        crlKey = id.intValue() * CrlConstants.TRANSLATION_17.intValue() + i;
                        issueCrlEntry = crlMap.get(crlKey);
                        if (null == issueCrlEntry) {
                            issueCrlEntry = new ArrayList<CRLEntry>();
                            crlMap.put(crlKey, issueCrlEntry);
                        }
                    }
                }
            }
            // One CRL is signed per key. HashMap iteration order is unspecified, so the order in
            // which keys are signed is not fixed.
            for (Integer integer : crlMap.keySet()) {
                List<Extension> extensions = new ArrayList<Extension>();
                Extension extension = null;
                // A delta CRL carries a reference to its base full CRL; a full CRL carries the
                // authority key identifier built from the root certificate.
                if (isDrl) {
                    // The last full CRL id is looked up by name, for example key 5 becomes
                    // "crl5.crl".
                    Object o = crlIdMap.get("crl" + integer + ".crl");
                    // break leaves the whole loop, so keys not yet visited are not signed, while
                    // CRLs already signed are still saved and published below.
                    if (null == o) {
                        //如果没有全量，则不签发增量
                        break;
                    }
                    //获取当前分片编号的最后一张全量crl的序列号
                    String baseCrlSn = crlDao.getLastCrlSnById((Long) o);
                    // A blank base serial ends the loop in the same way.
                    if (StringUtils.isBlank(baseCrlSn)) {
                        break;
                    }
                    //组装增量的扩展项
                    extension = GMSSLExtensionUtils.genDRLExtension(new BigInteger(baseCrlSn, 16).intValue());
                } else {
                    //组装全量的扩展项
                    extension = ExtensionUtil.genAuthorityKeyIdentifier(null, false, caInfoVO.getRootCert());
                }
                // Each CRL carries exactly this one extension.
                extensions.add(extension);
                //获取crl的最新sn
                BigInteger crlSn = certSnDao.getCrlMaxSn(new Date());

                // A fresh CRL number is requested from certSnDao for every key. The entry list may
                // be empty, in which case the CRL has no revoked entries.
                List<CRLEntry> crlEntryList = crlMap.get(integer);
                X509CRL x509CRL;

                //调用生成crl的jar包生成crl
                if (Constants.CRYPT_DEVICE_TYPE.equals(Constants.CRYPT_DEVICE_BC)) {
                    // The in-memory root private key signs when the device type is the software
                    // provider.
                    x509CRL = GMSSLCRLUtils.generateCRLByBC(caInfoVO.getRootCert(), caInfoVO.getRootPrivateKey(), SignAlgTypeEnum.getAlgName(
                            Integer.parseInt(caInfoVO.getSignAlg())), crlSn, thisUpdateDate, newUpdateDate, extensions, crlEntryList,
                            com.ralvalor.pki.ca.core.enums.SignAlgFormatEnum.isBlankSpaceFormat(Constants.SIGN_ALG_FORMAT_FLAG));
                } else if (Constants.CRYPT_DEVICE_TYPE.equals(Constants.CRYPT_DEVICE_XDJA_HSM)) {
                    // The hardware-module branch signs with the CA key index and its PIN instead
                    // of a key object.
                    x509CRL = GMSSLCRLUtils.generateCRLByYunhsm(caInfoVO.getRootCert(), caInfoVO.getCaPwdBean().getKeyIndex(),
                            caInfoVO.getCaPwdBean().getPrivateKeyPin(),
                            SignAlgTypeEnum.getAlgName(Integer.parseInt(caInfoVO.getSignAlg())),
                            crlSn, thisUpdateDate, newUpdateDate, extensions, crlEntryList,
                            com.ralvalor.pki.ca.core.enums.SignAlgFormatEnum.isBlankSpaceFormat(Constants.SIGN_ALG_FORMAT_FLAG));
                } else {
                    // Any other device type initialises the HSM instance before building a key
                    // handle from the key index.
                    GMSSLPkiCryptoInit.getSancHsmInstance();
                    //构造签名器
                    SdfPrivateKey sdfPrivateKey = new SdfPrivateKey(caInfoVO.getCaPwdBean().getKeyIndex(), null);
                    x509CRL = GMSSLCRLUtils.generateCRL(caInfoVO.getRootCert(), sdfPrivateKey, SignAlgTypeEnum.getAlgName(
                            Integer.parseInt(caInfoVO.getSignAlg())),
                            crlSn, thisUpdateDate, newUpdateDate, extensions, crlEntryList,
                            com.ralvalor.pki.ca.core.enums.SignAlgFormatEnum.isBlankSpaceFormat(Constants.SIGN_ALG_FORMAT_FLAG));
                }
                // Results keep the same keys, which the save, delta cleanup and publish steps
                // below all use.
                x509CrlMap.put(integer, x509CRL);
            }
            // Nothing is saved or published when no CRL was signed, for example when a delta issue
            // found no base for the first key visited.
            if (0 != x509CrlMap.size()) {
                // The delta save also receives the map of last full CRL ids so each delta can be
                // tied to its base.
                if (isDrl) {
                    //保存增量crl信息
                    saveDrlData(x509CrlMap, caInfoVO.getCertId(), crlIdMap);
                } else {
                    //保存crl信息
                    saveCrlData(x509CrlMap, caInfoVO.getCertId());
                    //清空增量表
                    if (caInfoVO.getCrlConfig().isDelta()) {
                        // Delta rows are removed only after the full CRLs have been saved, and
                        // only when delta issuing is enabled; the call receives the signed map and
                        // alg.
                        deltaRevokeCertDao.deleteBatch(x509CrlMap, alg);
                    }
                }
                // HTTP and LDAP publishing are checked independently, so both can run for the same
                // CRLs.
                CrlPublishUtil crlPublishUtil = new CrlPublishUtil();
                CrlConfigBean crlConfigBean = caInfoVO.getCrlConfig();
                //发布http
                if (CrlPublishEnum.isHttpCRL(crlConfigBean.getCrlPublish())) {
                    crlPublishUtil.httpPublishCrl(crlConfigBean, x509CrlMap, isDrl);
                }
                //发布LDAP
                if (CrlPublishEnum.isLDAPCRL(crlConfigBean.getCrlPublish())) {
                    // 获取ldap校签证书
                    List<X509Certificate> ldapSignCerts = subSystemService.getAllLdapServerCerts();
                    // LDAP publishing also receives the LDAP server certificates, the CA
                    // certificates and the configured timeout.
                    crlPublishUtil.ldapPublishCrl(caInfoVO, x509CrlMap, ldapSignCerts, caCerts, ldapsdkOutTime);
                }

            }
        } catch (Exception e) {
            e.printStackTrace();
            // Any exception from reading, signing, saving or publishing is printed and rethrown as
            // a ServiceException.
            throw new ServiceException("签发crl失败", e);
        }
    }

    /**
     * The third argument is the map of last full CRL ids read before signing. Rows are written
     * before the binary data that depends on their ids.
     */
    private void saveDrlData(Map<Integer, X509CRL> x509CRLMap, Long caCertId, Map<String, Object> saveDrlData) {
        //保存增量crl表信息
        Map<String, Long> map = crlDao.saveDrls(caCertId, x509CRLMap, saveDrlData);
        //保存增量crl的二进制信息
        crlDataDao.saveDrlDatas(x509CRLMap, map);
    }

    /**
     * Acts only when the publish setting passes isSignCRL; otherwise it returns without signing.
     * It builds one list that is not fragmented, with entries read in a single query rather than
     * in pages, and nextUpdate follows the full release cycle.
     */
    public void doIssueArl(Date thisUpdateDate, Integer alg) {
        //获取当前的CA信息
        CaInfoVO caInfoVO = (CaInfoVO) Constants.CA_INFO.get(alg);

        //获取CA证书
        List<X509Certificate> caCerts = caCertDao.getCaCertsByCaId(caInfoVO.getCaId());

        //计算下次更新时间
        Date newUpdateDate = IssueTimeUtil.getNextUpdateDate(thisUpdateDate, caInfoVO.getCrlConfig().getReleaseCycle());
        //存储extension
        List<Extension> extensions = new ArrayList<Extension>();
        try {
            CrlConfigBean crlConfigBean = caInfoVO.getCrlConfig();

            //判断arl是否存到ca系统的标志
            if (CrlPublishEnum.isSignCRL(crlConfigBean.getCrlPublish())) {
                // The same publisher object supplies the URL placed in the ARL extension and later
                // does the publishing.
                ArlPublishUtil arlPublishUtil = new ArlPublishUtil();
                //获取arl的发布地址
                String arlUrl = arlPublishUtil.getPublishArlUrl(caInfoVO);
                //扩展项加入arl的下载地址
                Extension extension = GMSSLExtensionUtils.genARLExtension(arlUrl);
                //存入extensions信息
                extensions.add(extension);
                //数据库中提取arl的吊销证书
                List<CrlBeanDo> crlList = revokeCertDao.getSnsForArl(alg, thisUpdateDate);
                //存储CRLEntry信息（吊销证书）
                List<CRLEntry> crlEntryList = new ArrayList<CRLEntry>();
                //将crlList中的属性赋值到crlEntryList中
                copyList(crlList, crlEntryList);
                //获取最新的arl的sn
                BigInteger crlSn = certSnDao.getCrlMaxSn(new Date());
                // Each of the three signer branches below assigns this, mirroring the full-CRL
                // signing.
                X509CRL x509CRL = null;
                //调用生成arl的jar包生成arl
                if (Constants.CRYPT_DEVICE_TYPE.equals(Constants.CRYPT_DEVICE_BC)) {
                    x509CRL = GMSSLCRLUtils.generateCRLByBC(caInfoVO.getRootCert(), caInfoVO.getRootPrivateKey(), SignAlgTypeEnum.getAlgName(
                            Integer.parseInt(caInfoVO.getSignAlg())), crlSn, thisUpdateDate, newUpdateDate, extensions, crlEntryList,
                            com.ralvalor.pki.ca.core.enums.SignAlgFormatEnum.isBlankSpaceFormat(Constants.SIGN_ALG_FORMAT_FLAG));
                } else if (Constants.CRYPT_DEVICE_TYPE.equals(Constants.CRYPT_DEVICE_XDJA_HSM)) {
                    x509CRL = GMSSLCRLUtils.generateCRLByYunhsm(caInfoVO.getRootCert(), caInfoVO.getCaPwdBean().getKeyIndex(),
                            caInfoVO.getCaPwdBean().getPrivateKeyPin(),
                            SignAlgTypeEnum.getAlgName(Integer.parseInt(caInfoVO.getSignAlg())),
                            crlSn, thisUpdateDate, newUpdateDate, extensions, crlEntryList,
                            com.ralvalor.pki.ca.core.enums.SignAlgFormatEnum.isBlankSpaceFormat(Constants.SIGN_ALG_FORMAT_FLAG));
                } else {
                    GMSSLPkiCryptoInit.getSancHsmInstance();
                    //构造签名器
                    SdfPrivateKey sdfPrivateKey = new SdfPrivateKey(caInfoVO.getCaPwdBean().getKeyIndex(), null);
                    x509CRL = GMSSLCRLUtils.generateCRL(caInfoVO.getRootCert(), sdfPrivateKey, SignAlgTypeEnum.getAlgName(
                            Integer.parseInt(caInfoVO.getSignAlg())),
                            crlSn, thisUpdateDate, newUpdateDate, extensions, crlEntryList,
                            com.ralvalor.pki.ca.core.enums.SignAlgFormatEnum.isBlankSpaceFormat(Constants.SIGN_ALG_FORMAT_FLAG));
                }
                // 保存ARL数据
                saveArlData(x509CRL, caInfoVO.getCertId());
                // Published the same way as CRLs, but as a single list.
                if (CrlPublishEnum.isHttpCRL(crlConfigBean.getCrlPublish())) {
                    // http 发布
                    arlPublishUtil.httpPublishCrl(crlConfigBean, x509CRL);
                }
                if (CrlPublishEnum.isLDAPCRL(crlConfigBean.getCrlPublish())) {
                    // 获取ldap校签证书
                    List<X509Certificate> ldapSignCerts = subSystemService.getAllLdapServerCerts();
                    arlPublishUtil.ldapPublishArl(caInfoVO, x509CRL, ldapSignCerts, caCerts, ldapsdkOutTime);
                }

            }
        } catch (Exception e) {
            // Failures are rethrown as a ServiceException.
            throw new ServiceException("签发ARL失败", e);
        }


    }

    /**
     * The id map returned by saveArls is used to attach the binary data, so the row is written
     * first.
     */
    private void saveArlData(X509CRL x509CRL, Long caCertId) {
        //保存arl表信息
        Map<String, Long> map = arlDao.saveArls(caCertId, x509CRL);
        //保存arl二进制信息
        arlDataDao.saveArlDatas(x509CRL, map);
    }

    /**
     * Delegates to the DAO and rethrows any failure as a ServiceException.
     */
    @Override
    public Date getCrlLastUpdateTime() {
        try {
            return crlDao.getCrlLastUpdateTime();
        } catch (Exception e) {
            throw new ServiceException("获取当前最大CRL最后更新时间异常", e);
        }
    }

    /**
     * Reads the time from crlDao.getArlLastUpdateTime and rethrows any failure as a
     * ServiceException.
     */
    @Override
    public Date getDrlLastUpdateTime() {
        try {
            return crlDao.getArlLastUpdateTime();
        } catch (Exception e) {
            throw new ServiceException("获取当前最大CRL最后更新时间异常", e);
        }
    }
}
