/*
 * Publishes certificates waiting in a sync queue to a directory service, either through LDAP or by
 * writing certificate files into a local folder served over HTTP. publishCertSync is the entry
 * point: it does nothing until system initialisation is complete and the admin CA has its
 * directory enabled, and then reads id lists for four kinds of certificate and handles CA, sub-CA,
 * cross and user certificates in that order. CA certificates are sent one at a time under their
 * own template. The other kinds go through publishByIssueCertType, which groups them by template
 * publish type and sends each group in one call to sendCertificates. Only ids whose publish
 * succeeded are deleted from the sync table, so every other id stays queued for the next run.
 */
package com.ralvalor.pki.ca.certmanager.service.task;

import com.ralvalor.pki.ca.certmanager.dao.CertDataDao;
import com.ralvalor.pki.ca.certmanager.dao.CrossCertDao;
import com.ralvalor.pki.ca.certmanager.dao.PublishCertSyncDao;
import com.ralvalor.pki.ca.certmanager.dao.SubCaCertDao;
import com.ralvalor.pki.ca.certmanager.dao.TemplateDao;
import com.ralvalor.pki.ca.certmanager.dao.models.TemplateDO;
import com.ralvalor.pki.ca.certmanager.service.util.LdapCASDKUtil;
import com.ralvalor.pki.ca.core.Constants;
import com.ralvalor.pki.ca.core.ca.util.gm.cert.CertUtil;
import com.ralvalor.pki.ca.core.configBasic.bean.DirServerConfigBean;
import com.ralvalor.pki.ca.core.util.FileUtils;
import com.ralvalor.pki.ca.core.util.json.JsonUtils;
import com.ralvalor.pki.ca.core.vo.CaInfoVO;
import com.ralvalor.pki.ca.manager.core.configfile.ConfigFileService;
import com.ralvalor.pki.ca.securitymanager.dao.CaCertDao;
import com.ralvalor.pki.ca.securitymanager.dao.CaDao;
import com.ralvalor.pki.ca.securitymanager.dao.model.CaCertDO;
import com.ralvalor.pki.ca.securitymanager.dao.model.CaDO;
import com.ralvalor.pki.core.utils.DateUtils;
import com.ralvalor.pki.ldap.sdk.ca.LDAPCASDK;
import com.ralvalor.pki.ldap.sdk.ca.LDAPResponse;

import java.io.File;
import java.io.IOException;
import java.security.cert.X509Certificate;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import javax.annotation.Resource;

import org.apache.commons.collections.CollectionUtils;
import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.stereotype.Service;

/**
 * 证书发布
 */
@Service
public class CertPublishServiceImpl implements ICertPublishService {


    private Logger logger = LoggerFactory.getLogger(getClass());

    public static final String DIGESTALGORITHMNAME = "SM3";


    /**
     * Column names passed to deletePublishCertSyncByCertType; they choose which id column of the
     * sync table the delete matches.
     */
    public static final String PUBLISH_CERT_TYPE_CERT = "cert_id";
    public static final String PUBLISH_CERT_TYPE_MANAGECERT = "manage_cert_id";
    public static final String PUBLISH_CERT_TYPE_SUBCACERT = "sub_ca_id";
    public static final String PUBLISH_CERT_TYPE_CACERT = "ca_cert_id";
    public static final String PUBLISH_CERT_TYPE_CROSSCERT = "cross_cert_id";
    public static final String PUBLISH_CERT_TYPE_OUTERCROSSCERT = "outer_cross_cert_id";

    @Resource
    private PublishCertSyncDao publishCertSyncDao;

    @Resource
    private CertDataDao certDataDao;

    @Resource
    private CrossCertDao crossCertDao;

    @Resource
    private SubCaCertDao subCaCertDao;

    @Resource
    private CaCertDao caCertDao;

    @Resource
    private CaDao caDao;

    @Autowired
    private LdapCASDKUtil ldapCASDKUtil;

    @Autowired
    private ConfigFileService configFileService;

    @Autowired
    TemplateDao templateDao;

    /**
     * No default is given, so the property must be defined or the bean fails to be created.
     */
    @Value("${ldapsdk.response.overtime}")
    public int ldapsdkOutTime;

    @Override
    public void publishCertSync() {

        if (logger.isDebugEnabled()){
            logger.debug("证书发布线程=========线程名:{} 当前时间:{}", Thread.currentThread().getName(), DateUtils.getCurrDate());
        }
        // Before initialisation the method returns at once and the queued rows are left untouched.
        if (!configFileService.verifySystemInitIsOK()) {
            if (logger.isDebugEnabled()){
                logger.debug("====CA暂无初始化！");
            }
            return;
        }
        // The admin CA's entry in the shared CA_INFO map supplies the directory settings; if the
        // entry is missing or the directory is off, only the debug line in the else branch runs.
        CaInfoVO caInfoVO = Constants.CA_INFO.get(Constants.ADMIN_CA_ID);
        if (null != caInfoVO && caInfoVO.isOpenDir()) {
            // The values under certId, caCertId, crossCertId and subCaCertId are comma-separated
            // id strings, which getPublishCertIds parses.
            Map<String, Object> queryPublishCertForList = publishCertSyncDao.queryPublishCertForList();
            if (logger.isDebugEnabled()) {
                logger.debug("===============获取待发布各种证书==============[{}]", JsonUtils.object2Json(queryPublishCertForList));
            }

            if (null != queryPublishCertForList && !queryPublishCertForList.isEmpty()) {
                List<Long> userCertIds = null;
                List<Long> caCertIds = null;
                List<Long> crossCertIds = null;
                List<Long> subCaCertIds = null;
                // A missing key gives a null list, and isNotEmpty treats null as empty, so that
                // kind is skipped. These parses run outside the try blocks, so a malformed id ends
                // the whole run.
                userCertIds = getPublishCertIds(queryPublishCertForList.get("certId"));
                caCertIds = getPublishCertIds(queryPublishCertForList.get("caCertId"));
                crossCertIds = getPublishCertIds(queryPublishCertForList.get("crossCertId"));
                subCaCertIds = getPublishCertIds(queryPublishCertForList.get("subCaCertId"));

                // Each kind has its own try block, so an exception in one kind is logged and the
                // later kinds still run.
                if (CollectionUtils.isNotEmpty(caCertIds)) {
                    // CA证书发布
                    if (logger.isDebugEnabled()) {
                        logger.debug("待发布[CA证书] ===============个数:[{}]", caCertIds.size());
                    }
                    try {
                        List<Long> publishCaCerts = new ArrayList<Long>();
                        for (Long caCertId : caCertIds) {
                            CaCertDO caCert = caCertDao.getCaCertById(caCertId);
                            // The list holds only the new self-signed certificate.
                            // sendCertificates reads the two cross-signed update certificates
                            // again for LDAP, and appends them to this same list for HTTP.
                            X509Certificate newWithNewCert = null != caCert.getCert() ? CertUtil.getCertFromStr(caCert.getCert()) : null; // 新根证书自签名证书
                            List<X509Certificate> x509Certificates = new ArrayList<X509Certificate>();
                            x509Certificates.add(newWithNewCert);
                            TemplateDO templateDO = templateDao.getTemplateById(caCert.getTemplateId());
                            // A CA certificate with no template is skipped and not added to
                            // publishCaCerts, so its queue row remains.
                            if (null == templateDO) {
                                if (logger.isDebugEnabled()){
                                    logger.debug("待发布[CA证书]，模板不存在");
                                }
                                continue;
                            }
                            DirServerConfigBean dirServerConfigBean = caInfoVO.getDirServerConfigBean();
                            // Type 1 (LDAP) needs both slave and master URLs and type 2 (HTTP)
                            // needs both local and extranet URLs. Any other template type, such as
                            // 0, matches neither, so the id is neither sent nor dequeued.
                            if ((!StringUtils.isAnyBlank(dirServerConfigBean.getSlaveURL(), dirServerConfigBean.getMasterURL()) && 1 == templateDO.getIssueCertType())
                            || (!StringUtils.isAnyBlank(dirServerConfigBean.getLocalURL(), dirServerConfigBean.getExtranetHttpURL()) && 2 == templateDO.getIssueCertType())){
                                //LDAP 或者 HTTP 发 布
                                boolean isSuccess = sendCertificates(x509Certificates, caCert, 1,templateDO.getIssueCertType());
                                if( !isSuccess ) {
                                    logger.error("============== 发布CA证书错误 ==========证书id,[{}]",caCertId);
                                    continue;
                                }
                                publishCaCerts.add(caCertId);
                            }
                        }
                        // Successful CA ids are dequeued in one batch after the loop, so an
                        // exception thrown in the middle of the loop skips this delete for all of
                        // them.
                        if (!publishCaCerts.isEmpty()){
                            publishCertSyncDao.deletePublishCertSyncByCertType(PUBLISH_CERT_TYPE_CACERT,publishCaCerts);
                        }
                    } catch (Exception e) {
                        logger.error("[CA证书]发布异常", e);
                    }
                }
                if (CollectionUtils.isNotEmpty(subCaCertIds)) {
                    // 子CA证书发布
                    logger.debug("待发布[子CA证书] ===============个数:{}", subCaCertIds.size());
                    try {
                        Map<Long, String> subCaCertDatas = subCaCertDao.getSubCaCertData(subCaCertIds);
                        // certType 2 selects the sub-CA rows in getIssueCertTypeByCertId and the
                        // sub-CA branch in sendCertificates. caCert is null because only certType
                        // 1 reads it.
                        publishByIssueCertType(2, PUBLISH_CERT_TYPE_SUBCACERT, subCaCertDatas,null);
                    } catch (Exception e) {
                        logger.error("[子CA证书]发布异常", e);
                    }
                }
                if (CollectionUtils.isNotEmpty(crossCertIds)) {
                    // 交叉证书发布
                    if (logger.isDebugEnabled()){
                        logger.debug("待发布[交叉证书] ===============个数[{}]", crossCertIds.size());
                    }
                    try {
                        Map<Long, String> crossCertDatas = this.crossCertDao.getCrossCertData(crossCertIds);
                        // certType 3 makes sendCertificates send each cross certificate with its
                        // own LDAP call.
                        publishByIssueCertType(3, PUBLISH_CERT_TYPE_CROSSCERT, crossCertDatas,null);
                    } catch (Exception e) {
                        logger.error("[交叉证书]发布异常", e);
                    }
                }
                if (CollectionUtils.isNotEmpty(userCertIds)) {
                    // 用户证书发布
                    if (logger.isDebugEnabled()){
                        logger.debug("待发布[用户证书] ===============个数:[{}]", userCertIds.size());
                    }
                    try {
                        Map<Long, String> userCertData = this.certDataDao.getUserCertData(userCertIds);
                        // certType 5 matches no special branch, so user certificates take the
                        // general LDAP sendCertificate path.
                        publishByIssueCertType(5, PUBLISH_CERT_TYPE_CERT, userCertData,null);
                    } catch (Exception e) {
                        logger.error("[用户证书]发布异常", e);
                    }
                }

            }

        }else{
            logger.debug("===CA系统未启用LDAP服务！");
        }

    }

    /**
     * 证书发布
     *
     * @param certType       证书判断
     * @param certIdType     发布表证书类型
     * @param publicCertMap  待发布证书
     * @param caCert         CA证书发布专用
     */
    private void publishByIssueCertType(int certType, String certIdType, Map<Long, String> publicCertMap,CaCertDO caCert){
        if (logger.isDebugEnabled()) {
            logger.debug("===========================待发布[证书类型:{}] 开始发布，需要发布的证书个数:{}开始根据发布类型进行分类!", certType, publicCertMap.size());
        }
        CaInfoVO caInfoVO = Constants.CA_INFO.get(Constants.ADMIN_CA_ID);
        List<Long> hadPublishCerts = new ArrayList<>(); //可用发布证书Id
        List<Long> ldapCertsId = new ArrayList<Long>(); //需要ladp方式发布证书Id
        List<Long> httpCertsId = new ArrayList<Long>(); //需要http方式发布证书Id
        List<Long> noCertsId = new ArrayList<Long>();   //不需要发布证书Id
        List<Long> configCertsId = new ArrayList<Long>(); //其他发布类型证书Id
        List<Long> failedCertsId = new ArrayList<Long>(); //发布失败证书Id
        List<X509Certificate> ldapCerts = new ArrayList<>(); //需要ladp方式发布证书
        List<X509Certificate> httpCerts = new ArrayList<>(); //需要http方式发布证书
        // An empty map returns before any lookup or delete.
        if (publicCertMap.isEmpty()){
            return;
        }
        for (Long certId:publicCertMap.keySet()){
            //根据证书类型及证书Id 查询模板发布类型 0.不需要发布 1.ladp方式发布 2.http方式发布
            List<Long> issueCertTypeByCertId = publishCertSyncDao.getIssueCertTypeByCertId(certType, certId);
            for(Long issueCertType:issueCertTypeByCertId) {
                if (1L == issueCertType) {
                    ldapCertsId.add(certId);
                    String cert = publicCertMap.get(certId);
                    X509Certificate x509Certificate = CertUtil.getCertFromStr(cert);
                    ldapCerts.add(x509Certificate);
                } else if (2L == issueCertType) {
                    httpCertsId.add(certId);
                    String cert = publicCertMap.get(certId);
                    X509Certificate x509Certificate = CertUtil.getCertFromStr(cert);
                    httpCerts.add(x509Certificate);
                } else if (0L == issueCertType) {
                    // Types 0 and any unknown type are only counted for the debug log and never
                    // added to hadPublishCerts, so their queue rows are never deleted here.
                    noCertsId.add(certId);
                }else{
                    configCertsId.add(certId);
                }
            }
        }
        if(logger.isDebugEnabled()) {
            logger.debug("===========================待发布<证书类型:{} 需要发布的总证书个数:{} 按配置发布个数:{}不发布个数:{}", certType,publicCertMap.size(), configCertsId.size(),noCertsId.size());
        }

        DirServerConfigBean dirServerConfigBean = caInfoVO.getDirServerConfigBean();
        // Only a master URL is checked here, but sendCertificates also needs the slave URL; if
        // that one is blank it returns false and the whole group is marked failed. If the master
        // URL is empty, the group is skipped and stays queued.
        if (CollectionUtils.isNotEmpty(ldapCertsId) && StringUtils.isNotEmpty(dirServerConfigBean.getMasterURL())) {
            if (logger.isDebugEnabled()) {
                logger.debug("=== 待发布<证书类型:{} ladp方式发布个数:{} ===",certType,  ldapCertsId.size());
            }
            // The whole group goes in one call, so a single failure marks every id in the group as
            // failed.
            boolean ldapIsSuccess = sendCertificates(ldapCerts, caCert, certType, 1);
            if( ldapIsSuccess ) {
                hadPublishCerts.addAll(ldapCertsId);
            } else {
                failedCertsId.addAll(ldapCertsId);
            }
        }
        if (CollectionUtils.isNotEmpty(httpCertsId) && StringUtils.isNotEmpty(dirServerConfigBean.getLocalURL())) {
            if (logger.isDebugEnabled()) {
                logger.debug("=== 待发布<证书类型:{} http方式发布个数:{} ===",certType,  httpCertsId.size());
            }
            boolean httpIsSuccess =  sendCertificates(httpCerts, caCert, certType, 2);
            if (httpIsSuccess) {
                hadPublishCerts.addAll(httpCertsId);
            } else {
                failedCertsId.addAll(httpCertsId);
            }
        }
        // removeAll drops every occurrence, so an id that was sent both ways is kept queued if
        // either way failed. For example, id 7 with LDAP failing and HTTP succeeding is in both
        // lists and is not deleted.
        hadPublishCerts.removeAll(failedCertsId);
        if (!hadPublishCerts.isEmpty()) {
            publishCertSyncDao.deletePublishCertSyncByCertType(certIdType, hadPublishCerts);
        }
    }

    /**
     *  证书发布方式
     */
    private boolean sendCertificates(List<X509Certificate> certs, CaCertDO caCert, int certType, int issueCertType) {
        // Returns true only when the requested channel's URLs are set and every send or write
        // succeeded. If neither channel matches, it returns false without sending anything.
        CaInfoVO caInfoVO = Constants.CA_INFO.get(Constants.ADMIN_CA_ID);
        DirServerConfigBean dirServerConfigBean = caInfoVO.getDirServerConfigBean();
        if (!StringUtils.isAnyBlank(dirServerConfigBean.getSlaveURL(), dirServerConfigBean.getMasterURL()) && 1 == issueCertType) {
            LDAPResponse pkixIssueResp = null;
            if (logger.isDebugEnabled()) {
                logger.debug("====================系统将证书发布到LDAP服务器上==================== certType:" + certType + " issueCertType:" + issueCertType + " certs.size：" + certs.size());
            }
            LDAPCASDK pkixIssueSdk = ldapCASDKUtil.getPkixIssueSDKInstance();
            // Only the CA branch reads caCert, so callers that pass null must use a certType other
            // than 1.
            if (1 == certType) {
                // 1. 根证书自签名旧证书发布。
                // 2. 根证书自签名证书
                // 3. 根证书自签名证书(更新)
                Long caId = caCert.getCaId();
                CaDO caById = caDao.getCaById(caId);
                X509Certificate newWithNewCert = null != caCert.getCert() ? CertUtil.getCertFromStr(caCert.getCert()) : null; // 新根证书自签名证书
                X509Certificate oldWithNewCert = null != caCert.getOldWithNewCert() ? CertUtil.getCertFromStr(caCert.getOldWithNewCert()) : null; // 旧公钥新根证书自签名证书
                X509Certificate newWithOldCert = null != caCert.getNewWithOldCert() ? CertUtil.getCertFromStr(caCert.getNewWithOldCert()) : null; // 新公钥旧根证书自签名证书
                // The root-update call runs when both cross-signed certificates exist and the CA's
                // isMaster flag equals CaMasterEnum.NO. Otherwise only the given list is sent.
                if (null != oldWithNewCert && null != newWithOldCert && CaDO.CaMasterEnum.NO.getValue() == caById.getIsMaster()) {
                    logger.info("系统配置了LDAP服务，发布线程向LDA服务发布CA证书");
                    pkixIssueResp = pkixIssueSdk.updateRootCACertificateToLDAP(oldWithNewCert, newWithOldCert, newWithNewCert);
                    if( !pkixIssueResp.isFlag() ) {
                        logger.error("向LDAP发布更新CA证书错误 ========== {}",JsonUtils.object2Json(pkixIssueResp));
                        return false;
                    }
                } else {
                    pkixIssueResp = pkixIssueSdk.sendCertificate(certs);
                    if (!pkixIssueResp.isFlag()) {
                        logger.error("向LDAP发布CA证书错误，reason:[{}]", JsonUtils.object2Json(pkixIssueResp));
                        return false;
                    }
                }
            } else if (2 == certType) {
                pkixIssueResp = pkixIssueSdk.sendCertificate(certs);
                if (!pkixIssueResp.isFlag()) {
                    logger.error("向LDAP发布子CA证书错误，reason:[{}]", JsonUtils.object2Json(pkixIssueResp));
                    return false;
                }
            }else if (3 == certType) {
                // Sending stops at the first failure. Cross certificates already sent stay in
                // LDAP, but the whole batch reports false and stays queued, so they are sent again
                // next run.
                for (X509Certificate outCrossCert : certs) {
                    pkixIssueResp = pkixIssueSdk.sendCrossCertificateIssueByThisCA(outCrossCert);
                    if (!pkixIssueResp.isFlag()) {
                        logger.error("交叉证书发布失败，reason:[{}]", pkixIssueResp.getReason());
                        return false;
                    }
                }

            }else {
                //其他证书类型(如用户证书)
                pkixIssueResp = pkixIssueSdk.sendCertificate( certs );
                if(!pkixIssueResp.isFlag()) {
                    logger.error("LDAP方式发布证书失败，reason:[{}]", JsonUtils.object2Json(pkixIssueResp));
                    return false;
                }
            }
        } else if (!StringUtils.isAnyBlank(dirServerConfigBean.getLocalURL(), dirServerConfigBean.getExtranetHttpURL()) && 2 == issueCertType) {
            if (logger.isDebugEnabled()) {
                logger.debug("====================系统将证书发布到HTTP服务器上 certType:[{}] issueCertType:[{}] certs.size[{}]", certType, issueCertType, certs.size());
            }
            // For a CA certificate, the cross-signed update certificates are appended to the
            // caller's list in place, giving at most three files.
            if (1 == certType) {
                if (null != caCert.getOldWithNewCert()) {
                    certs.add(CertUtil.getCertFromStr(caCert.getOldWithNewCert()));
                }
                if (null != caCert.getNewWithOldCert()) {
                    certs.add(CertUtil.getCertFromStr(caCert.getNewWithOldCert()));
                }
                if (logger.isDebugEnabled()) {
                    logger.debug("添加CA根证书更新后 certs.size[{}]", certs.size());
                }
            }
            for( X509Certificate cert : certs ) {
                try {
                    String cerDn = CertUtil.getSubjectByX509Cert(cert);
                    // The file name is the subject DN, then "_", the serial number in lowercase
                    // hex and ".cer". For example, serial 255 gives a name ending in "_ff.cer"
                    // inside the local URL folder.
                    String filePath = dirServerConfigBean.getLocalURL() + "/" + cerDn + "_" + cert.getSerialNumber().toString(16) + ".cer";
                    // The subject DN goes into the path as is, so separators or ".." inside it
                    // could resolve outside the folder. Such a file is refused and the whole call
                    // fails.
                    if (!isInsideFolder(dirServerConfigBean.getLocalURL(), filePath)) {
                        logger.error("证书文件路径超出发布目录 ======== {}", filePath);
                        return false;
                    }
                    // getEncoded returns the DER encoding, so each .cer file holds binary DER
                    // data.
                    FileUtils.saveFile(cert.getEncoded(), filePath);
                }catch(Exception e) {
                    logger.error("系统将证书发布到HTTP服务器上错误 ======== ",e);
                    // The first failing write ends the loop; files written before it remain on
                    // disk.
                    return false;
                }
            }
        }else {
            return false;
        }

        return true;
    }

    /**
     * 判断文件路径是否位于指定目录之下
     */
    private static boolean isInsideFolder(String baseFolder, String filePath) throws IOException {
        // getCanonicalPath resolves "." and ".." segments and symbolic links before the two paths
        // are compared.
        String base = new File(baseFolder).getCanonicalPath();
        String target = new File(filePath).getCanonicalPath();
        // The trailing separator stops a sibling folder that shares the prefix from matching. For
        // example, base /pub does not accept /pub2/a.cer, because "/pub2/a.cer" does not start
        // with "/pub/".
        String prefix = base.endsWith(File.separator) ? base : base + File.separator;
        return target.startsWith(prefix);
    }

    /**
     * 根据Obj获取发布
     */
    private List<Long> getPublishCertIds(Object certIdObj) {
        // A null input returns null, not an empty list.
        List<Long> publishCertIds = null;
        if (null != certIdObj) {
            String certIdObjstr = (String) certIdObj;
            // Trailing empty strings are dropped by split, so ",," gives length 0 and a null
            // result, while "3,5" gives [3, 5]. An empty string gives one empty element and
            // parseLong throws NumberFormatException; spaces are not trimmed, so "3, 5" also
            // throws.
            String[] certIdstrsplit = certIdObjstr.split(",");
            if (certIdstrsplit.length > 0) {
                publishCertIds = new ArrayList<Long>();
                for (int i = 0; i < certIdstrsplit.length; i++) {
                    String certIdstr = certIdstrsplit[i];
                    publishCertIds.add(Long.parseLong(certIdstr));
                }
            }
        }
        return publishCertIds;
    }


    /**
     * 将 Map中证书数据转换为证书对象
     */
    private List<X509Certificate> getCertificateFormMaps(Map<Long, String> certDataMap) {
        // A null or empty map returns null. Otherwise the list follows the map's key iteration
        // order, and a string that CertUtil cannot parse is handled however getCertFromStr handles
        // it.
        List<X509Certificate> certLists = null;
        if (null != certDataMap && !certDataMap.isEmpty()) {
            certLists = new ArrayList<X509Certificate>();
            for (Long key : certDataMap.keySet()) {
                String data = certDataMap.get(key);
                X509Certificate cert = CertUtil.getCertFromStr(data);
                certLists.add(cert);
            }
        }
        return certLists;
    }
}
