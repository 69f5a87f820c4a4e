/*
 * Builds, stores, writes and publishes certificate revocation lists for the CA chosen by
 * algorithm: full CRLs split into serial-number fragments, delta CRLs per fragment, and a single
 * ARL. Revocations are read through DAOs, turned into CRLEntry objects by copyList, and signed
 * through GMSSLCRLUtils with the CA key index and PIN. Each signed list is then saved to the
 * database and written to a file, and it is sent through LDAPCASDK when an LDAP master URL is
 * configured. Delta entries are recorded by saveDeltaCrlInfo, read per serial range by
 * doIssueDeltaCrl, and passed to deleteBatch after a full CRL when delta mode is on. A fragment
 * gets a delta only after a full CRL for it has been stored, since the delta needs that CRL's id
 * and serial.
 */
package com.ralvalor.pki.ca.certcrl.service;

import com.ralvalor.pki.ca.certmanager.dao.ArlDao;
import com.ralvalor.pki.ca.certmanager.dao.ArlDataDao;
import com.ralvalor.pki.ca.certmanager.dao.CrlDao;
import com.ralvalor.pki.ca.certmanager.dao.CrlDataDao;
import com.ralvalor.pki.ca.certmanager.dao.DeltaRevokeCertDao;
import com.ralvalor.pki.ca.certmanager.dao.RevokeCertDao;
import com.ralvalor.pki.ca.certmanager.dao.models.CrlBeanDo;
import com.ralvalor.pki.ca.certmanager.dao.models.DeltaRevokedCertDO;
import com.ralvalor.pki.ca.certmanager.service.subsystem.SubSystemService;
import com.ralvalor.pki.ca.certmanager.service.util.ExtensionUtil;
import com.ralvalor.pki.ca.core.Constants;
import com.ralvalor.pki.ca.core.CrlConstants;
import com.ralvalor.pki.ca.core.ca.util.gm.cert.CertUtil;
import com.ralvalor.pki.ca.core.exception.ServiceException;
import com.ralvalor.pki.ca.core.util.CrlUtil;
import com.ralvalor.pki.ca.core.util.time.IssueTimeUtil;
import com.ralvalor.pki.ca.securitymanager.dao.CaCertDao;
import com.ralvalor.pki.ca.securitymanager.dao.CertSnDao;
import com.ralvalor.pki.ca.securitymanager.service.vo.CaInfoVO;
import com.ralvalor.pki.ca.securitymanager.service.vo.DefaulSignNameEnum;
import com.ralvalor.pki.gmssl.crypto.sdf.SdfCryptoType;
import com.ralvalor.pki.gmssl.x509.utils.GMSSLCRLUtils;
import com.ralvalor.pki.gmssl.x509.utils.GMSSLExtensionUtils;
import com.ralvalor.pki.gmssl.x509.utils.bean.CRLEntry;
import com.ralvalor.pki.ldap.sdk.ca.LDAPCASDK;
import com.ralvalor.pki.ldap.sdk.ca.LDAPResponse;
import com.ralvalor.pki.ldap.sdk.ca.LDAPUrlUtils;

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

@Service
public class CRLServiceImpl implements CrlService {
    private Logger logger = LoggerFactory.getLogger(this.getClass());

    /**
     * Holds revocations waiting for the next delta CRL: filled by both saveDeltaCrlInfo overloads,
     * queried per serial range by doIssueDeltaCrl, and passed to deleteBatch after a full CRL when
     * delta mode is on.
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

    /**
     * Response timeout handed to setTime on every LDAPCASDK client this class creates, read from
     * the ldapsdk.response.overtime property.
     */
    @Value("${ldapsdk.response.overtime}")
    public int ldapsdkOutTime;

    @Override
    public void saveDeltaCrlInfo(String signSn, String encSn, Integer alg, Integer revokeReason, Date revokeDate) {
        try {
            List<DeltaRevokedCertDO> certList = new ArrayList<>();
            DeltaRevokedCertDO signSnDo = new DeltaRevokedCertDO(signSn, alg, revokeReason, revokeDate);
            DeltaRevokedCertDO encSnDo = new DeltaRevokedCertDO(encSn, alg, revokeReason, revokeDate);
            certList.add(signSnDo);
            certList.add(encSnDo);
            deltaRevokeCertDao.saveBatch(certList);
        } catch (Exception e) {
            throw new ServiceException("保存增量CRL信息异常", e);
        }
    }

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
     * Full CRL issuing: revoked entries are read page by page, grouped by serial fragment, and
     * padded so fragments 0 through deltas all exist. One CRL is then signed per fragment, and the
     * steps after that run in order: storage, delta cleanup, file writes and LDAP publication.
     */
    @Override
    public void doIssueCrl(Date thisUpdateDate, Integer alg) {
        // The CA lookup and the DAO calls before the try block sit outside it, so a missing
        // CA_INFO entry or a failing DAO here escapes as an unchecked exception instead of a
        // ServiceException.
        CaInfoVO caInfoVO = (CaInfoVO) Constants.CA_INFO.get(alg);

        List<X509Certificate> caCerts = caCertDao.getCaCertsByCaId(caInfoVO.getCaId());
        Long maxSn = certSnDao.getMaxId();
        // deltas is the fragment index of the highest serial issued so far; the padding loop below
        // uses it as the inclusive upper bound of fragments to emit.
        int deltas = CrlUtil.computeSnFragmentantation(BigInteger.valueOf(maxSn), caInfoVO.getCrlConfig().getCertCounts());
        // Next-update for full CRLs comes from the release cycle, whereas the delta method uses
        // the delta cycle.
        Date newUpdateDate = IssueTimeUtil.getNextUpdateDate(thisUpdateDate, caInfoVO.getCrlConfig().getReleaseCycle());
        Map<Integer, X509CRL> x509CrlMap = new HashMap<>();
        Map<Integer, List<CRLEntry>> crlMap = new HashMap<>();
        // One extension list is shared by every fragment CRL, so all of them carry the same
        // authority key identifier.
        List<Extension> extensions = new ArrayList<>();
        try {

            // 证书颁发者授权标识扩展项
            Extension extension = ExtensionUtil.genAuthorityKeyIdentifier(null, false, caInfoVO.getRootCert());
            extensions.add(extension);

            // 从数据库获取吊销证书列表信息，并进行按CRL的存储
            int offset = 0;
            while (true) {
                // Pages through revocations up to thisUpdateDate using offset and DB_READ_COUNTS;
                // a null or empty page ends the loop. With a page size of 500, reads start at
                // offsets 0, 500, 1000 and stop at the first empty page.
                List<CrlBeanDo> crlList = revokeCertDao.getSnsForCrl(alg, thisUpdateDate, offset, CrlConstants.DB_READ_COUNTS);
                if (null == crlList || 0 == crlList.size()) {
                    break;
                }
                List<CRLEntry> crlEntryList = new ArrayList<>();
                copyList(crlList, crlEntryList);
                offset += CrlConstants.DB_READ_COUNTS;
                for (int i = 0; i < crlEntryList.size(); i++) {
                    CRLEntry crlEntry = crlEntryList.get(i);
                    String sn = crlEntry.getUserCertificateSerial();
                    // Serials are stored as hex strings, hence radix 16; the fragment index
                    // decides which fragment list each entry is appended to.
                    Integer snFragment = CrlUtil.computeSnFragmentantation(new BigInteger(sn, 16), caInfoVO.getCrlConfig().getCertCounts());
                    List<CRLEntry> issueCrlEntry = crlMap.get(snFragment);
                    if (null == issueCrlEntry) {
                        issueCrlEntry = new ArrayList<>();
                    }
                    issueCrlEntry.add(crlEntry);
                    crlMap.put(snFragment, issueCrlEntry);
                }
            }

            // 补充空CRL记录
            for (int i = 0; i <= deltas; i++) {
                List<CRLEntry> issueCrlEntry = crlMap.get(i);
                if (null == issueCrlEntry) {
                    issueCrlEntry = new ArrayList<>();
                    crlMap.put(i, issueCrlEntry);
                }
            }

            // 生成CRL列表
            for (Integer fragment : crlMap.keySet()) {
                // A fresh CRL serial is requested per fragment, so each fragment CRL has its own
                // number, assigned in HashMap key order.
                BigInteger crlSn = certSnDao.getCrlMaxSn(new Date());
                List<CRLEntry> crlEntryList = crlMap.get(fragment);
                X509CRL x509CRL = GMSSLCRLUtils.generateCRLByYunhsm(caInfoVO.getRootCert(), caInfoVO.getCaPwdBean().getKeyIndex(),
                        caInfoVO.getCaPwdBean().getPrivateKeyPin(), DefaulSignNameEnum.getAlgName(Constants.BASE_ALG_TYPE),
                        crlSn, thisUpdateDate, newUpdateDate, extensions, crlEntryList);
                x509CrlMap.put(fragment, x509CRL);
            }

            //CRL数据存储
            saveCrlData(x509CrlMap, caInfoVO.getCertId());

            // 增量CRL
            if (caInfoVO.getCrlConfig().isDelta()) {
                deltaRevokeCertDao.deleteBatch(x509CrlMap, alg);
            }
            // 写文件
            for (Integer fragment : x509CrlMap.keySet()) {
                // Each fragment gets its own file named crl plus the fragment index; fragment 3,
                // for example, goes to crl3.crl.
                CertUtil.writeObjToFile(x509CrlMap.get(fragment), "/home/xdja/conf/ca/crl" + fragment + ".crl");
            }

            // 向LDAP服务器发布全量CRL数据
            if (null == caInfoVO.getLdapConfig() || StringUtils.isBlank(caInfoVO.getLdapConfig().getMasterURL())) {
                logger.info("没有配置LDAP服务信息，不向LDAP服务器上发布CRL");
                return;
            }

            // 获取所有LDAP服务器证书
            List<X509Certificate> ldapSignCerts = subSystemService.getAllLdapServerCerts();
            logger.info("开始向LDAP服务器发布CRL列表");
            // One client is built per run and reused for every fragment, with the CA certificates,
            // key index, PIN, master URL and the LDAP server certificates fetched just above.
            LDAPCASDK ldapServer = new LDAPCASDK(caCerts, caInfoVO.getCaPwdBean().getKeyIndex(),
                    caInfoVO.getCaPwdBean().getPrivateKeyPin(), SdfCryptoType.YUNHSM,
                    caInfoVO.getLdapConfig().getMasterURL(), null, ldapSignCerts, null);
            ldapServer.setTime(ldapsdkOutTime);
            for (Integer fragment : x509CrlMap.keySet()) {
                // Each response is only logged at debug level; its reason does not stop the loop
                // or raise an exception.
                LDAPResponse ldapResponse = ldapServer.sendCRL(fragment, x509CrlMap.get(fragment));
                logger.debug("向LDAP服务器发布分片号为" + fragment + "的CRL结束，返回reason:" + ldapResponse.getReason());
            }
            logger.info("向LDAP服务器发布CRL列表结束");
        } catch (Exception e) {
            throw new ServiceException("签发全量CRL失败", e);
        }
    }

    /**
     * Appends one CRLEntry per DAO row to the caller's list, carrying serial, revocation date and
     * reason across; an empty input adds nothing and so leads to an empty CRL.
     */
    private void copyList(List<CrlBeanDo> crlList, List<CRLEntry> crlEntryList) {
        for (CrlBeanDo crlBeanDo : crlList) {
            CRLEntry crlEntry = new CRLEntry(crlBeanDo.getUserCertificateSerial(),
                    crlBeanDo.getRevocationDate(), crlBeanDo.getReason());
            crlEntryList.add(crlEntry);
        }
    }

    /**
     * The map returned by saveCrls is passed to saveCrlDatas, so the CRL records must be saved
     * before their data rows.
     */
    private void saveCrlData(Map<Integer, X509CRL> x509CRLS, Long caCertId) {
        Map<String, Long> map = crlDao.saveCrls(caCertId, x509CRLS);
        crlDataDao.saveCrlDatas(x509CRLS, map);
    }

    /**
     * 签发增量CRL
     *
     * @param thisUpdateDate 签发时间（CRL发布时间）
     */
    @Override
    public void doIssueDeltaCrl(Date thisUpdateDate, Integer alg) {


        // x509CRLS and fragments are kept in step: index k of each refers to the same delta CRL,
        // which the file and LDAP loops below rely on.
        List<X509CRL> x509CRLS = new ArrayList<>();
        List<Integer> fragments = new ArrayList<>();
        // 获取证书配置信息
        CaInfoVO caInfoVO = (CaInfoVO) Constants.CA_INFO.get(alg);
        // 获取关联的CA证书信息
        List<X509Certificate> caCerts = caCertDao.getCaCertsByCaId(caInfoVO.getCaId());
        //获取证书表中最大序列号
        Long maxSn = certSnDao.getMaxId();
        // fragmentationSize is the number of serials per fragment, used both to count fragments
        // and to build each fragment's serial range.
        int fragmentationSize = caInfoVO.getCrlConfig().getCertCounts();
        // 计算最大证书序列号证书可以增量存储的分片数目
        int deltas = CrlUtil.computeSnFragmentantation(BigInteger.valueOf(maxSn), fragmentationSize);
        // 计算增量CRL更新时间
        Date newUpdateDate = IssueTimeUtil.getNextUpdateDate(thisUpdateDate, caInfoVO.getCrlConfig().getDeltaCrlCycle());
        try {
            // 获取数据库中已存储的各分片最新全量CRL的id
            Map<String, Object> crlIdMap = crlDao.getLastCrlId();
            for (int i = 0; i <= deltas; i++) {
                // Fragment i covers serials fragmentationSize*i+1 through fragmentationSize*(i+1),
                // passed as hex strings. With 1000 serials per fragment, fragment 2 queries from
                // 7d1 (2001) to bb8 (3000).
                String tmpLastMaxSn = Integer.toHexString(fragmentationSize * i + 1);
                String tmpUpdateMaxSn = Integer.toHexString(fragmentationSize * (i + 1));
                List<CrlBeanDo> crlList = deltaRevokeCertDao.getSnsForCrl(tmpLastMaxSn, tmpUpdateMaxSn,
                        alg, thisUpdateDate);

                // 进行CRL列表的构造
                List<CRLEntry> crlEntryList = new ArrayList<>();
                copyList(crlList, crlEntryList);
                // A fresh extension list per fragment keeps each delta's base-CRL extension
                // separate from the others.
                List<Extension> extensions = new ArrayList<>();
                // Looks up the last full CRL id under a key such as crl0.crl; a delta is built
                // only when both that id and its stored serial exist, otherwise the fragment is
                // logged and skipped.
                Object id = crlIdMap.get("crl" + i + ".crl");
                if (null != id) {
                    String baseCrlSn = crlDao.getLastCrlSnById((Long) id);
                    if (StringUtils.isNotBlank(baseCrlSn)) {
                        // The base CRL serial is parsed from hex and narrowed with intValue, which
                        // keeps only its low 32 bits, before being passed to genDRLExtension.
                        Extension extension = GMSSLExtensionUtils.genDRLExtension(new BigInteger(baseCrlSn, 16).intValue());
                        extensions.add(extension);
                        BigInteger crlSn = certSnDao.getCrlMaxSn(new Date());
                        // 生成增量CRL
                        X509CRL x509CRL = GMSSLCRLUtils.generateCRLByYunhsm(caInfoVO.getRootCert(), caInfoVO.getCaPwdBean().getKeyIndex(),
                                caInfoVO.getCaPwdBean().getPrivateKeyPin(), DefaulSignNameEnum.getAlgName(Constants.BASE_ALG_TYPE),
                                crlSn, thisUpdateDate, newUpdateDate, extensions, crlEntryList);
                        x509CRLS.add(x509CRL);
                        fragments.add(i);
                    } else {
                        logger.info("增量CRL分片号为" + i + "没有找到对应的全量CRL，不进行该分片的增量CRL发布");
                    }
                } else {
                    logger.info("增量CRL分片号为" + i + "没有找到对应的全量CRL，不进行该分片的增量CRL发布");
                }
            }
            // When no fragment had a base CRL, nothing is stored, written or published.
            if (0 != x509CRLS.size()) {
                //drl数据存储
                saveDrlData(x509CRLS, caInfoVO.getCertId(), crlIdMap);
                // Delta files are named drl plus the fragment index, taken from the parallel
                // fragments list.
                for (int i = 0; i < x509CRLS.size(); i++) {
                    CertUtil.writeObjToFile(x509CRLS.get(i), "/home/xdja/conf/ca/drl" + fragments.get(i) + ".crl");
                }
                // 向LDAP服务器发布增量CRL数据
                if (null == caInfoVO.getLdapConfig() || StringUtils.isBlank(caInfoVO.getLdapConfig().getMasterURL())) {
                    logger.info("没有配置LDAP服务信息，不向LDAP服务器上发布DRL");
                    return;
                }

                // 获取所有LDAP服务器证书
                List<X509Certificate> ldapSignCerts = subSystemService.getAllLdapServerCerts();
                logger.info("开始向LDAP服务器发布DRL列表");
                // Same client setup as the full CRL path; each delta is sent with its fragment
                // index from the parallel list.
                LDAPCASDK ldapServer = new LDAPCASDK(caCerts, caInfoVO.getCaPwdBean().getKeyIndex(),
                        caInfoVO.getCaPwdBean().getPrivateKeyPin(), SdfCryptoType.YUNHSM,
                        caInfoVO.getLdapConfig().getMasterURL(), null, ldapSignCerts, null);
                ldapServer.setTime(ldapsdkOutTime);
                for (int i = 0; i < x509CRLS.size(); i++) {
                    LDAPResponse ldapResponse = ldapServer.sendCRL(fragments.get(i), x509CRLS.get(i));
                    logger.debug("向LDAP服务器发布DRL列表，返回reason:" + ldapResponse.getReason());
                }
                logger.info("向LDAP服务器发布DRL列表结束");
            }
        } catch (Exception e) {
            throw new ServiceException("签发增量DRL失败", e);
        }

    }

    /**
     * The crlIdMap from the issuing step is forwarded to saveDrls, and the id map it returns goes
     * to crlDataDao.saveArlDatas together with the delta CRLs.
     */
    private void saveDrlData(List<X509CRL> x509CRLS, Long caCertId, Map<String, Object> saveDrlData) {
        Map<String, Long> map = crlDao.saveDrls(caCertId, x509CRLS, saveDrlData);
        crlDataDao.saveArlDatas(x509CRLS, map);
    }

    /**
     * 签发ARL
     *
     * @param thisUpdateDate 签发时间（CRL发布时间）
     */
    @Override
    public void doIssueArl(Date thisUpdateDate, Integer alg) {

        // Issues one authority revocation list as fragment 0. It carries one extension with the
        // ARL location and every revocation returned by getSnsForArl, is signed once, and is then
        // stored, written to a file and, if LDAP is configured, published.
        CaInfoVO caInfoVO = (CaInfoVO) Constants.CA_INFO.get(alg);
        // 获取关联的CA证书信息
        List<X509Certificate> caCerts = caCertDao.getCaCertsByCaId(caInfoVO.getCaId());
        // 计算ARL下次更新时间
        Date newUpdateDate = IssueTimeUtil.getNextUpdateDate(thisUpdateDate, caInfoVO.getCrlConfig().getReleaseCycle());
        List<Extension> extensions = new ArrayList<>();
        String arlUrl = "";
        try {
            // ARL发布地址扩展项
            if (null == caInfoVO.getLdapConfig() || StringUtils.isBlank(caInfoVO.getLdapConfig().getMasterURL())) {
                logger.info("未配置LDAP服务，发布ARL暂时使用http://127.0.0.1/arl代替");
                arlUrl = LDAPUrlUtils.genCertArlLdapUri("http://127.0.0.1/arl", caInfoVO.getSubject(), 0, caInfoVO.getBaseDn());
            } else {
                arlUrl = LDAPUrlUtils.genCertArlLdapUri(caInfoVO.getLdapConfig().getSlaveURL(), caInfoVO.getSubject(),
                        0, caInfoVO.getBaseDn());
            }
            // The location comes from the slave URL when LDAP is configured, or from a fixed local
            // placeholder when not, while the upload further down always targets the master URL.
            Extension extension = GMSSLExtensionUtils.genARLExtension(arlUrl);
            extensions.add(extension);
            // 从数据库获取全量吊销证书列表信息
            List<CrlBeanDo> crlList = revokeCertDao.getSnsForArl(alg, thisUpdateDate);

            // 进行CRL列表的构造
            List<CRLEntry> crlEntryList = new ArrayList<>();
            copyList(crlList, crlEntryList);
            // The ARL takes its serial from the same getCrlMaxSn source as the full and delta
            // CRLs.
            BigInteger crlSn = certSnDao.getCrlMaxSn(new Date());

            X509CRL x509CRL = GMSSLCRLUtils.generateCRLByYunhsm(caInfoVO.getRootCert(), caInfoVO.getCaPwdBean().getKeyIndex(),
                    caInfoVO.getCaPwdBean().getPrivateKeyPin(), DefaulSignNameEnum.getAlgName(Constants.BASE_ALG_TYPE),
                    crlSn, thisUpdateDate, newUpdateDate, extensions, crlEntryList);
            //arl数据存储
            saveArlData(x509CRL, caInfoVO.getCertId());

            // 写文件
            CertUtil.writeObjToFile(x509CRL, "/home/xdja/conf/ca/arl" + 0 + ".crl");
            // The LDAP check is repeated here; without a master URL the ARL stays stored and
            // written to arl0.crl but is not published.
            if (null == caInfoVO.getLdapConfig() || StringUtils.isBlank(caInfoVO.getLdapConfig().getMasterURL())) {
                logger.info("没有配置LDAP服务信息，不向LDAP服务器上发布ARL");
                return;
            }

            // 获取所有LDAP服务器证书
            List<X509Certificate> ldapSignCerts = subSystemService.getAllLdapServerCerts();
            logger.info("开始向LDAP服务器发布ARL列表");
            LDAPCASDK ldapServer = new LDAPCASDK(caCerts, caInfoVO.getCaPwdBean().getKeyIndex(),
                    caInfoVO.getCaPwdBean().getPrivateKeyPin(), SdfCryptoType.YUNHSM,
                    caInfoVO.getLdapConfig().getMasterURL(), null, ldapSignCerts, null);
            ldapServer.setTime(ldapsdkOutTime);

            LDAPResponse ldapResponse = ldapServer.sendCRL(0, x509CRL);
            logger.info("向LDAP服务器发布ARL列表结束，返回reason：" + ldapResponse.getReason());
        } catch (Exception e) {
            throw new ServiceException("签发ARL失败", e);
        }
    }

    /**
     * saveArls returns the id map that saveArlDatas needs, so these two calls must run in this
     * order.
     */
    private void saveArlData(X509CRL x509CRL, Long caCertId) {
        Map<String, Long> map = arlDao.saveArls(caCertId, x509CRL);
        arlDataDao.saveArlDatas(x509CRL, map);
    }

    /**
     * Returns the DAO's latest full-CRL update time, wrapping any failure as ServiceException.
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
     * Delegates to crlDao.getArlLastUpdateTime and wraps any failure the same way.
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
