/*
 * Pushes pending certificate status changes from this CA to an OCSP service through LDAPCASDK, and
 * runs only when the system is initialised and the admin CA has OCSP enabled. A run works in two
 * passes over the sync table. First, pending root CA certificate rollovers for non-master CAs are
 * sent as a certificate trio. Second, pending user certificate status rows are grouped by issuing
 * CA certificate and merged with stored certificate data, and one status batch is sent per CA.
 * Sync rows are deleted only after the service reports success, so rows from a failed send are
 * picked up again on a later run.
 */
package com.ralvalor.pki.ca.certmanager.service.task;

import com.ralvalor.pki.ca.certmanager.dao.CertDao;
import com.ralvalor.pki.ca.certmanager.dao.CertDataDao;
import com.ralvalor.pki.ca.certmanager.dao.CertStatusSyncDao;
import com.ralvalor.pki.ca.certmanager.dao.CrossCertDao;
import com.ralvalor.pki.ca.certmanager.dao.ManagerCertDataDao;
import com.ralvalor.pki.ca.certmanager.dao.RevokeCertDao;
import com.ralvalor.pki.ca.certmanager.dao.SubCaCertDao;
import com.ralvalor.pki.ca.certmanager.dao.models.CertDO;
import com.ralvalor.pki.ca.certmanager.dao.models.CertStatusSyncDO;
import com.ralvalor.pki.ca.certmanager.dao.models.RevokedCertDO;
import com.ralvalor.pki.ca.certmanager.service.task.bean.IssueCertStatusVO;
import com.ralvalor.pki.ca.certmanager.service.util.LdapCASDKUtil;
import com.ralvalor.pki.ca.core.Constants;
import com.ralvalor.pki.ca.core.ca.util.gm.cert.CertUtil;
import com.ralvalor.pki.ca.core.enums.CaOcspCertStatusEnum;
import com.ralvalor.pki.ca.core.enums.CertStatusEnum;
import com.ralvalor.pki.ca.core.exception.DAOException;
import com.ralvalor.pki.ca.core.exception.ServiceException;
import com.ralvalor.pki.ca.core.vo.CaInfoVO;
import com.ralvalor.pki.ca.manager.core.configfile.ConfigFileService;
import com.ralvalor.pki.ca.securitymanager.dao.CaCertDao;
import com.ralvalor.pki.ca.securitymanager.dao.CaDao;
import com.ralvalor.pki.ca.securitymanager.dao.model.CaCertDO;
import com.ralvalor.pki.ca.securitymanager.dao.model.CaDO;
import com.ralvalor.pki.issue.PkixIssueCertStatus;
import com.ralvalor.pki.issue.TBSIssueCRLReason;
import com.ralvalor.pki.ldap.sdk.ca.LDAPCASDK;
import com.ralvalor.pki.ldap.sdk.ca.LDAPResponse;

import java.security.cert.X509Certificate;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.annotation.Resource;

import org.bouncycastle.asn1.ASN1Integer;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.core.env.Environment;
import org.springframework.stereotype.Service;

@Service
public class CertStatusSyncServiceImpl implements ICertStatusSyncService {

    private Logger logger = LoggerFactory.getLogger(this.getClass());

    /**
     * 证书类型 证书类型 1:二三级用户证书 2：四级用户证书 3:密码平台交叉证书 4：二三级CA证书
     */
    final static int CERTSTATUSSYNC_TYPE_CERT = 1;
    /**
     * Type codes choose which DAO getCertStatSyncData reads certificate content from;
     * execCertStatSync passes only CERTSTATUSSYNC_TYPE_CERT.
     */
    final static int CERTSTATUSSYNC_TYPE_MANAGECERT = 2;
    final static int CERTSTATUSSYNC_TYPE_CROSSCERT = 3;
    final static int CERTSTATUSSYNC_TYPE_SUBCACERT = 4;

    @Resource
    private CertStatusSyncDao certStatusSyncDao;
    @Resource
    private CertDataDao certDataDao;
    @Resource
    private ManagerCertDataDao managerCertDataDao;
    @Resource
    private CrossCertDao crossCertDao;
    @Resource
    private SubCaCertDao subCaCertDao;
    @Autowired
    private LdapCASDKUtil ldapCASDKUtil;
    @Autowired
    private Environment env;
    @Autowired
    private CaCertDao caCertDao;
    @Autowired
    private RevokeCertDao revokeCertDao;
    @Autowired
    private CaDao caDao;
    @Autowired
    private CertDao certDao;
    
    @Autowired
	private ConfigFileService configFileService;
    
    @Value("${ldapsdk.response.overtime}")
    public int ldapsdkOutTime;

    /**
     * Runs both sync passes in order: root certificate updates first, then user certificate
     * statuses, with the OCSP check gating both.
     */
    @Override
    public void execCertStatSync() {
    	
    	// Returns quietly before setup completes, because the CA info and certificates read below
    	// would not yet exist.
    	if(!configFileService.verifySystemInitIsOK()) {
    		logger.info("====CA暂无初始化！");
    		return;
    	}
    	
        // The admin CA's settings come from the shared static map; a missing entry is handled like
        // OCSP being disabled.
        CaInfoVO caInfoVO = Constants.CA_INFO.get(Constants.ADMIN_CA_ID);

        //仅在CA启用OCSP服务时进行同步
        if(null != caInfoVO && caInfoVO.isOcsp()) {
        	List<CertStatusSyncDO> certStatusSyncs = null;
        	
            //查询CA根证书更新的同步列表
            try{
            	// Root update rows are selected with the NORMAL status value; any failure is
            	// rethrown as a ServiceException and ends the run.
            	certStatusSyncs = certStatusSyncDao.queryCACertUpdateForList(CertStatusEnum.NORMAL.getValue());
            }catch (Exception e){
                throw new ServiceException("CertStatusSyncServiceImpl查询证书发布状态列表异常，",
                        e);
            }
  
            if(certStatusSyncs != null && !certStatusSyncs.isEmpty()) {
            	// 向LDAP服务器进行更新根证书
            	for(CertStatusSyncDO certStatusData : certStatusSyncs) {
            		Long caCertId = certStatusData.getRootCertId();
            		// Rows without a root certificate id are skipped and stay in the table.
            		if(null != caCertId) {
            			CaCertDO caCert = caCertDao.getCaCertById(caCertId);
            			Long caId = caCert.getCaId();
            			CaDO caById = caDao.getCaById(caId);
            			X509Certificate newWithNewCert = null;
            			X509Certificate oldWithNewCert = null;
            			X509Certificate newWithOldCert = null;
            			// Each of the three certificate strings is parsed only when stored, so
            			// absent ones remain null.
            			if(null != caCert.getCert()) newWithNewCert = CertUtil.getCertFromStr(caCert.getCert());  
            			if(null != caCert.getOldWithNewCert()) oldWithNewCert = CertUtil.getCertFromStr(caCert.getOldWithNewCert());
            			if(null != caCert.getNewWithOldCert()) newWithOldCert = CertUtil.getCertFromStr(caCert.getNewWithOldCert());
            			
            			// A rollover is sent only when both link certificates, old-signed-by-new
            			// and new-signed-by-old, are present.
            			if(null != oldWithNewCert && null != newWithOldCert) {
            				// Only CAs whose master flag equals the NO value push root updates to
            				// OCSP here.
            				if(CaDO.CaMasterEnum.NO.getValue() == caById.getIsMaster().intValue()) {
            					if(!caInfoVO.isOcsp()) {
            						logger.error("===CA系统未启用OCSP服务！");
            						break;
            					}
            					LDAPCASDK ldapcasdk = ldapCASDKUtil.getPkixIssueSDKInstance();
            					// Sends the two link certificates together with the new
            					// self-signed certificate as one update.
            					LDAPResponse ldapResponse = ldapcasdk.updateRootCACertificateToOCSP(oldWithNewCert, newWithOldCert, newWithNewCert);
            					if(!ldapResponse.isFlag()) {
            						logger.error("同步CA更新根证书到ocsp失败"); 
            						// A failed update returns from the whole run, so user status
            						// sync is also skipped this time and the row stays for the
            						// next run.
            						return;
            					}
            					// All sync rows for this root certificate are removed after
            					// success so the update is not sent again.
            					certStatusSyncDao.deleteDataByRootCertId(caCertId);
            					logger.info("同步CA更新根证书到ocsp成功");
            				}
            			}
            		}
            	}
            }
            
            // Empties the list before the variable is reused for the user certificate query.
            certStatusSyncs.clear();

            //查询所有需要同步证书状态至LDAP服务器的用户证书信息
            try{
            	certStatusSyncs = certStatusSyncDao.queryPublishUserCert();
            } catch (DAOException e){
                throw new ServiceException("CertStatusSyncServiceImpl查询用户证书发布状态列表异常，",
                        e);
            }

            if(certStatusSyncs != null && !certStatusSyncs.isEmpty()) {
                /**
                 * 获取以CA证书ID为KEY的证书状态同步列表
                 */
                Map<Long, List<CertStatusSyncDO>> certListStatusByCaCertIdMap = getCertStatusListByCaCertId(certStatusSyncs);

                List<CertStatusSyncDO> certStatusSyncsByCaCertId = null;
                for(Long caCertId : certListStatusByCaCertIdMap.keySet()) {
                    certStatusSyncsByCaCertId = certListStatusByCaCertIdMap.get(caCertId);

                    List<IssueCertStatusVO> issueCertStatusVOList = new ArrayList<>();
                    // Three maps keyed by certificate id hold the revoke reason, the row's
                    // creation time (used as the revocation date) and the status; when a
                    // certificate id appears twice, the later row's values win.
                    Map<Long, Integer> certDataIdMaps = new HashMap<>();
                    Map<Long, Date> revokeDate = new HashMap<>();
                    Map<Long, Integer> certStatusMaps = new HashMap<>();

                    /**
                     * 遍历需要同步的证书列表， 分类整合出同步的证书集合
                     */
                    for(CertStatusSyncDO certStatusSync : certStatusSyncsByCaCertId) {
                        Long certId = certStatusSync.getCertId();
                        Integer revokeReason = certStatusSync.getRevokeReason();	//撤销原因
                        // Rows with a null certificate id add nothing to the maps, but they remain
                        // in the group list that is deleted on success.
                        if(certId!=null){
                            certDataIdMaps.put(certId, revokeReason);
                            revokeDate.put(certId, certStatusSync.getGmtCreate());
                            certStatusMaps.put(certId, certStatusSync.getStatus());
                        }
                    }

                    /**
                     * 根据文件中对证书类型的定义，获取各类型证书的具体信息
                     */

                    //获取用户证书
                    if(!certDataIdMaps.isEmpty()) {
                        // Only user certificates (type 1) are looked up here.
                        issueCertStatusVOList.addAll(getCertStatSyncData(certDataIdMaps, certStatusMaps, revokeDate, CERTSTATUSSYNC_TYPE_CERT));
                    }
					
                    // A group whose certificates had no stored data sends nothing, and its rows
                    // stay in the table.
                    if(!issueCertStatusVOList.isEmpty()) {

                        /**
                         * 执行同步工作
                         */
                        LDAPCASDK ldapcasdk = ldapCASDKUtil.getPkixIssueSDKInstance();  //获取中间件封装好的sdk
                        //查询当前CA系统是否有OCSP服务签发的证书
                        List<X509Certificate> ocspSignCerts = ldapCASDKUtil.getOcspSignCerts();
                        // Without an OCSP signing certificate the run returns at once, so this
                        // group and all later ones wait for a later run.
                        if(null == ocspSignCerts || ocspSignCerts.isEmpty()) {
                            logger.info("CA系统未签发OCSP服务器证书，暂不能同步证书状态！");
                            return;
                        }
                        // The SDK is told which CA certificate issued the certificates in this
                        // batch.
                        CaCertDO caCertDO = caCertDao.getCaCertById(caCertId);
                        X509Certificate caCert = CertUtil.getCertFromStr(caCertDO.getCert());
                        ldapcasdk.setUserCaCert(caCert);
                        List<PkixIssueCertStatus> list = new ArrayList<>();
                        for(IssueCertStatusVO issueCertStatusVO : issueCertStatusVOList) {
                            try {
                                // The internal status code is mapped to the OCSP status code that
                                // PkixIssueCertStatus expects.
                                int status = CaOcspCertStatusEnum.getOcspCertStatus(issueCertStatusVO.getStatus());
                                // The stored reason integer is decoded through ASN1Integer into a
                                // CRL reason; a null reason or unparsable certificate data throws,
                                // and the catch ends the run with a ServiceException.
                                list.add(new PkixIssueCertStatus(TBSIssueCRLReason.decode(new ASN1Integer(issueCertStatusVO.getReason().intValue())), CertUtil.getCertFromStr(issueCertStatusVO.getData()), issueCertStatusVO.getRevokeDate(), status));
                            } catch (Exception e) {
                                throw new ServiceException("PkixIssueReq构造异常，", e);
                            }
                        }
                        // One request carries every status in this CA group.
                        LDAPResponse pkixIssueResp = ldapcasdk.sendCertStatus(list);

                        boolean flag = pkixIssueResp.isFlag();

                        /**
                         * 同步成功后，删除相应的同步数据
                         */
                        if(flag) {
                            logger.info("===证书状态同步成功");
                            // Deletes every row of the group at once; on failure nothing is
                            // deleted, so the same rows are resent next run.
                            certStatusSyncDao.deleteBatch(certStatusSyncsByCaCertId);
                        }else{
                            logger.error("===证书状态同步失败，reason:{}", pkixIssueResp.getReason());
                        }
                    }
                }
            }else {
            	logger.debug("====本次没有要同步的证书状态信息，当前时间:{}", System.currentTimeMillis());
            }
        }else{
            logger.debug("===CA系统未启用OCSP服务！");
        }
    }

    /**
     * <p>获取以CA证书ID为KEY的证书发布列表的映射关系</p>
     * @param certStatusSyncs
     * @return Map<Long, List<CertStatusSyncDO>>
     */
    private Map<Long, List<CertStatusSyncDO>> getCertStatusListByCaCertId(
            List<CertStatusSyncDO> certStatusSyncs) {
        Map<Long, List<CertStatusSyncDO>> tempCertStatusSyncMaps = new HashMap<>();

        Long caCertId = null;
        CertDO certDO = null;
        RevokedCertDO revokedCertDO = null;
        for(CertStatusSyncDO certStatusSyncDO:certStatusSyncs){
            int certStatus = certStatusSyncDO.getStatus();
            if((CertStatusEnum.NORMAL.getValue() == certStatus) || (CertStatusEnum.FROZEN.getValue() == certStatus)){
                certDO = certDao.getCertById(certStatusSyncDO.getCertId());
                caCertId = certDO.getCaCertId();
            }else if(CertStatusEnum.REVOKE.getValue() == certStatus){
            	revokedCertDO = revokeCertDao.getCertById(certStatusSyncDO.getCertId());
                caCertId = revokedCertDO.getCaCertId();
            }else{
                logger.error("CertStatus {} is not invalid ",certStatus);
                continue;
            }
            // Appends to the existing list for this CA certificate, or starts a new one on its
            // first row.
            if(tempCertStatusSyncMaps.containsKey(caCertId)){
                List<CertStatusSyncDO> caCertStatusList = tempCertStatusSyncMaps.get(caCertId);
                caCertStatusList.add(certStatusSyncDO);
            }else{
                List<CertStatusSyncDO> newCaCertStatusList = new ArrayList<>();
                newCaCertStatusList.add(certStatusSyncDO);
                tempCertStatusSyncMaps.put(caCertId,newCaCertStatusList);
            }
        }

        return tempCertStatusSyncMaps;
    }

    /**
     * <p>封装需要进行证书状态同步的证书数据</p>
     * @param certStatusMaps
     * @param type
     * @return List<IssueCertStatusVO>
     */
    private List<IssueCertStatusVO> getCertStatSyncData(Map<Long, Integer> certDataIdMaps, Map<Long, Integer> certStatusMaps, Map<Long, Date> revokeDate, int type) {

        // The ids are copied into a list because the DAO lookups take a List.
        List<Long> certDataIds = new ArrayList<Long>();
        Set<Long> keySet = certDataIdMaps.keySet();

        for(Long key : keySet) {
            certDataIds.add(key);
        }

        Map<Long, String> certData = null;

        try {
            //查询证书内容
            //1:二三级用户证书 2：四级用户证书 3:密码平台交叉证书 4：二三级CA证书
            if(type==CERTSTATUSSYNC_TYPE_CERT){
                certData = certDataDao.getUserCertData(certDataIds);
            }else if(type ==CERTSTATUSSYNC_TYPE_MANAGECERT){
                certData = managerCertDataDao.getManageCertData(certDataIds);
            }else if(type==CERTSTATUSSYNC_TYPE_CROSSCERT){
                certData = crossCertDao.getCrossCertData(certDataIds);
            }else if(type==CERTSTATUSSYNC_TYPE_SUBCACERT){
                certData = subCaCertDao.getSubCaCertData(certDataIds);
            }
        } catch (DAOException e) {
            throw new ServiceException("查询证书内容异常", e);
        }

        List<IssueCertStatusVO> issueCertStatusVOList = new ArrayList<>();
        IssueCertStatusVO issueCertStatusVO = null;
        if(certData != null && !certData.isEmpty()) {
            Set<Long> certDataKeySet = certData.keySet();
            for(Long key : certDataKeySet) {
                issueCertStatusVO = new IssueCertStatusVO();
                String data = certData.get(key);
                Integer reason = certDataIdMaps.get(key);
                issueCertStatusVO.setData(data);
                issueCertStatusVO.setReason(reason);
                issueCertStatusVO.setRevokeDate(revokeDate.get(key));
                issueCertStatusVO.setStatus(certStatusMaps.get(key));
                issueCertStatusVOList.add(issueCertStatusVO);
            }
        }
        return issueCertStatusVOList;
    }
}
