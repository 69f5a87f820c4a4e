/*
 * Issues, updates, confirms, rolls back and revokes RA administrator dual certificates (a signing
 * and an encryption certificate) requested over CMP, and hands storage and revocation to
 * RaManagerCertService. Issue and update record the new serial numbers under the request id in the
 * shared Constants.CMP_REQ_INFO cache. The later confirmation calls find the certificates only
 * through that entry, so issue or update must run first for a given reqId. A positive confirmation
 * leaves the entry in place; an error confirmation deletes the signing certificate and drops the
 * entry only if that delete succeeds. Unexpected exceptions in the public methods are logged and
 * rethrown as ServiceException.
 */
package com.ralvalor.pki.ca.certmanager.service.racert;

import com.ralvalor.pki.ca.certmanager.dao.RaTemplateDao;
import com.ralvalor.pki.ca.certmanager.dao.models.RaDO;
import com.ralvalor.pki.ca.certmanager.service.crltemplate.CrlTemplateService;
import com.ralvalor.pki.ca.certmanager.service.racert.bean.CMPReqCacheVO;
import com.ralvalor.pki.ca.certmanager.service.racert.bean.IssueRaCertVO;
import com.ralvalor.pki.ca.certmanager.service.racert.bean.RACertResponseVO;
import com.ralvalor.pki.ca.certmanager.service.racert.bean.RARoleEnum;
import com.ralvalor.pki.ca.certmanager.service.racert.bean.RevokeCertVO;
import com.ralvalor.pki.ca.certmanager.service.task.TaskDataService;
import com.ralvalor.pki.ca.certmanager.service.template.TemplateService;
import com.ralvalor.pki.ca.certmanager.service.template.bean.TemplateInfoVO;
import com.ralvalor.pki.ca.certmanager.service.util.ExtensionUtil;
import com.ralvalor.pki.ca.certmanager.service.util.TemplateParamsUtil;
import com.ralvalor.pki.ca.core.Constants;
import com.ralvalor.pki.ca.core.ca.util.gm.cert.CertUtil;
import com.ralvalor.pki.ca.core.ca.util.gm.cert.RsaAlgUtils;
import com.ralvalor.pki.ca.core.common.ErrorEnum;
import com.ralvalor.pki.ca.core.common.Result;
import com.ralvalor.pki.ca.core.enums.TemplateStatusEnum;
import com.ralvalor.pki.ca.core.exception.ServiceException;
import com.ralvalor.pki.ca.core.util.time.IssueTimeUtil;
import com.ralvalor.pki.ca.core.vo.CaInfoVO;
import com.ralvalor.pki.ca.hsm.manager.HsmManager;
import com.ralvalor.pki.ca.ldap.service.vo.LdapOcspUrlVO;
import com.ralvalor.pki.ca.securitymanager.dao.CertSnDao;
import com.ralvalor.pki.ca.securitymanager.service.init.InitService;

import java.math.BigInteger;
import java.security.PublicKey;
import java.security.cert.X509Certificate;
import java.util.Date;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang3.StringUtils;
import org.bouncycastle.asn1.cmp.ErrorMsgContent;
import org.bouncycastle.asn1.crmf.CertTemplate;
import org.bouncycastle.asn1.x500.X500Name;
import org.bouncycastle.asn1.x509.Extension;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@Service
public class OpenApiCMPManagerServiceImpl implements OpenApiCMPManagerService {
	private Logger logger = LoggerFactory.getLogger(this.getClass());
	@Autowired
	private TemplateService templateService;
	@Autowired
	private RaManagerCertService raManagerCertService;
	@Autowired
	private HsmManager hsmService;
	@Autowired
	private CrlTemplateService crlTemplateService;
	@Autowired
	private CertSnDao certSnDao;
	@Autowired
	private TaskDataService taskDataService;
	@Autowired
	private InitService initService;
	@Autowired
	private RaTemplateDao raTemplateDao;
	
	/**
	 * Validation failures come back as a failure Result. Once validation passes, two certificates
	 * share one validity window, each gets its own serial and extensions, and the CA signs both
	 * through the HSM. Any exception after that is wrapped in ServiceException.
	 */
	@Override
	public Result doIssueManagerCert(PublicKey signPublicKey, PublicKey encPublicKey, X500Name dn, String tempNo,
	                                 String tempParas, CertTemplate certTemplate, Long raId,String reqId) {
        try {
            logger.info("收到CMP管理员证书签发请求："+"reqId="+reqId+",dn="+dn.toString()+",tempNo="+tempNo+",tempParas="+tempParas);
            //校验模版号的正确性以及拓展项的正确性
            TemplateInfoVO templateInfoVO = templateService.getInnerTemplateByCode(tempNo);
            if (null != templateInfoVO) {
                templateInfoVO.getExtensions();
            }
            // Administrator certificates are always signed by the CA with id
            // Constants.ADMIN_CA_ID. Its info supplies the issuing certificate, the base DN for
            // the DN check and the certificate id stored with the admin record.
            CaInfoVO caInfoVO = initService.getCaInfo(Constants.ADMIN_CA_ID.intValue());
            // A null template is rejected inside the check. The later templateInfoVO dereferences
            // rely on that early return.
            Result result = checkIssueCertParams(templateInfoVO,signPublicKey,caInfoVO,raId,tempParas,dn);
            if(!result.isSuccess()){
                return result;
            }
            Date beginTime = new Date();
            // The start time is the notBefore from the request. A CertTemplate without validity
            // fails here and surfaces as ServiceException.
            beginTime = certTemplate.getValidity().getNotBefore().getDate();
            X509Certificate rootCert = caInfoVO.getCaCert();
            // IssueTimeUtil derives the end time from four inputs: the requested notAfter, the
            // template's maximum validity, the CA certificate's expiry and the start time.
            Date endTime = IssueTimeUtil.getUserIssueAfterTime(certTemplate.getValidity().getNotAfter().getDate(),templateInfoVO.getMaxValidity(), rootCert.getNotAfter(), beginTime);
            // Each certificate gets its own getMaxSn call keyed by the start time. The encryption
            // serial is fetched separately further down.
            BigInteger signSn = certSnDao.getMaxSn(beginTime);
            LdapOcspUrlVO signLdapOcspUrlVO = crlTemplateService.getDirAndOcspUrl(signSn,
                    dn.toString(), caInfoVO, null, 6,null,null,null);
            //签发签名证书
            List<Extension> signExtensions = ExtensionUtil.changeExtensionFormat(templateInfoVO.getExtensions(), null, signPublicKey, dn.toString(),signLdapOcspUrlVO,true);
            // Both certificates are signed with the template's signAlg, even though they carry
            // different public keys.
            X509Certificate signCert = hsmService.genX509Certificate(
                    dn.toString(), signSn, beginTime, endTime, caInfoVO,
                    null, signPublicKey, signExtensions, templateInfoVO.getSignAlg());

            BigInteger encSn = certSnDao.getMaxSn(beginTime);
            LdapOcspUrlVO encLdapOcspUrlVO = crlTemplateService.getDirAndOcspUrl(encSn,
                    dn.toString(), caInfoVO, null, 6,null,null,null);
            //签发加密证书
            List<Extension> encExtensions = ExtensionUtil.changeExtensionFormat(templateInfoVO.getExtensions(), null, encPublicKey, dn.toString(),encLdapOcspUrlVO,false);
            X509Certificate encCert = hsmService.genX509Certificate(dn.toString(), encSn, beginTime, endTime, caInfoVO,
                    null, encPublicKey, encExtensions, templateInfoVO.getSignAlg());

            //将管理员信息存入DB
            saveRaAdminCert(caInfoVO.getCertId(),signCert,encCert,raId,templateInfoVO);

            // Serials are cached as lowercase hex, e.g. BigInteger 255 becomes "ff". The
            // confirmation methods pass these strings on unchanged, so they must match the format
            // RaManagerCertService looks up.
            CMPReqCacheVO cmpReqCacheVO = new CMPReqCacheVO(signSn.toString(16),encSn.toString(16),templateInfoVO.getKeyAlg(),false);
            Constants.CMP_REQ_INFO.put(reqId,cmpReqCacheVO);  //记录reqId缓存信息
            logger.debug("cmp请求id信息写入缓存成功，"+"reqId="+reqId +",signSn="+signSn.toString(16)+",encSn="+encSn.toString(16));
            logger.info("CMP管理员证书签发成功，"+"reqId="+reqId +",signCert="+ CertUtil.writeObject(signCert)+",encCert="+CertUtil.writeObject(encCert));
            // The response returns both certificates together with the template key algorithm,
            // which is also the value cached for a later rollback.
            return Result.success(new RACertResponseVO(signCert,encCert,templateInfoVO.getKeyAlg()));
        }catch (Exception e) {
            logger.error("CMP管理员证书签发失败："+"reqId="+reqId+",dn="+dn.toString()+",tempNo="+tempNo+",tempParas="+tempParas,e);
            throw new ServiceException("CMP签发管理员证书失败", e);
        }
	}

	//对证书申请信息的合规性审核
	private Result checkIssueCertParams(TemplateInfoVO templateInfoVO,PublicKey publicKey,CaInfoVO caInfoVO, Long raId, String tempParas,X500Name dn){
        if (null == templateInfoVO) {
            logger.debug("cmp签发管理员证书失败：未查询到模板信息[{}]", dn.toString());
            return Result.failure(ErrorEnum.TEMPLATE_NOT_EXIST);
        }
        // A template that exists but is not NORMAL is reported with the same TEMPLATE_NOT_EXIST
        // code as a missing one.
        if (TemplateStatusEnum.NORMAL.getValue() != templateInfoVO.getStatus()) {
            logger.info("查询模板信息结果：模板状态不正常，模板状态为[{}]",templateInfoVO.getStatus());
            return Result.failure(ErrorEnum.TEMPLATE_NOT_EXIST);
        }
        //校验RA信息及DN与RA的baseDn是否一致
        RaDO raDO = raTemplateDao.getRaDoById(raId);
        if(null == raDO){
            logger.info("CMP签发双证书失败, RA信息为空");
            return Result.failure(ErrorEnum.RA_INFO_NOT_EXIST);
        }
        // The DN match is a case-insensitive string suffix test. For example, "CN=op1,O=Org,C=CN"
        // passes for base DN "o=org,c=cn". The comparison is on the text form, not on parsed RDNs.
        if(!dn.toString().toLowerCase().endsWith(raDO.getBaseDn().toLowerCase())){
            logger.info("CMP签发双证书失败: 用户的baseDN[{}]和RA的BaseDn[{}]不一致",dn.toString(),raDO.getBaseDn());
            return Result.failure(ErrorEnum.USER_DN_NOT_SAME_RA_BASEDN);
        }
        //参数校验
        Result result = TemplateParamsUtil.validity(templateInfoVO, tempParas);
        // Whatever failure TemplateParamsUtil reports is replaced by MISSING_REQUIRED_PARAMETERS.
        if(!result.isSuccess()){
            logger.info("CMP签发管理员证书失败：缺少模板需要参数");
            return Result.failure(ErrorEnum.MISSING_REQUIRED_PARAMETERS);
        }
        //CA自身证书基本信息校验
        if(null == caInfoVO || StringUtils.isBlank(caInfoVO.getBaseDn())  || null == caInfoVO.getCaCert()){
            logger.debug("cmp签发管理员证书失败：未查到CA基本信息[{}]", dn.toString());
            return Result.failure(ErrorEnum.CA_BASEINFO_GET_FAIL);
        }
        // The DN must also end with the CA's base DN, which is a second, separate condition after
        // the RA check.
        if(!dn.toString().toLowerCase().endsWith(caInfoVO.getBaseDn().toLowerCase())){
            logger.debug("cmp签发管理员证书失败：DN中的baseDn不正确[{}]", dn.toString());
            return Result.failure(ErrorEnum.BASEDN_ERROR);
        }
        //校验公钥参数
        result = RsaAlgUtils.checkPublicParams(publicKey, templateInfoVO.getKeyAlg(), templateInfoVO.getKeySize());
        return result;
    }

	/**
	 * The certificate pair is registered under the RA id with the BUSINESS_OPERATER role, and the
	 * template goes along with it.
	 */
	private void saveRaAdminCert(Long caCertId,X509Certificate signCert,X509Certificate encCert,Long raId,TemplateInfoVO templateInfoVO) throws Exception{
        IssueRaCertVO issueRaCertVO = new IssueRaCertVO();
        issueRaCertVO.setCertType(RARoleEnum.BUSINESS_OPERATER.getValue());
        issueRaCertVO.setId(raId);
        raManagerCertService.saveRaAdminCert(caCertId, signCert, encCert, issueRaCertVO,templateInfoVO);
    }

    /**
     * Renewal is delegated to doUpdateRaManagerCert. Only on success are the new serials read from
     * the result's info, which must be a map with "signSn" and "encSn" entries, and cached under
     * reqId with the caller's alg. A failure Result is returned without touching the cache.
     */
    @Override
    public Result doUpdateManagerCert(String signSn, Integer alg, CertTemplate certTemplate,
                                      PublicKey signPublicKey, PublicKey encPublicKey,X500Name dn,Long raId,String reqId) {
        try {
            IssueRaCertVO issueRaCertVO = buildIssueRaCertData(raId, dn, signPublicKey, encPublicKey, signSn);
            Result result = raManagerCertService.doUpdateRaManagerCert(issueRaCertVO, certTemplate, raId);
            if(result.isSuccess()){
                // A non-map info or a missing key throws here. That exception is caught below and
                // rethrown as ServiceException.
                Map<String,Object> map = (Map<String, Object>)result.getInfo();
                String newSignSn = map.get("signSn").toString(); //获取新的sn
                String newEncSn = map.get("encSn").toString();
                CMPReqCacheVO cmpReqCacheVO = new CMPReqCacheVO(newSignSn,newEncSn,alg,false);
                Constants.CMP_REQ_INFO.put(reqId,cmpReqCacheVO);  //记录reqId缓存信息
                logger.debug("cmp请求id信息写入缓存成功，"+"reqId="+reqId +",signSn="+newSignSn+",encSn="+newEncSn);
                logger.info("CMP管理员证书更新成功，"+"reqId="+reqId);
            }
            return result;
        }catch (Exception e){
            logger.error("CMP更新RA管理员证书异常",e);
            throw new ServiceException("CMP管理员证书更新异常",e);
        }
    }

    /**
     * The DN is always flagged as updated. The key-update flag and both public keys are set only
     * when a signing key is supplied, so a request without one renews with the existing keys. The
     * encryption key is copied even when it is null. signSn identifies the certificate being
     * renewed.
     */
    private IssueRaCertVO buildIssueRaCertData(Long raId,X500Name dn,PublicKey signPublicKey, PublicKey encPublicKey,String signSn){
        IssueRaCertVO issueRaCertVO = new IssueRaCertVO();
        issueRaCertVO.setId(raId);
        issueRaCertVO.setCertType(RARoleEnum.BUSINESS_OPERATER.getValue());
        issueRaCertVO.setCertDn(dn.toString());
        issueRaCertVO.setDnUpdate(true);
        if(null != signPublicKey ){
            issueRaCertVO.setKeyUpdate(true);
            issueRaCertVO.setSignPublicKey(signPublicKey);
            issueRaCertVO.setEncPublicKey(encPublicKey);
        }
        issueRaCertVO.setSn(signSn);
        return issueRaCertVO;
    }

	/**
	 * The certificates of an issue or update are confirmed by looking up reqId and verifying both
	 * cached serials. An unknown reqId yields ADMIN_CERT_ACK_ERROR. The cache entry is not removed
	 * on this path.
	 */
	@Override
	public Result doAckManagerCertStatus(String reqId) {
        logger.info("CMP收到证书状态确认消息处理请求，tranID=" + reqId);
        try {
            CMPReqCacheVO cmpReqCacheVO = (CMPReqCacheVO) Constants.CMP_REQ_INFO.get(reqId);
            if(null != cmpReqCacheVO){
                return raManagerCertService.doVerifyPriCertStatus(cmpReqCacheVO.getSignSn(), cmpReqCacheVO.getEncSn());
            }
            return Result.failure(ErrorEnum.ADMIN_CERT_ACK_ERROR);
        }catch (Exception e){
            logger.debug("确认cmp证书写卡状态失败",e);
            throw new ServiceException("确认cmp证书写卡状态失败异",e);
        }
	}

	/**
	 * This handles a CMP error confirmation for a pending issue or update. The cached signing
	 * serial and key algorithm are used to delete the unconfirmed certificate, with revocation
	 * reason 0 and a note saying writing to the card failed.
	 */
	@Override
	public Result doErrAckManagerCertStatus(String reqId, ErrorMsgContent errorMsgContent) {
        try {
            CMPReqCacheVO cmpReqCacheVO = (CMPReqCacheVO) Constants.CMP_REQ_INFO.get(reqId);
            if(null != cmpReqCacheVO){
                // This reads the first error detail string when the error message carries one.
                logger.error("CMP协议返回异常确认消息[{}]","[ErrorMsgContent:errorCode="+errorMsgContent.getErrorCode()+",errorMsg="+(null == errorMsgContent.getErrorDetails() ? null : errorMsgContent.getErrorDetails().getStringAt(0).toString()));
                RevokeCertVO revokeCertVO = new RevokeCertVO();
                revokeCertVO.setSn(cmpReqCacheVO.getSignSn());
                revokeCertVO.setAlg(cmpReqCacheVO.getKeyAlg());
                revokeCertVO.setRevokeReason(0);
                revokeCertVO.setRevokeNote("证书写卡失败");
                Result result = raManagerCertService.deleteNotAckManagerCert(revokeCertVO);
                if(result.isSuccess()){
                    // The entry is dropped only after a successful delete. If the delete fails,
                    // the entry stays, the method returns ADMIN_CERT_ACK_ERROR, and a repeat call
                    // with the same reqId can try again.
                    Constants.CMP_REQ_INFO.remove(reqId);
                    return Result.success();
                }
            }
            return Result.failure(ErrorEnum.ADMIN_CERT_ACK_ERROR);
        }catch (Exception e){
            logger.error("确认cmp证书写卡状态失败",e);
            throw new ServiceException("确认cmp证书写卡状态失败异常",e);
        }

	}

    /**
     * This revokes the administrator pair identified by the signing serial and algorithm. It does
     * not use or change the reqId cache.
     */
    @Override
    public Result doRevokeManagerCert(String signSn, Integer alg, int revokeReason, String revokeNote) {
        try {
            return raManagerCertService.doRevokeManageDoubleCert(signSn,alg,revokeReason,revokeNote);
        }catch (Exception e){
            logger.error("cmp撤销RA管理员证书失败",e);
            throw new ServiceException("cmp撤销RA管理员证书异常",e);
        }
    }
}
