/*
 * Serves an RA-facing open API over CA-issued certificates, templates and RA administrator login.
 * End-entity certificates are found by serial number within one RA's scope by trying the active,
 * revoked and expired stores in turn. They are returned as a status, as parsed details, or as a
 * download bundle whose PKCS#7 chains come from the issuing CA's chain. Template calls list the
 * user templates granted to an RA, with the client-supplied extension parameters, and return one
 * template's detail only when it is bound to that RA. Login issues a random challenge, resolves
 * the admin's manager certificate and its pair, checks that it is bound to the calling RA, and
 * verifies signatures through the HSM manager. DAO failures are mostly rethrown as
 * ServiceException, while absent records become Result.failure with an ErrorEnum code.
 */
package com.ralvalor.pki.ca.openapi.service.impl.v1;

import com.alibaba.fastjson.JSONObject;
import com.ralvalor.pki.ca.certmanager.dao.CertDataDao;
import com.ralvalor.pki.ca.certmanager.dao.CustomizeExtenDao;
import com.ralvalor.pki.ca.certmanager.dao.ManagerCertDao;
import com.ralvalor.pki.ca.certmanager.dao.ManagerCertDataDao;
import com.ralvalor.pki.ca.certmanager.dao.OutDateManagerCertDao;
import com.ralvalor.pki.ca.certmanager.dao.RaAdminCertDao;
import com.ralvalor.pki.ca.certmanager.dao.RaServerCertDao;
import com.ralvalor.pki.ca.certmanager.dao.RevokeManagerCertDao;
import com.ralvalor.pki.ca.certmanager.dao.models.CertDO;
import com.ralvalor.pki.ca.certmanager.dao.models.CertDataDO;
import com.ralvalor.pki.ca.certmanager.dao.models.CustomizeExtensionDO;
import com.ralvalor.pki.ca.certmanager.dao.models.ManageCertDO;
import com.ralvalor.pki.ca.certmanager.dao.models.ManageCertDataDO;
import com.ralvalor.pki.ca.certmanager.dao.models.OutdateCertDO;
import com.ralvalor.pki.ca.certmanager.dao.models.OutdateManageCertDO;
import com.ralvalor.pki.ca.certmanager.dao.models.RaAdminCertDO;
import com.ralvalor.pki.ca.certmanager.dao.models.RevokedCertDO;
import com.ralvalor.pki.ca.certmanager.dao.models.RevokedManageCertDO;
import com.ralvalor.pki.ca.certmanager.dao.models.TemplateDO;
import com.ralvalor.pki.ca.certmanager.dao.models.ra.TRA;
import com.ralvalor.pki.ca.certmanager.dao.openapi.RAOpenApiDao;
import com.ralvalor.pki.ca.certmanager.service.customizeExten.bean.TemplateCustomizeExtensionVO;
import com.ralvalor.pki.ca.certmanager.service.template.TemplateService;
import com.ralvalor.pki.ca.certmanager.service.template.bean.TemplateInfoVO;
import com.ralvalor.pki.ca.certmanager.service.userca.UserCaService;
import com.ralvalor.pki.ca.certmanager.service.util.CertContentInfoUtil;
import com.ralvalor.pki.ca.certmanager.service.util.DicDataConverUtil;
import com.ralvalor.pki.ca.core.Constants;
import com.ralvalor.pki.ca.core.ca.util.gm.cert.CertUtil;
import com.ralvalor.pki.ca.core.common.ErrorEnum;
import com.ralvalor.pki.ca.core.common.Result;
import com.ralvalor.pki.ca.core.enums.DigestAlgEnum;
import com.ralvalor.pki.ca.core.enums.KeyAlgEnum;
import com.ralvalor.pki.ca.core.enums.SignAlgTypeEnum;
import com.ralvalor.pki.ca.core.enums.TemplateTypeEnum;
import com.ralvalor.pki.ca.core.exception.DAOException;
import com.ralvalor.pki.ca.core.exception.ServiceException;
import com.ralvalor.pki.ca.core.pkcs7.P7bUtils;
import com.ralvalor.pki.ca.core.util.CertUtils;
import com.ralvalor.pki.ca.core.vo.CaInfoVO;
import com.ralvalor.pki.ca.hsm.manager.HsmManager;
import com.ralvalor.pki.ca.core.util.json.JsonUtils;
import com.ralvalor.pki.ca.openapi.service.v1.IRAOpenApiService;
import com.ralvalor.pki.ca.openapi.service.v1.bean.CertDownloadRep;
import com.ralvalor.pki.ca.openapi.service.v1.bean.CertStatusRep;
import com.ralvalor.pki.ca.openapi.service.v1.bean.RALoginResp;
import com.ralvalor.pki.ca.openapi.service.v1.bean.RATemplateRep;
import com.ralvalor.pki.ca.openapi.service.v1.bean.RAinfoRep;
import com.ralvalor.pki.ca.openapi.service.v1.bean.RAmanageTemplVO;
import com.ralvalor.pki.ca.securitymanager.dao.CaDao;
import com.ralvalor.pki.ca.securitymanager.service.vo.ExtensionVO;
import com.ralvalor.pki.gmssl.x509.utils.bean.GMSSLSignatureAlgorithm;

import java.security.PublicKey;
import java.security.SecureRandom;
import java.security.cert.X509Certificate;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;

import javax.annotation.Resource;

import org.apache.commons.collections.CollectionUtils;
import org.bouncycastle.asn1.DEROctetString;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.BeanUtils;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@Service
public class RAOpenApiServiceImpl implements IRAOpenApiService {
    private Logger logger = LoggerFactory.getLogger(getClass());

    @Autowired
    private RAOpenApiDao raOpenApiDao;

    @Autowired
    private CertDataDao certDataDao;

    @Autowired
    private TemplateService templateService;

    @Autowired
    private CertContentInfoUtil certContentInfoUtil;

    @Autowired
    private DicDataConverUtil dicDataConverUtil;

    @Autowired
    private ManagerCertDao managereCertDao;

    @Autowired
    private RevokeManagerCertDao revokeManagerCertDao;

    @Autowired
    private OutDateManagerCertDao outDateManagerCertDao;

    @Autowired
    private RaAdminCertDao raAdminCertDao;

    @Autowired
    private ManagerCertDataDao managerCertDataDao;

    @Autowired
    CustomizeExtenDao customizeExtenDao;

    @Resource
    private CaDao caDao;

    @Autowired
    private HsmManager hsmManager;

    @Autowired
    RaServerCertDao raServerCertDao;

    @Autowired
    UserCaService userCaService;

    /**
     * Source of the challenge nonces returned by getChallenge; a SecureRandom rather than a plain
     * Random so the nonce is not predictable.
     */
    private Random rand = new SecureRandom();

    @Override
    public Result getCertConfirmStatusBySN(Long raId, String sn) {
        CertStatusRep certStatusRep = new CertStatusRep();
        Integer certStatus = null;
        try {
            certStatus = raOpenApiDao.getCertConfirmStatusBySN(raId, sn);
        } catch (DAOException e1) {
            logger.error("service查询证书信息异常");
            throw new ServiceException(e1);
        }

        if (null == certStatus) {
            logger.info("证书信息不存在");
            return Result.failure(ErrorEnum.CERT_NOT_EXIST);
        }
        certStatusRep.setStatus(certStatus);
        return Result.success(certStatusRep);
    }

    /**
     * CA证书链加上终端证书封装为p7b，封装失败时抛出ServiceException
     */
    private String createCertChain(List<X509Certificate> certs) {
        try {
            return CertUtils.createCertChainByCerts(certs);
        } catch (Exception e) {
            throw new ServiceException("封装证书链p7b异常", e);
        }
    }

    @Override
    public Result getDownloadCerts(Long raId, String sn) {
        CertDownloadRep certDownloadRep = new CertDownloadRep();
        CertDO cert = null;
        RevokedCertDO revokedCert = null;
        OutdateCertDO outdateCert = null;
        CertDataDO certData = null;
        Long pairCertId = null;
        Integer certType = null;
        Long caCertId = null;

        // Store fallback is driven by DAOException: a failed active lookup tries revoked, then
        // expired. getCertDataById wraps its own DAO errors in ServiceException, so a content-read
        // failure propagates instead of falling through to the next store.
        try {
            cert = raOpenApiDao.getCertDetailBySn(raId,sn);
            certData = getCertDataById(cert.getId());
            certType = cert.getType();
            pairCertId = cert.getPairCertId();
            caCertId = cert.getCaCertId();
        } catch (DAOException e){
            try {
                revokedCert = raOpenApiDao.getRevokedCertDetailBySn(raId,sn);
                certData = getCertDataById(revokedCert.getId());
                certType = revokedCert.getType();
                pairCertId = revokedCert.getPairCertId();
                caCertId = revokedCert.getCaCertId();
            } catch (DAOException e1){
                try {
                    outdateCert = raOpenApiDao.getOutdateCertDetailBySn(raId,sn);
                    certData = getCertDataById(outdateCert.getId());
                    certType = outdateCert.getType();
                    pairCertId = outdateCert.getPairCertId();
                    caCertId = outdateCert.getCaCertId();
                } catch (DAOException e2){
                    logger.info("根据sn查询证书详情无数据返回sn={}",sn);
                }
            }
        }

        // All three records null means every store lookup threw, so the serial number is unknown
        // for this RA.
        if(null == cert && null == revokedCert && null == outdateCert){
            logger.info("证书信息不存在");
            return Result.failure(ErrorEnum.CERT_NOT_EXIST);
        }

        if(null == certData){
            logger.info("证书内容不存在");
            return Result.failure(ErrorEnum.CERT_DATA_NOT_EXIST);
        }

        // The CA chain is fetched by the issuing CA id taken from whichever record matched. A
        // failing Result from the user-CA service is passed back to the caller unchanged.
        Result result = userCaService.downloadUserCaCert(caCertId);
        if(!result.isSuccess()){
            return result;
        }
        // The chain is a p7b string. It is parsed into a mutable list that the branches below
        // append end-entity certificates to, and the original string is returned as-is in
        // userCACert.
        String certChain = (String) result.getInfo();
        List<X509Certificate> caTrust = null;
        try {
            caTrust = P7bUtils.resolveCertChain(certChain);
        } catch (Exception e) {
            logger.error("解析证书链异常",e);
            return Result.failure(ErrorEnum.GET_USER_CA_CERT_P7B_EXCEPTION);
        }

        certDownloadRep.setUserCACert(certChain);
        // Dual path only when type is not 1 and a pair id is set. Example: type 3 with pairCertId
        // 42 means the looked-up certificate is the encryption half and record 42 holds the
        // signing half. Type 1, or pairCertId 0, takes the single-certificate path.
        if(certType!=1&&pairCertId!=0){  //双证
            CertDataDO pairCertData = getCertDataById(pairCertId);
            if(null == pairCertData){
                logger.info("证书内容不存在");
                return Result.failure(ErrorEnum.CERT_DATA_NOT_EXIST);
            }
            String encCertString;
            String signCertString;
            // Type 3 marks the found certificate as the encryption certificate; every other non-1
            // type is treated as the signing half, with the pair as encryption.
            if(certType.intValue() == 3){//加密证书
                encCertString = certData.getData();
                signCertString = pairCertData.getData();
            }else{
                signCertString = certData.getData();
                encCertString = pairCertData.getData();
            }
            X509Certificate signCert = CertUtils.getCertFromStr(signCertString);
            // The signing certificate is appended after the CA chain so its p7b carries the full
            // path, and it is removed again right after.
            caTrust.add(signCert);
            String signTrustCert = createCertChain(caTrust);
            certDownloadRep.setSignCert(signCertString);
            certDownloadRep.setSignCertP7b(signTrustCert);
            // Without this removal the encryption p7b would contain the signing certificate too.
            // Certificate.equals compares encoded forms, so the same object added above is
            // removed.
            caTrust.remove(signCert);

            X509Certificate encCert = CertUtils.getCertFromStr(encCertString);
            caTrust.add(encCert);
            String encTrustCert = createCertChain(caTrust);
            certDownloadRep.setEncCert(encCertString);
            certDownloadRep.setEncCertP7b(encTrustCert);
        } else {
            // Single-certificate path: the stored data is always returned as the signing
            // certificate, whatever its type value.
            String signCertString = certData.getData();
            X509Certificate signCert = CertUtils.getCertFromStr(signCertString);
            caTrust.add(signCert);
            String signTrustCert = createCertChain(caTrust);
            certDownloadRep.setSignCert(signCertString);
            certDownloadRep.setSignCertP7b(signTrustCert);
        }

        return Result.success(certDownloadRep);
    }

    @Override
    public Result getCertDetailBySN(Long raId, String sn) {
        CertDO cert = null;
        RevokedCertDO revokedCert  = null;
        OutdateCertDO outdateCert = null;
        Integer status = 0;
        Long templateId = null;
        CertDataDO certData = null;
        Integer type = 2;
        try {
            cert = raOpenApiDao.getCertDetailBySn(raId,sn);
            type = cert.getType();

            // A non-null row here overrides the stored status with 4, the same value reported for
            // the expired store.
            CertDO normalCheck = raOpenApiDao.checkNormalCert(raId, sn);
            if(null != normalCheck){
                status = 4;
            } else {
                status = cert.getStatus();
            }

            templateId = cert.getTemplateId();
            certData = getCertDataById(cert.getId());
        } catch (DAOException e){
            try {
                revokedCert = raOpenApiDao.getRevokedCertDetailBySn(raId,sn);
                type = revokedCert.getType();

                RevokedCertDO revokeCheck = raOpenApiDao.checkRevokeCert(raId, sn);
                if(null != revokeCheck){
                    status = 4;
                } else {
                    status = 3; // 废除
                }
                templateId = revokedCert.getTemplateId();
                certData = getCertDataById(revokedCert.getId());
            } catch (DAOException e1){
                try {
                    outdateCert = raOpenApiDao.getOutdateCertDetailBySn(raId,sn);
                    type = outdateCert.getType();
                    status = 4;// 已过期
                    templateId = outdateCert.getTemplateId();
                    certData = getCertDataById(outdateCert.getId());
                } catch (DAOException e2){
                    logger.info("根据sn查询证书详情无数据返回sn={}", sn);
                }
            }
        }

        if(null == cert && null == revokedCert && null == outdateCert){
            logger.info("证书信息不存在,sn={}",sn);
            return Result.failure(ErrorEnum.CERT_NOT_EXIST);
        }

        if(null == certData){
            logger.info("证书内容不存在,sn={}",sn);
            return Result.failure(ErrorEnum.CERT_DATA_NOT_EXIST);
        }

        // All in-use customized extensions are passed to the parser so their OIDs in the
        // certificate can be rendered alongside the standard fields.
        List<CustomizeExtensionDO> allUsedCustomizeExten = customizeExtenDao.getAllUsedCustomizeExten();
        String certDataDetail = certData.getData();
        Map<String, Object> certContentInfo = null;
        TemplateDO templateById;
        try {
            // Any parse or extraction failure is answered with CERT_DETAIL_FORMAT_ERROR rather
            // than thrown.
            X509Certificate certificate = CertUtil.getCertFromStr(certDataDetail);
            certContentInfo = certContentInfoUtil.getCertContentInfo(certificate, allUsedCustomizeExten);
            templateById = null;
        } catch (Exception e) {
            logger.error("证书详情格式读取异常",e);
            return Result.failure(ErrorEnum.CERT_DETAIL_FORMAT_ERROR);
        }

        try{
            // A template lookup error is thrown as ServiceException. A null template only leaves
            // templateName null in the response.
            templateById = raOpenApiDao.getTemplateById(templateId);
        } catch (DAOException e){
            logger.error("模板信息查询失败",e);
            throw new ServiceException("模板信息查询失败",e);
        }

        certContentInfo.put("status",status);
        // The text form of the numeric status comes from dicDataConverUtil, so status 3 and 4 map
        // to whatever labels that converter defines.
        String statusStr = dicDataConverUtil.ConverStatusToStr(status);
        certContentInfo.put("statusStr",statusStr);
        certContentInfo.put("templateName",templateById!=null?templateById.getName():null);
        certContentInfo.put("type",type);
        return Result.success(certContentInfo);
    }

    @Override
    public Result getRATemplateById(Long id) {
        List<RATemplateRep> raTemplateRepList = new ArrayList<>();
        try {
            List<TemplateDO> raTemplateCodes = raOpenApiDao.getRaTemplateCodes(id,TemplateTypeEnum.USER.getValue());
            String [] codes = new String[raTemplateCodes.size()];
            for (int i = 0;i< raTemplateCodes.size();i++ ) {
                codes[i] = raTemplateCodes.get(i).getCode();
            }
            Map<String, TemplateInfoVO> templatesByCodes = templateService.getTemplatesByCodes(codes);
            for (TemplateDO raTemplateCode :  raTemplateCodes) {
                String keyAlgStr = KeyAlgEnum.convert(raTemplateCode.getKeyAlg()).getDesc();
                RATemplateRep raTemplateRep = new RATemplateRep();
                BeanUtils.copyProperties(raTemplateCode,raTemplateRep);
                raTemplateRep.setBaseDn(raTemplateCode.getCustomizeDn());
                // Only the CA's display name is copied; the CA id itself is resolved through caDao
                // for each template.
                raTemplateRep.setUserCA(caDao.getCaById(raTemplateCode.getCaId()).getName());
                raTemplateRep.setKeyAlg(keyAlgStr);
                // signAlg is stored as a string and parsed as an Integer to look up its view name,
                // so a non-numeric value throws NumberFormatException.
                String signAlgStr = SignAlgTypeEnum.getViewAlgName(Integer.valueOf(raTemplateCode.getSignAlg()));
                raTemplateRep.setSignAlg(signAlgStr);

                String code = raTemplateCode.getCode();
                TemplateInfoVO templateInfoVO = templatesByCodes.get(code);
                // Templates missing from the batch result are still listed, just without temParas
                // and certPatterm.
                if (null != templateInfoVO) {
                    List<ExtensionVO> extensions = templateInfoVO.getExtensions();
                    List<Map<String, String>> temParas = new ArrayList<>();
                    if(CollectionUtils.isNotEmpty(extensions)){
                        for (ExtensionVO extension : extensions) {
                            Map<String, String> extPara = new HashMap<>();
                            // Only extensions flagged isInput == 1 become parameters. They are
                            // marked attrCustomize "0" and always attrRequired "1", with attrType
                            // taken from the extension value or "" when it is null.
                            if(extension.getIsInput().intValue() == 1){
                                extPara.put("attrName", extension.getName());
                                extPara.put("attrOid", extension.getExtnId());
                                extPara.put("attrType", extension.getValue() == null ? "" : extension.getValue());
                                extPara.put("attrValue", "");
                                extPara.put("attrCustomize","0");
                                extPara.put("attrRequired","1");
                            }
                            // Non-input extensions leave extPara empty, and this check keeps them
                            // out of the list.
                            if (!extPara.isEmpty()) {
                                temParas.add(extPara);
                            }
                        }
                    }
                    List<TemplateCustomizeExtensionVO> templateCustomizeExtensions = templateInfoVO.getCustomizeExtens();
                    if(CollectionUtils.isNotEmpty(templateCustomizeExtensions)){
                        for (TemplateCustomizeExtensionVO templateCustomizeExtensionVO : templateCustomizeExtensions) {
                            // Customized extensions are included only when isClient == 1. They are
                            // marked attrCustomize "1", with attrRequired copied from isRequest
                            // and attrType from the encode type.
                            if(templateCustomizeExtensionVO.getIsClient().intValue() == 1){
                                Map<String, String> extPara = new HashMap<>();
                                extPara.put("attrName", templateCustomizeExtensionVO.getCustomizeExtenName());
                                extPara.put("attrOid", templateCustomizeExtensionVO.getCustomizeExtenOid());
                                extPara.put("attrType", templateCustomizeExtensionVO.getEncodeType().toString());
                                extPara.put("attrValue", "");
                                extPara.put("attrCustomize","1");
                                extPara.put("attrRequired",templateCustomizeExtensionVO.getIsRequest().toString());
                                if (!extPara.isEmpty()) {
                                    temParas.add(extPara);
                                }
                            }
                        }
                    }
                    raTemplateRep.setTemParas(temParas);
                    raTemplateRep.setCertPatterm(templateInfoVO.getCertPatterm());
                }
                raTemplateRepList.add(raTemplateRep);
            }

        } catch (DAOException e) {
            logger.info("service查询RA授权模板列表异常");
            throw new ServiceException("service查询RA授权模板列表",e);
        }
        return Result.success(raTemplateRepList);
    }

    @Override
    public Result getTemplateDetail(Long id, String templateCode) {
        Result templateByCodeResult = null;
        try {
            List<TemplateDO> raTemplateList = raOpenApiDao.getRaTemplateCodes(id,TemplateTypeEnum.USER.getValue());
            boolean isNotBound=true;
            // The label sits on the if statement, so break outer leaves both the loop and the if
            // as soon as one bound code matches.
            outer:
            if(null != raTemplateList&&!raTemplateList.isEmpty()){
                for (TemplateDO raTemplate:raTemplateList) {
                    String raTempCode = raTemplate.getCode();
                    if(raTempCode.equals(templateCode)){
                        isNotBound = false;
                        break outer;
                    }
                }
            }
            if(isNotBound){
                return Result.failure(ErrorEnum.UNAUTHORIZED_REQUEST);
            }
            templateByCodeResult = templateService.getTemplateByCode(templateCode);
        } catch (ServiceException e) {
            throw new ServiceException("根据模板编号获取模板信息失败",e);
        }
        // Any unsuccessful template lookup is reported as TEMPLATE_NOT_EXIST, whatever error the
        // template service returned.
        if (!templateByCodeResult.isSuccess()) {
            return Result.failure(ErrorEnum.TEMPLATE_NOT_EXIST);
        }
        Object info = templateByCodeResult.getInfo();
        JSONObject parseObject = null;
        // The template is serialized to JSON and reparsed so keyAlg can be replaced by its
        // KeyAlgEnum description. For example, an integer keyAlg becomes that enum constant's desc
        // string. Null info yields a success Result with null payload.
        if(info!=null){
            String object2Json = JsonUtils.object2Json(info);
            parseObject = JSONObject.parseObject(object2Json);
            Integer keyAlg = (Integer) parseObject.get("keyAlg");
            String keyAlgStr = KeyAlgEnum.convert(keyAlg).getDesc();
            parseObject.put("keyAlg",keyAlgStr);
        }
        return Result.success(parseObject);
    }

    /**
     * Returns whatever the DAO returns, and callers treat null as missing content. A DAO error is
     * rethrown as ServiceException, which callers do not catch, so it never triggers their store
     * fallback.
     */
    private CertDataDO getCertDataById(Long id){
        CertDataDO certDataById = null;
        try {
            certDataById = certDataDao.queryCertDataById(id);
        } catch (DAOException e2) {
            logger.info("查询证书内容异常,certId={}",id);
            throw new ServiceException("service查询证书内容异常",e2);
        }
        return certDataById;
    }

    /**
     * Same contract as getCertDataById, but over the manager-certificate data table used for RA
     * administrator certificates.
     */
    private ManageCertDataDO getManageCertDataById(Long id){
        ManageCertDataDO manageCertDataById = null;
        try {
            manageCertDataById = managerCertDataDao.queryManagerCertDataById(id);
        } catch (DAOException e2) {
            logger.info("查询管理证书内容异常,certId={}",id);
            throw new ServiceException("service查询管理证书内容异常",e2);
        }
        return manageCertDataById;
    }

    @Override
    public RAinfoRep getRAInfoBySN(String sn) {
        TRA ra = null;
        RAinfoRep rAinfoRep = null;
        try {
            ra = raOpenApiDao.getRAInfoBySN(sn);
            rAinfoRep = new RAinfoRep();
            BeanUtils.copyProperties(ra,rAinfoRep);
        } catch (DAOException e) {
            throw new ServiceException("service查询RA信息异常",e);
        }
        return rAinfoRep;
    }

    @Override
    public Result getChallenge() {
        Map<String, String> challengeParam = new HashMap<>();
        byte[] sampleNonce = new byte[16];
        rand.nextBytes(sampleNonce);
        DEROctetString derOctetString = new DEROctetString(sampleNonce);
        challengeParam.put("challenge",derOctetString.toString());
        return Result.success(challengeParam);
    }

    @Override
    public Result RALoginVerify( Map<String, Object> parMap,long raId) {
        String sn = (String) parMap.get("sn");
        Integer alg = (Integer) parMap.get("alg");
        ManageCertDO certDO = null;
        RevokedManageCertDO revokCertDO = null;
        OutdateManageCertDO outdateManageCertDO = null;
        ManageCertDataDO certData = null;
        Long pairCertId = null;
        Integer certType = null;
        Integer certStatus = RALoginResp.DEFULT_CERTSTATUS;
        Integer adminType = RALoginResp.DEFULT_ADMINTYPE;
        Long managerCertId = null;
        try {
            certDO = managereCertDao.getManagerCertsBySn(sn);
            if(null != certDO){
                certStatus = certDO.getStatus();
                managerCertId = certDO.getId();
                certType = certDO.getType();
                pairCertId = certDO.getPairCertId();
                certData = getManageCertDataById(certDO.getId());
            } else {
                revokCertDO = revokeManagerCertDao.getRevokManagerCertsBySn(sn);
                if(null != revokCertDO){
                    certStatus = 3;
                    managerCertId = revokCertDO.getId();
                    certType = revokCertDO.getType();
                    pairCertId = revokCertDO.getPairCertId();
                    certData = getManageCertDataById(revokCertDO.getId());
                } else {
                    outdateManageCertDO = outDateManagerCertDao.getOutDateManagerCertsBySn(sn);
                    if(null != outdateManageCertDO){
                        certStatus = 4;
                        managerCertId = outdateManageCertDO.getId();
                        certType = outdateManageCertDO.getType();
                        pairCertId = outdateManageCertDO.getPairCertId();
                        certData = getManageCertDataById(outdateManageCertDO.getId());
                    }
                }
            }
        } catch (DAOException e2) {
            logger.info("根据sn查询RA证书详情无数据返回sn={}", sn);
            throw new ServiceException("service根据sn查询RA证书详情", e2);
        }

        if(null == certDO && null == revokCertDO && null == outdateManageCertDO){
            logger.info("证书信息不存在,sn={}",sn);
            return Result.failure(ErrorEnum.CERT_NOT_EXIST);
        }

        RaAdminCertDO raAdminCertDO = raAdminCertDao.getRaAdminCertByManageId(managerCertId);
        // A missing binding, a null RA id or a different RA id is answered with the same
        // CERT_NOT_EXIST as a missing certificate. getRaId is unboxed here, so the ids are
        // compared by value.
        if(raAdminCertDO == null || raAdminCertDO.getRaId() ==null || raAdminCertDO.getRaId() !=raId){
            logger.info("证书信息不存在,sn={}",sn);
            return Result.failure(ErrorEnum.CERT_NOT_EXIST);
        }

        // Both halves of the pair must have stored content; login fails with CERT_DATA_NOT_EXIST
        // if either is absent.
        ManageCertDataDO pairCertData = getManageCertDataById(pairCertId);
        if(null == certData || null == pairCertData){
            logger.info("证书内容不存在");
            return Result.failure(ErrorEnum.CERT_DATA_NOT_EXIST);
        }

        RALoginResp raLoginResp = new RALoginResp();
        // Here type 1 marks the found certificate as the signing half, and any other type makes
        // the pair the signing certificate. This differs from getDownloadCerts, which keys on type
        // 3 for encryption.
        if(certType.intValue() == 1){  //签名证书
            raLoginResp.setSignCertData(certData.getData());
            raLoginResp.setEncCertData(pairCertData.getData());
        }else{
            raLoginResp.setSignCertData(pairCertData.getData());
            raLoginResp.setEncCertData(certData.getData());
        }

        // The binding was already confirmed above, so this re-query normally supplies the role
        // type. DEFULT_ADMINTYPE remains only if no row comes back.
        if(null != managerCertId) {
            RaAdminCertDO raAdminCertByManageId = raAdminCertDao.getRaAdminCertByManageId(managerCertId);
            if (null != raAdminCertByManageId) {
                adminType = raAdminCertByManageId.getRoleType();
            }
        }
        raLoginResp.setAdminType(adminType);
        raLoginResp.setSignCertStatus(certStatus);

        return Result.success(raLoginResp);
    }

    @Override
    public Result getRAmanageTemplateInfo() {
        TemplateInfoVO innerTemplateByType = null;
        try {
            innerTemplateByType = templateService.getInnerTemplateByType(null, TemplateTypeEnum.MANAGER.getValue());
        } catch (ServiceException e) {
            logger.error("ca-openapi-service查询RA管理模板信息异常");
            throw e;
        }

        if(null != innerTemplateByType){  //存在管理证书模板
            RAmanageTemplVO raManageTemplVO = new RAmanageTemplVO();
            BeanUtils.copyProperties(innerTemplateByType,raManageTemplVO);
            // Only two names are produced: RSA when keyAlg equals the RSA value, and SM2 for any
            // other value.
            raManageTemplVO.setKeyAlgStr(raManageTemplVO.getKeyAlg() == KeyAlgEnum.RSA.getValue()?KeyAlgEnum.RSA.name():KeyAlgEnum.SM2.name());
            String signAlgStr = SignAlgTypeEnum.getViewAlgName(Integer.valueOf(raManageTemplVO.getSignAlg()));
            raManageTemplVO.setSignAlgStr(signAlgStr);
            raManageTemplVO.setKeyAlg(innerTemplateByType.getKeyAlg());

            List<ExtensionVO> extensions = innerTemplateByType.getExtensions();
            List<Map<String, String>> temParas = new ArrayList<>();
            if(null != extensions && !extensions.isEmpty()){
                for (ExtensionVO extension : extensions) {
                    Map<String, String> extPara = new HashMap<>();
                    // Manager template parameters carry only the four attr fields. attrCustomize
                    // and attrRequired are not set, unlike the user-template listing.
                    if(extension.getIsInput().intValue() == 1){
                        extPara.put("attrName", extension.getName());
                        extPara.put("attrOid", extension.getExtnId());
                        extPara.put("attrType", extension.getValue() == null ? "" : extension.getValue());
                        extPara.put("attrValue", "");
                    }
                    if (!extPara.isEmpty()) {
                        temParas.add(extPara);
                    }
                }
            }

            raManageTemplVO.setTemParas(temParas);
            return Result.success(raManageTemplVO);
        }else {
            return Result.failure(ErrorEnum.TEMPLATE_NOT_EXIST);
        }
    }
    
    /**
     * @param signAlgName : 签名算法:SHA256withECDSA
     * @param publicKey : 公钥
     * @param sourceData : 原文
     * @param signData : 签名值
     */
    @Override
    public boolean verifySign(String signAlgName, PublicKey publicKey, byte[] sourceData, byte[] signData) {
        try{
            int digest;
            if(signAlgName.equalsIgnoreCase(GMSSLSignatureAlgorithm.SHA1_WITH_RSA.getSigAlgName())){
                digest = DigestAlgEnum.SHA1.getValue();
            } else if(signAlgName.equalsIgnoreCase(GMSSLSignatureAlgorithm.SHA256_WITH_RSA.getSigAlgName())){
                digest = DigestAlgEnum.SHA256.getValue();
            } else if(signAlgName.equalsIgnoreCase(GMSSLSignatureAlgorithm.SM3_WITH_SM2.getSigAlgName())){
                digest = DigestAlgEnum.SM3.getValue();
            } else if(signAlgName.equalsIgnoreCase(GMSSLSignatureAlgorithm.SHA256_WITH_ECDSA.getSigAlgName())){
                digest = DigestAlgEnum.SHA256.getValue();
            } else {
                logger.info("不支持的签名算法：" + signAlgName);
                throw new RuntimeException("不支持的签名算法");
            }

            // 管理CA用于验证RA管理员签名
            CaInfoVO caInfoVO = (CaInfoVO) Constants.CA_INFO.get(Constants.ADMIN_CA_ID);
            return hsmManager.verifySign(caInfoVO.getKeyAlg(), digest, publicKey, sourceData, signData);
        }catch (Exception e){
            throw new ServiceException("验证签名失败", e);
        }
    }

    @Override
    public Result getRaServerCertByRaId(String sn) {
        ManageCertDataDO queryManagerCertDataById = null;
        try {
            ManageCertDO managerCertsBySn = managereCertDao.getManagerCertsBySn(sn);
            if(null !=managerCertsBySn){
                queryManagerCertDataById = managerCertDataDao.queryManagerCertDataById(managerCertsBySn.getId());
            }
        } catch (DAOException e) {
            throw new ServiceException("查询RA服务器证书失败，",e);
        }

        return Result.success(queryManagerCertDataById);
    }

}
