/*
 * Builds a chained, signed record for each audit-log period, and lets callers list and verify
 * those records. saveAndSignAuditLog collects the audit logs of the last periodTime hours and
 * digests each one. It appends the previous period's signature, digests the joined string again,
 * and signs that result with the CA server key. It then signs the period record itself, saves it,
 * and links every included log through relation rows. verifyPeriodAuditLogSign rebuilds the same
 * digest from the linked logs and from the record whose id is one lower, then checks both
 * signatures against the server certificate stored in the period. The listing methods turn stored
 * rows into view objects; the per-log listing also checks each log's operator and server
 * signatures.
 */
package com.ralvalor.pki.ca.securityaudit.service.log;

import com.ralvalor.pki.auditlog.dao.AuditLogDao;
import com.ralvalor.pki.auditlog.dao.PeriodAuditLogDao;
import com.ralvalor.pki.auditlog.dao.PeriodAuditLogRelationDao;
import com.ralvalor.pki.auditlog.dao.model.AuditLogDO;
import com.ralvalor.pki.auditlog.dao.model.PeriodAuditLogDO;
import com.ralvalor.pki.auditlog.dao.model.PeriodAuditLogRelationDO;
import com.ralvalor.pki.auditlog.service.PeriodAuditLogService;
import com.ralvalor.pki.auditlog.service.bean.AuditLogIsAuditEnum;
import com.ralvalor.pki.auditlog.service.bean.AuditLogIsVerifyEnum;
import com.ralvalor.pki.auditlog.service.bean.AuditLogListVO;
import com.ralvalor.pki.auditlog.service.bean.AuditLogResultEnum;
import com.ralvalor.pki.auditlog.service.bean.PeriodAuditLogListVO;
import com.ralvalor.pki.auditlog.service.bean.ca.AuditLogOperatorTypeEnum;
import com.ralvalor.pki.cache.RedisClient;
import com.ralvalor.pki.ca.certmanager.dao.ManagerCertDataDao;
import com.ralvalor.pki.ca.certmanager.dao.models.ManageCertDataDO;
import com.ralvalor.pki.ca.certmanager.service.camanagecert.ICaManageCertService;
import com.ralvalor.pki.ca.core.Constants;
import com.ralvalor.pki.ca.core.ca.util.gm.cert.CertUtil;
import com.ralvalor.pki.ca.core.common.ConfigUtil;
import com.ralvalor.pki.ca.core.common.ErrorEnum;
import com.ralvalor.pki.ca.core.common.Result;
import com.ralvalor.pki.ca.core.configBasic.bean.CaPwdBean;
import com.ralvalor.pki.ca.core.configBasic.bean.CaSoftServerPwdBean;
import com.ralvalor.pki.ca.core.enums.DigestAlgEnum;
import com.ralvalor.pki.ca.core.enums.KeyAlgEnum;
import com.ralvalor.pki.ca.core.enums.SignAlgTypeEnum;
import com.ralvalor.pki.ca.core.pkcs7.SignedDataInfo;
import com.ralvalor.pki.ca.core.pkcs7.SignedDataUtil;
import com.ralvalor.pki.ca.core.util.CertUtils;
import com.ralvalor.pki.ca.core.util.DnUtil;
import com.ralvalor.pki.ca.core.util.time.DateTimeUtil;
import com.ralvalor.pki.ca.core.vo.CaInfoVO;
import com.ralvalor.pki.ca.hsm.manager.HsmManager;
import com.ralvalor.pki.ca.securitymanager.dao.CaServerCertDao;
import com.ralvalor.pki.ca.securitymanager.dao.model.CaServerCertDo;
import com.ralvalor.pki.core.bean.CoreResult;
import com.ralvalor.pki.core.bean.ErrorBean;
import com.ralvalor.pki.core.bean.PageInfo;
import com.ralvalor.pki.core.constants.RedisKey;
import com.ralvalor.pki.gmssl.core.utils.GMSSLBCSignUtils;
import com.ralvalor.pki.gmssl.core.utils.GMSSLByteArrayUtils;
import com.ralvalor.pki.gmssl.crypto.utils.GMSSLRSASignUtils;
import com.ralvalor.pki.gmssl.crypto.utils.GMSSLSHA1DigestUtils;
import com.ralvalor.pki.gmssl.crypto.utils.GMSSLSHA256DigestUtils;
import com.ralvalor.pki.gmssl.crypto.utils.GMSSLSM2SignUtils;
import com.ralvalor.pki.gmssl.crypto.utils.GMSSLSM3DigestUtils;
import com.ralvalor.pki.gmssl.x509.utils.bean.GMSSLSignatureAlgorithm;

import java.net.InetAddress;
import java.security.cert.X509Certificate;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import javax.annotation.Resource;

import org.apache.commons.lang3.StringUtils;
import org.bouncycastle.asn1.gm.GMObjectIdentifiers;
import org.bouncycastle.asn1.nist.NISTObjectIdentifiers;
import org.bouncycastle.asn1.oiw.OIWObjectIdentifiers;
import org.bouncycastle.asn1.pkcs.PKCSObjectIdentifiers;
import org.bouncycastle.util.encoders.Base64;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.core.env.Environment;
import org.springframework.stereotype.Service;

/**
 * Registered as a Spring service with injected collaborators. The signing and verifying branches
 * also read static CA and device settings from Constants, so their results depend on that shared
 * global state as well as on the arguments.
 */
@Service
public class PeriodAuditLogServiceImpl implements PeriodAuditLogService {

    private Logger logger = LoggerFactory.getLogger(this.getClass());

    private static final String SM3_WITH_SM2 = GMSSLSignatureAlgorithm.SM3_WITH_SM2.getSigAlgName();
    private static final String SHA1_WITH_RSA = GMSSLSignatureAlgorithm.SHA1_WITH_RSA.getSigAlgName();
    /**
     * Every RSA sign and verify call in this class passes this name, so RSA signatures here are
     * always SHA-256 based, whatever algorithm the server certificate itself names.
     */
    private static final String SHA256_WITH_RSA = GMSSLSignatureAlgorithm.SHA256_WITH_RSA.getSigAlgName();

    /**
     * Source of the raw audit logs, selected by a start and end time string.
     */
    @Autowired
    public AuditLogDao auditLogDao;

    /**
     * Stores and reads period records, and also loads audit logs from an id list for listing and
     * verification.
     */
    @Autowired
    public PeriodAuditLogDao periodAuditLogDao;

    /**
     * Link rows between a period record and the audit logs it covers. Verification rebuilds the
     * digest input only from these rows, so they must stay complete.
     */
    @Autowired
    public PeriodAuditLogRelationDao periodAuditLogRelationDao;

    /**
     * Gives the current CA server certificate when signing, and a certificate by its stored id
     * when verifying.
     */
    @Resource
    private CaServerCertDao caServerCertDao;

    /**
     * Turns a certificate id into the stored certificate text that is parsed below.
     */
    @Resource
    private ManagerCertDataDao managerCertDataDao;

    /**
     * Used only to check the operators' and auditors' PKCS#7 signatures in the per-log listing.
     */
    @Resource
    private HsmManager hsmManager;

    /**
     * Gives the root configuration path, which is handed to the server-key lookup.
     */
    @Resource
    private Environment env;

    /**
     * Loads the software server signing key from the configuration path.
     */
    @Resource
    private ICaManageCertService iCaManageCertService;

    /**
     * Holds the cross-node lock key for the scheduled period audit.
     */
    @Resource
    private RedisClient redisClient;

    /**
     * Chain input for the first period. When no earlier record exists, this blank string stands in
     * for the previous signature.
     */
    private static final String EMPTYSTR = "";
    /**
     * Id of the first period record. Verification treats this id as having no predecessor and uses
     * EMPTYSTR as its chain input.
     */
    private static final int PID = 1;

    /**
     * 按周期保存审计日志
     * @param periodTime
     * @return
     */
    @Override
    public CoreResult saveAndSignAuditLog(Integer periodTime) {
        logger.info("周期审计日志开始>>>>>>>>>>>>>");
        try {
        // endTime is taken once and reused three times: as the window end, as the record's period
        // end and as its operate time. All three therefore carry the same instant.
        String endTime = DateTimeUtil.dateToStr(new Date());
        // The window reaches periodTime hours back from now. For example, periodTime 24 gives 24 ×
        // 3,600,000 = 86,400,000 ms. A null periodTime throws here and is reported like any other
        // failure below.
        String startTime = DateTimeUtil.longToDateStr(DateTimeUtil.dateTimeStrToLong(endTime) - 3600000L * periodTime);
        //查询这段时间的审计日志
        List<AuditLogDO> auditLogDOS = auditLogDao.getAuditLogListbyPeriod(startTime,endTime);
        // The record is filled in stages: period bounds, then server certificate and subject, then
        // result and audit signature. operatorBase64Encode is called on it only after those fields
        // are set, so the operation signature covers whatever that encoding reads at that point.
        PeriodAuditLogDO periodAuditLogDO = new PeriodAuditLogDO();
        periodAuditLogDO.setSignPeriodStart(DateTimeUtil.strToDate(startTime));
        periodAuditLogDO.setSignPeriodEnd(DateTimeUtil.strToDate(endTime));
        //查询当前CA服务器签名证书
        CaServerCertDo caServerCertDo = caServerCertDao.getCurrentCaServerCert();
        // Without a current server certificate nothing can be signed, so the method returns an
        // error before anything is written.
        if (null == caServerCertDo) {
            logger.error("ca server cert is null!");
            return new CoreResult(-1, null,new ErrorBean(ErrorEnum.SIGN_CERT_OR_ENC_CERT_IS_EMPTY.getCode(),ErrorEnum.SIGN_CERT_OR_ENC_CERT_IS_EMPTY.getDesc()));
        }
        // The certificate text is found through the manage-cert id held by the server-cert row.
        ManageCertDataDO manageCertDataDO = managerCertDataDao.queryManagerCertDataById(caServerCertDo.getManageCertId());

        X509Certificate serverCert = CertUtils.getCertFromStr(manageCertDataDO.getData());
        // A null parse result gets the same error as a missing server certificate row.
        if (null == serverCert) {
            logger.error("ca server cert is null!");
            return new CoreResult(-1, null,new ErrorBean(ErrorEnum.SIGN_CERT_OR_ENC_CERT_IS_EMPTY.getCode(),ErrorEnum.SIGN_CERT_OR_ENC_CERT_IS_EMPTY.getDesc()));
        }
        // The server-cert row id is stored so that verification later loads this exact
        // certificate, not whichever one is current then.
        periodAuditLogDO.setServerCertId(caServerCertDo.getId());
        // The subject DN is stored in reversed RFC 4519 order, and the period listing shows it as
        // it is stored.
        String serverSubject = DnUtil.reverseDnSeq(DnUtil.getRFC4519X500Name(serverCert.getSubjectDN().getName()));
        periodAuditLogDO.setServerSubject(serverSubject);
        //获取最后一条审计日志记录
        PeriodAuditLogDO maxIdPeriodAuditLogDO = periodAuditLogDao.getMaxIdPeriodAuditLog();
        String periodAuditLogSign;
        // With no prior record the chain starts from the empty string. Verification mirrors this
        // for the record with id 1.
        if(null == maxIdPeriodAuditLogDO){
            periodAuditLogSign = EMPTYSTR;
        }else{
            periodAuditLogSign = maxIdPeriodAuditLogDO.getAuditLogSign();
        }

        // The digest algorithm follows the certificate's signature algorithm name, while the
        // signing branches below follow the CA key algorithm. Verification uses the same pair, so
        // both choices must stay the same on both sides.
        String signAlg = serverCert.getSigAlgName();
        // contentAudit is a digest string, not the logs themselves. The audit signature below
        // covers only this digest.
        String contentAudit = getDistAuditLogList(auditLogDOS,signAlg,periodAuditLogSign);

        if (logger.isDebugEnabled()) {
            logger.debug(">>>>>>>>>>>>> 审计签名 原文 {}", contentAudit);
        }

            String signAduit = null;
            String configPath = ConfigUtil.getRootConfigPath(env);
            // The admin CA's entry in the shared CA_INFO map decides the key algorithm. For SM2 on
            // the hardware device, it also supplies the key index and PIN.
            CaInfoVO caInfoVO = (CaInfoVO) Constants.CA_INFO.get(Constants.ADMIN_CA_ID);
            CaPwdBean caServerPwdConfig = caInfoVO.getCaServerPwdConfig();
            CaSoftServerPwdBean caSoftServerPwdBean = null;
            // The software key is loaded unless the CA uses SM2 on the hardware device, which
            // signs with a stored key index instead. For RSA and NIST this bean must be present,
            // or the branches below throw into the catch.
            if (caInfoVO.getKeyAlg() != KeyAlgEnum.SM2.getValue() || Constants.CRYPT_DEVICE_TYPE.intValue() != Constants.CRYPT_DEVICE_XDJA_HSM) {
                caSoftServerPwdBean = iCaManageCertService.getCaCurrServerKey(configPath);
            }
            // RSA signing returns the signature already as a string, which is stored as it is.
            if (caInfoVO.getKeyAlg() == KeyAlgEnum.RSA.getValue()) {
                signAduit = GMSSLRSASignUtils.signByBC(SHA256_WITH_RSA, caSoftServerPwdBean.getSignPrivateKey(), contentAudit);
            } else if (caInfoVO.getKeyAlg() == KeyAlgEnum.NIST.getValue()) {
                // The ECDSA utility returns raw bytes, so they are Base64 encoded here before
                // storing. Verification decodes them the same way before checking.
                byte[] bytes = GMSSLBCSignUtils.generateSignature(
                        SignAlgTypeEnum.SHA256_WITH_ECDSA.getAlgName(), caSoftServerPwdBean.getSignPrivateKey(), contentAudit.getBytes());
                signAduit = Base64.toBase64String(bytes);
            } else if (caInfoVO.getKeyAlg() == KeyAlgEnum.SM2.getValue()) {
                // SM2 on the hardware device signs with the key held at keyIndex, unlocked by the
                // configured PIN. Any other device type uses the software key.
                if (Constants.CRYPT_DEVICE_TYPE.intValue() == Constants.CRYPT_DEVICE_XDJA_HSM) {
                    Integer keyIndex = caServerPwdConfig.getKeyIndex();
                    String privateKeyPin = caServerPwdConfig.getPrivateKeyPin();
                    signAduit = GMSSLSM2SignUtils.signByYunhsm(keyIndex, privateKeyPin, contentAudit);
                } else {
                    signAduit = GMSSLSM2SignUtils.signByBC(caSoftServerPwdBean.getSignPrivateKey(), contentAudit);
                }
            } else {
                logger.error("不支持的签名算法");
                return new CoreResult(-1, null,new ErrorBean(ErrorEnum.NOT_SUPPORTED_SIGN_ALG.getCode(),ErrorEnum.NOT_SUPPORTED_SIGN_ALG.getDesc()));
            }
            // The result and audit signature are set before contentOperate is encoded, so the
            // operation signature is taken over a record that already holds them.
            periodAuditLogDO.setOperateResult(AuditLogResultEnum.SUCCESS.id);
            periodAuditLogDO.setAuditLogSign(signAduit);
            if (logger.isDebugEnabled()) {
                logger.debug(">>>>>>>>>>>>> 审计签名 {}", signAduit);
            }
            // The second signature covers this record's own encoding rather than the log digest.
            // Verification re-encodes the stored record and checks it with the same key.
            String contentOperate = periodAuditLogDO.operatorBase64Encode();
            if (logger.isDebugEnabled()) {
                logger.debug(">>>>>>>>>>>>> 服务器操作签名 原文 {}", contentOperate);
            }

            String signOperate = null;
            // The same key-source rule as for the audit signature applies, and the software key
            // bean is loaded again here.
            if (caInfoVO.getKeyAlg() != KeyAlgEnum.SM2.getValue() || Constants.CRYPT_DEVICE_TYPE.intValue() != Constants.CRYPT_DEVICE_XDJA_HSM) {
                caSoftServerPwdBean = iCaManageCertService.getCaCurrServerKey(configPath);
            }
            // These branches mirror the audit signing above, so both signatures of one period use
            // one key and one algorithm.
            if (caInfoVO.getKeyAlg() == KeyAlgEnum.RSA.getValue()) {
                signOperate = GMSSLRSASignUtils.signByBC(SHA256_WITH_RSA, caSoftServerPwdBean.getSignPrivateKey(), contentOperate);
            } else if (caInfoVO.getKeyAlg() == KeyAlgEnum.NIST.getValue()) {
                byte[] bytes = GMSSLBCSignUtils.generateSignature(
                        SignAlgTypeEnum.SHA256_WITH_ECDSA.getAlgName(), caSoftServerPwdBean.getSignPrivateKey(), contentOperate.getBytes());
                signOperate = Base64.toBase64String(bytes);
            } else if (caInfoVO.getKeyAlg() == KeyAlgEnum.SM2.getValue()) {
                if (Constants.CRYPT_DEVICE_TYPE.intValue() == Constants.CRYPT_DEVICE_XDJA_HSM) {
                    Integer keyIndex = caServerPwdConfig.getKeyIndex();
                    String privateKeyPin = caServerPwdConfig.getPrivateKeyPin();
                    signOperate = GMSSLSM2SignUtils.signByYunhsm(keyIndex, privateKeyPin, contentOperate);
                } else {
                    signOperate  = GMSSLSM2SignUtils.signByBC(caSoftServerPwdBean.getSignPrivateKey(), contentOperate);
                }
            } else {
                // Reached only for an unsupported key algorithm; nothing has been saved yet at
                // this point.
                logger.error("不支持的签名算法");
                return new CoreResult(-1, null,new ErrorBean(ErrorEnum.NOT_SUPPORTED_SIGN_ALG.getCode(),ErrorEnum.NOT_SUPPORTED_SIGN_ALG.getDesc()));
            }
            if (logger.isDebugEnabled()) {
                logger.debug(">>>>>>>>>>>>> 服务器操作签名 {}", signOperate);
            }
            periodAuditLogDO.setServerOperatorSign(signOperate);
            // The operate time equals the period end, both parsed from the same endTime string.
            periodAuditLogDO.setOperateTime(DateTimeUtil.strToDate(endTime));
            //保存周期审计日志表
            periodAuditLogDO = periodAuditLogDao.savePeriodAuditLog(periodAuditLogDO);
            //保存关联表
            List<PeriodAuditLogRelationDO> periodAuditLogRelationDOS = new ArrayList<>();
            PeriodAuditLogRelationDO periodAuditLogRelationDO = null;
            // One link row is made per log in the window. An empty window still saves a signed
            // period record, and insertList then receives an empty list.
            for (AuditLogDO auditLogDO : auditLogDOS) {
                periodAuditLogRelationDO = new PeriodAuditLogRelationDO();
                periodAuditLogRelationDO.setPeriodLogId(periodAuditLogDO.getId());
                periodAuditLogRelationDO.setAuditLogId(auditLogDO.getId());
                periodAuditLogRelationDO.setCreateTime(new Date());
                periodAuditLogRelationDOS.add(periodAuditLogRelationDO);
            }
           // 批量插入
            periodAuditLogRelationDao.insertList(periodAuditLogRelationDOS);

        } catch(Exception e){
            // Any exception is logged and returned as an internal server error. This covers a null
            // periodTime, a missing certificate row, a missing key bean, or a failure in a DAO or
            // a signing call.
            logger.error("周期审计日志异常", e);
            return new CoreResult(-1, null,new ErrorBean(ErrorEnum.SERVER_INTERNAL_EXCEPTION.getCode(),ErrorEnum.SERVER_INTERNAL_EXCEPTION.getDesc()));
        }
        logger.info("周期审计日志结束>>>>>>>>>>>>>");
        // Code 0 with no data marks success. The caller gets no id of the new record.
        return new CoreResult(0, null);
    }

    /**
     * 计算一个周期内所有的审计日志的摘要
     * @param auditLogDOS
     * @param signAlgName
     * @param periodAuditLogSign
     * @return
     * @throws Exception
     */
    private String getDistAuditLogList(List<AuditLogDO> auditLogDOS ,String signAlgName ,String periodAuditLogSign) throws Exception {
        // Worked mapping: SHA256withRSA or SHA256withECDSA selects SHA256. SM3withSM2 selects the
        // SM3 digest under the label SM2. Any other name, such as SHA1withRSA, falls back to SHA1.
        // The match ignores case.
        String digestName = null;
        if(signAlgName.equalsIgnoreCase("SHA256withRSA") || signAlgName.equalsIgnoreCase("SHA256withECDSA")){
            digestName = "SHA256";
        } else if(signAlgName.equalsIgnoreCase("SM3withSM2")){
            digestName = "SM2";
        } else{
            digestName = "SHA1";
        }
        // Per-log digests are joined in the order the list arrives. Signing and verification must
        // therefore get the logs in the same order, or the final digest differs.
        StringBuffer sbDigest = new StringBuffer();
        String auditLogStr = null;
        for (AuditLogDO auditLogDO : auditLogDOS) {
            // The device type only decides whether the digest runs on the hardware device or in
            // software. The algorithm chosen above is the same in both cases.
            if(Constants.CRYPT_DEVICE_TYPE.intValue() == Constants.CRYPT_DEVICE_XDJA_HSM){
                if(digestName.equalsIgnoreCase("SHA256")){
                    // Each log is digested from its operatorBase64Encode form. A change in any
                    // field that this encoding reads therefore changes the period's digest.
                    auditLogStr = GMSSLSHA256DigestUtils.digestByYunHsm(auditLogDO.operatorBase64Encode());
                } else if( digestName.equalsIgnoreCase("SM2")){
                    auditLogStr = GMSSLSM3DigestUtils.digestByYunhsm(auditLogDO.operatorBase64Encode());
                } else{
                    auditLogStr = GMSSLSHA1DigestUtils.digestByYunHsm(auditLogDO.operatorBase64Encode());
                }
            }else{
                if(digestName.equalsIgnoreCase("SHA256")){
                    auditLogStr = GMSSLSHA256DigestUtils.digestByBC(auditLogDO.operatorBase64Encode());
                } else if( digestName.equalsIgnoreCase("SM2")){
                    auditLogStr = GMSSLSM3DigestUtils.digestByBC(auditLogDO.operatorBase64Encode());
                } else{
                    auditLogStr = GMSSLSHA1DigestUtils.digestByBC(auditLogDO.operatorBase64Encode());
                }
            }
            sbDigest.append(auditLogStr);
        }
        // The previous period's signature is Base64 encoded and appended after all log digests.
        // Example with two logs A and B: digest(A) + digest(B) + Base64(previous signature).
        sbDigest.append(GMSSLByteArrayUtils.base64Encode(periodAuditLogSign.getBytes()));
        // The joined string is Base64 encoded and digested once more, so the method returns a
        // single digest however many logs the period holds.
        if(Constants.CRYPT_DEVICE_TYPE.intValue() == Constants.CRYPT_DEVICE_XDJA_HSM){
            if(digestName.equalsIgnoreCase("SHA256")){
                return GMSSLSHA256DigestUtils.digestByYunHsm(GMSSLByteArrayUtils.base64Encode(sbDigest.toString().getBytes()));
            } else if( digestName.equalsIgnoreCase("SM2")){
                return GMSSLSM3DigestUtils.digestByYunhsm(GMSSLByteArrayUtils.base64Encode(sbDigest.toString().getBytes()));
            } else{
                return GMSSLSHA1DigestUtils.digestByYunHsm(GMSSLByteArrayUtils.base64Encode(sbDigest.toString().getBytes()));
            }
        }else{
            if(digestName.equalsIgnoreCase("SHA256")){
                return GMSSLSHA256DigestUtils.digestByBC(GMSSLByteArrayUtils.base64Encode(sbDigest.toString().getBytes()));
            } else if( digestName.equalsIgnoreCase("SM2")){
                return GMSSLSM3DigestUtils.digestByBC(GMSSLByteArrayUtils.base64Encode(sbDigest.toString().getBytes()));
            } else{
                return GMSSLSHA1DigestUtils.digestByBC(GMSSLByteArrayUtils.base64Encode(sbDigest.toString().getBytes()));
            }
        }


    }

    /**
     * Runs the periodic audit on one node only: the node that finds the lock key blank and sets it
     * first (SET NX) stores its address there for 60 seconds and runs it; the others only log the
     * holder. The key is not removed afterwards; it expires on its own.
     */
    @Override
    public void saveAndSignAuditLogLock(Integer periodTime) {
        // The key is read before the lock attempt. A node that reads a blank key but then loses
        // the SET NX race goes to the else branch and logs the value it read, which may be blank.
        String lockIp = redisClient.get(RedisKey.LOCK_AUDIT_PERIOD);
        if (StringUtils.isBlank(lockIp) && redisClient.lock(RedisKey.LOCK_AUDIT_PERIOD, getAddressIp(), 60)) {
            // The returned CoreResult is not used, so a failed period shows up only in the log.
            saveAndSignAuditLog(periodTime);
        } else {
            logger.info("scheduler lock audit period ip : {}", lockIp);
        }
    }

    /**
     * Gives the local host address that is stored as the lock value. If the lookup throws, it logs
     * the error and returns null, and that null is what gets passed to the lock call.
     */
    private String getAddressIp() {
        try {
            return InetAddress.getLocalHost().getHostAddress();
        } catch (Exception e) {
            logger.error("获取服务器IP地址异常");
            return null;
        }
    }

    @Override
    public CoreResult getPeriodAuditLogList(Integer pageNo, Integer pageSize, String startTime, String endTime){
            // pageNo and pageSize both 0 means no paging: the DAO returns a plain list. Any other
            // pair returns a PageInfo whose data list is replaced by view objects. A null pageNo
            // or pageSize throws on unboxing.
            if(pageNo == 0 && pageSize == 0){
            List<PeriodAuditLogDO> doList=(List<PeriodAuditLogDO>) periodAuditLogDao.getPeriodAuditLogList(pageNo,pageSize,startTime,endTime);
            return new CoreResult(0 ,this.setDataList(doList));
        }
        PageInfo list=(PageInfo)periodAuditLogDao.getPeriodAuditLogList(pageNo,pageSize,startTime,endTime);
        // The page's data list is swapped for view objects, while its counts from the DAO are
        // kept.
        list.setDatas(this.setDataList((List<PeriodAuditLogDO>)list.getDatas()));
        return new CoreResult(0,list);
    }

    /**
     * 转换周期审计日志列表
     * @param periodAuditLogList
     * @return
     */
    private List<PeriodAuditLogListVO> setDataList(List<PeriodAuditLogDO> periodAuditLogList){
        List<PeriodAuditLogListVO> infos=new ArrayList<PeriodAuditLogListVO>();
        // Elements are taken as Object and cast back, so any non-period element would fail with a
        // ClassCastException.
        for (Object obj:periodAuditLogList){
            PeriodAuditLogDO logDo=(PeriodAuditLogDO) obj;
            PeriodAuditLogListVO logVo=new PeriodAuditLogListVO();
            logVo.setId(logDo.getId());
            logVo.setOperateResult(logDo.getOperateResult());
            // The numeric result id is turned into its display text through AuditLogResultEnum.
            logVo.setOperateResultString(AuditLogResultEnum.getValueFromId(logDo.getOperateResult()));
            logVo.setOperateTime((logDo.getOperateTime()));
            logVo.setServerSubject(logDo.getServerSubject());
            logVo.setSignPeriodStart(logDo.getSignPeriodStart());
            logVo.setSignPeriodEnd(logDo.getSignPeriodEnd());
            infos.add(logVo);
        }
        return  infos;
    }

    @Override
    public CoreResult getAuditLogList(long periodLogId ,Integer pageNo,Integer pageSize){
        // Paging runs over the period's relation rows, not over the logs themselves. The record
        // count therefore reflects the number of links to this period.
        PageInfo relationPageInfo = periodAuditLogRelationDao.getPageInfoByPeriodId(periodLogId,pageNo,pageSize);
        List<Long> auditLogIds = new ArrayList<>();
        //获取日志id
        List<PeriodAuditLogRelationDO>  periodAuditLogRelationDOS = (List<PeriodAuditLogRelationDO> )relationPageInfo.getDatas();
        for(PeriodAuditLogRelationDO periodAuditLogRelationDO:periodAuditLogRelationDOS){
            auditLogIds.add(periodAuditLogRelationDO.getAuditLogId());
        }
        //如果查询不到关联数据
        if(auditLogIds.isEmpty()){
            return  new CoreResult(0,null);
        }
        // Logs are loaded only for the ids on this page, so each call fetches at most one page of
        // logs.
        List<AuditLogDO> auditLogDOS = periodAuditLogDao.getAuditLogByPeriodId(auditLogIds);
        // A fresh PageInfo carries the requested page numbers, the converted logs and the relation
        // page's total.
        PageInfo pageInfo=new PageInfo(pageNo,pageSize);
        pageInfo.setDatas(this.setAuditDataList(auditLogDOS));
        pageInfo.setRecordCount(relationPageInfo.getRecordCount());
        return  new CoreResult(0,pageInfo);
    }

    /**
     * 格式化流水日志
     * @param list
     * @return
     */
    private List<AuditLogListVO> setAuditDataList(List<AuditLogDO> list){
        List<AuditLogListVO> infos=new ArrayList<AuditLogListVO>();
        for (Object obj:list){
            AuditLogDO logDo=(AuditLogDO) obj;
            AuditLogListVO logVo=new AuditLogListVO();
            logVo.setId(logDo.getId());
            logVo.setOperatorSubject(logDo.getOperatorSubject());
            logVo.setOperatorType(logDo.getOperatorType());
            logVo.setOperatorTypeString(AuditLogOperatorTypeEnum.getDescFromType(logDo.getOperatorType()));
            logVo.setOperateClientIp(logDo.getOperateClientIp());
            logVo.setOperateResult(logDo.getOperateResult());
            logVo.setOperateResultString(AuditLogResultEnum.getValueFromId(logDo.getOperateResult()));
            logVo.setIsAudit(logDo.getIsAudit());
            logVo.setIsAuditString(AuditLogIsAuditEnum.getValueFromId(logDo.getIsAudit()));
            // Logs not yet audited carry a server signature over the operator encoding. Audited
            // ones carry one over the encoding that includes audit info, so each needs its own
            // verify path.
            Result result;
            if(logDo.getIsAudit()==AuditLogIsAuditEnum.FALSE.id){
                result = this.verifyOperateSign(logDo);
            }else{
                result  = this.verifyAuditOperateSign(logDo);
            }
            // Any failure reason becomes isVerify FALSE, and the specific error is not passed on
            // to the caller.
            if(result.isSuccess()){
                logVo.setIsVerify(AuditLogIsVerifyEnum.TRUE.id);
                logVo.setIsVerifyString(AuditLogIsVerifyEnum.getValueFromId(AuditLogIsVerifyEnum.TRUE.id));
            }else{
                logVo.setIsVerify(AuditLogIsVerifyEnum.FALSE.id);
                logVo.setIsVerifyString(AuditLogIsVerifyEnum.getValueFromId(AuditLogIsVerifyEnum.FALSE.id));
            }
            logVo.setOperateTime(logDo.getOperateTime());
            infos.add(logVo);
        }
        return  infos;
    }

    /**
     * 验证操作签名
     * @param auditLogDO
     * @return
     */
    private Result verifyOperateSign(AuditLogDO auditLogDO){
        logger.info("verify:{}",auditLogDO);
        // The operator certificate is found by the operator-cert id stored on the log. A missing
        // row reports cert-data-not-exist before any signature work starts.
        ManageCertDataDO operateCertDataDO = managerCertDataDao.queryManagerCertDataById(auditLogDO.getOperatorCertId());
        if (null == operateCertDataDO) {
            return Result.failure(ErrorEnum.CERT_DATA_NOT_EXIST);
        }
        logger.info("证书：{}",operateCertDataDO.getData());
        X509Certificate operateCert = CertUtil.getCertFromStr(operateCertDataDO.getData());
        if(null == operateCert){
            return Result.failure(ErrorEnum.CERT_FORMAT_ERROE);
        }
        boolean verifySignedData = false;
        try {
            // The stored operate signature is parsed as PKCS#7 signed data that carries its own
            // content. The operator check therefore verifies that embedded content, not a value
            // rebuilt from the log's fields.
            SignedDataInfo signedDataInfo = SignedDataUtil.resolve(auditLogDO.getOperateSign());
            byte[] sourceData = signedDataInfo.getContent();
            byte[] signData = signedDataInfo.getSignData();
            String signAlgOId = signedDataInfo.getSignAlgOId();
            String digestAlgOId = signedDataInfo.getDigestAlgOId();
            int keyAlg;
            int digestAlg;
            // Worked mapping: sm2sign with sm3 gives SM2/SM3. rsaEncryption with SHA-256 or with
            // SHA-1 gives RSA with that digest. Any ECDSA algorithm with SHA-256 gives
            // NIST/SHA256. Every other pair fails.
            if (GMObjectIdentifiers.sm2sign.getId().equalsIgnoreCase(signAlgOId)
                    && GMObjectIdentifiers.sm3.getId().equalsIgnoreCase(digestAlgOId)) {
                keyAlg = KeyAlgEnum.SM2.getValue();
                digestAlg = DigestAlgEnum.SM3.getValue();
            } else if (PKCSObjectIdentifiers.rsaEncryption.getId().equalsIgnoreCase(signAlgOId)
                    && NISTObjectIdentifiers.id_sha256.getId().equalsIgnoreCase(digestAlgOId)) {
                keyAlg = KeyAlgEnum.RSA.getValue();
                digestAlg = DigestAlgEnum.SHA256.getValue();
            } else if (PKCSObjectIdentifiers.rsaEncryption.getId().equalsIgnoreCase(signAlgOId)
                    && OIWObjectIdentifiers.idSHA1.getId().equalsIgnoreCase(digestAlgOId)) {
                keyAlg = KeyAlgEnum.RSA.getValue();
                digestAlg = DigestAlgEnum.SHA1.getValue();
            } else if (signedDataInfo.isEcdsaSignAlg()
                    && NISTObjectIdentifiers.id_sha256.getId().equalsIgnoreCase(digestAlgOId)) {
                keyAlg = KeyAlgEnum.NIST.getValue();
                digestAlg = DigestAlgEnum.SHA256.getValue();
            } else {
                logger.error("不支持的 signAlgOId {} digestAlgOId {}", signAlgOId, digestAlgOId);
                return Result.failure(ErrorEnum.VERIFY_ADMIN_OPERATOR_SIGN_FAIL);
            }
            verifySignedData = this.hsmManager.verifySign(keyAlg, digestAlg, operateCert.getPublicKey(), sourceData, signData);
        } catch (Exception e) {
            // A parse or verify exception is reported as the same operator-signature failure as a
            // false result.
            return Result.failure(ErrorEnum.VERIFY_ADMIN_OPERATOR_SIGN_FAIL);
        }
        if (!verifySignedData) {
            return Result.failure(ErrorEnum.VERIFY_ADMIN_OPERATOR_SIGN_FAIL);
        }

        //从数据库得到服务器证书
        ManageCertDataDO manageCertDataDO = managerCertDataDao.queryManagerCertDataById(auditLogDO.getServerCertId());
        if (null == manageCertDataDO) {
            return Result.failure(ErrorEnum.CERT_DATA_NOT_EXIST);
        }
        // The parse result is not null-checked here. A null certificate throws inside the try
        // below and ends as a server-signature failure.
        X509Certificate serverCert = CertUtil.getCertFromStr(manageCertDataDO.getData());
        boolean verify = false;
        // The algorithm branch follows the current admin CA key algorithm, not the algorithm named
        // in the log's stored certificate.
        CaInfoVO caInfoVO = (CaInfoVO) Constants.CA_INFO.get(Constants.ADMIN_CA_ID);
        try {
            if (caInfoVO.getKeyAlg() == KeyAlgEnum.SM2.getValue()) {
                if (Constants.CRYPT_DEVICE_TYPE.intValue() == Constants.CRYPT_DEVICE_XDJA_HSM) {
                    verify = GMSSLSM2SignUtils.verifyByYunhsm(serverCert.getPublicKey(), auditLogDO.operatorBase64Encode(), auditLogDO.getServerSign());
                } else {
                    verify = GMSSLSM2SignUtils.verifyByBC(serverCert.getPublicKey(), auditLogDO.operatorBase64Encode(), auditLogDO.getServerSign());
                }
            } else if (caInfoVO.getKeyAlg() == KeyAlgEnum.RSA.getValue()) {
                verify = GMSSLRSASignUtils.verifyByBC(SHA256_WITH_RSA, serverCert.getPublicKey(), auditLogDO.operatorBase64Encode(), auditLogDO.getServerSign());
            } else if (caInfoVO.getKeyAlg() == KeyAlgEnum.NIST.getValue()) {
                // NIST server signatures are stored Base64 encoded, so they are decoded to raw
                // bytes before checking.
                verify = GMSSLBCSignUtils.verifySignature(SignAlgTypeEnum.SHA256_WITH_ECDSA.getAlgName(), serverCert.getPublicKey(), auditLogDO.operatorBase64Encode().getBytes(), Base64.decode(auditLogDO.getServerSign()));
            } else {
                // An unknown key algorithm leaves verify false, so the call ends as a
                // server-signature failure.
                logger.error("verify audit unknown Constants.BASE_ALG_TYPE {}", caInfoVO.getKeyAlg());
            }
        }  catch(Exception e){
            logger.error("verify audit error", e);
            return Result.failure(ErrorEnum.VERIFY_SERVER_CERT_SIGN_FAIL);
        }
        if (verify) {
            return Result.success();
        } else {
            return Result.failure(ErrorEnum.VERIFY_SERVER_CERT_SIGN_FAIL);
        }

    }

    /**
     * 验证审计签名
     * @param auditLogDO
     * @return
     */
    private Result verifyAuditOperateSign(AuditLogDO auditLogDO) {
        // Runs the same two-step check as verifyOperateSign. Here the PKCS#7 signature and its
        // certificate come from the auditor fields, and the server signature covers the encoding
        // that includes audit info.
        logger.info("verify:{}", auditLogDO);
        ManageCertDataDO operateCertDataDO = managerCertDataDao.queryManagerCertDataById(auditLogDO.getAuditCertId());
        if (null == operateCertDataDO) {
            return Result.failure(ErrorEnum.CERT_DATA_NOT_EXIST);
        }
        logger.info("证书：{}", operateCertDataDO.getData());
        X509Certificate operateCert = CertUtil.getCertFromStr(operateCertDataDO.getData());
        if (null == operateCert) {
            return Result.failure(ErrorEnum.CERT_FORMAT_ERROE);
        }
        boolean verifySignedData = false;
        try {
            SignedDataInfo signedDataInfo = SignedDataUtil.resolve(auditLogDO.getAuditSign());
            byte[] sourceData = signedDataInfo.getContent();
            byte[] signData = signedDataInfo.getSignData();
            String signAlgOId = signedDataInfo.getSignAlgOId();
            String digestAlgOId = signedDataInfo.getDigestAlgOId();
            int keyAlg;
            int digestAlg;
            if (GMObjectIdentifiers.sm2sign.getId().equalsIgnoreCase(signAlgOId)
                    && GMObjectIdentifiers.sm3.getId().equalsIgnoreCase(digestAlgOId)) {
                keyAlg = KeyAlgEnum.SM2.getValue();
                digestAlg = DigestAlgEnum.SM3.getValue();
            } else if (PKCSObjectIdentifiers.rsaEncryption.getId().equalsIgnoreCase(signAlgOId)
                    && NISTObjectIdentifiers.id_sha256.getId().equalsIgnoreCase(digestAlgOId)) {
                keyAlg = KeyAlgEnum.RSA.getValue();
                digestAlg = DigestAlgEnum.SHA256.getValue();
            } else if (PKCSObjectIdentifiers.rsaEncryption.getId().equalsIgnoreCase(signAlgOId)
                    && OIWObjectIdentifiers.idSHA1.getId().equalsIgnoreCase(digestAlgOId)) {
                keyAlg = KeyAlgEnum.RSA.getValue();
                digestAlg = DigestAlgEnum.SHA1.getValue();
            } else if (signedDataInfo.isEcdsaSignAlg()
                    && NISTObjectIdentifiers.id_sha256.getId().equalsIgnoreCase(digestAlgOId)) {
                keyAlg = KeyAlgEnum.NIST.getValue();
                digestAlg = DigestAlgEnum.SHA256.getValue();
            } else {
                logger.error("不支持的 signAlgOId {} digestAlgOId {}", signAlgOId, digestAlgOId);
                // Unsupported algorithm pairs report the same operator-sign failure code as in the
                // operator path.
                return Result.failure(ErrorEnum.VERIFY_ADMIN_OPERATOR_SIGN_FAIL);
            }
            verifySignedData = this.hsmManager.verifySign(keyAlg, digestAlg, operateCert.getPublicKey(), sourceData, signData);
        } catch (Exception e) {
            return Result.failure(ErrorEnum.VERIFY_ADMIN_OPERATOR_SIGN_FAIL);
        }
        if (!verifySignedData) {
            return Result.failure(ErrorEnum.VERIFY_ADMIN_OPERATOR_SIGN_FAIL);
        }

        //从数据库得到服务器证书
        ManageCertDataDO manageCertDataDO = managerCertDataDao.queryManagerCertDataById(auditLogDO.getServerCertId());
        if (null == manageCertDataDO) {
            return Result.failure(ErrorEnum.CERT_DATA_NOT_EXIST);
        }
        X509Certificate serverCert = CertUtil.getCertFromStr(manageCertDataDO.getData());
        boolean verify = false;
        CaInfoVO caInfoVO = (CaInfoVO) Constants.CA_INFO.get(Constants.ADMIN_CA_ID);
        try {
            if (caInfoVO.getKeyAlg() == KeyAlgEnum.SM2.getValue()) {
                if (Constants.CRYPT_DEVICE_TYPE.intValue() == Constants.CRYPT_DEVICE_XDJA_HSM) {
                    // operatorWithAuditInfoBase64Encode is the only difference from the operator
                    // path. It must match the encoding the server signed once the log was audited.
                    verify = GMSSLSM2SignUtils.verifyByYunhsm(serverCert.getPublicKey(), auditLogDO.operatorWithAuditInfoBase64Encode(), auditLogDO.getServerSign());
                } else {
                    verify = GMSSLSM2SignUtils.verifyByBC(serverCert.getPublicKey(), auditLogDO.operatorWithAuditInfoBase64Encode(), auditLogDO.getServerSign());
                }
            } else if (caInfoVO.getKeyAlg() == KeyAlgEnum.RSA.getValue()) {
                verify = GMSSLRSASignUtils.verifyByBC(SHA256_WITH_RSA, serverCert.getPublicKey(), auditLogDO.operatorWithAuditInfoBase64Encode(), auditLogDO.getServerSign());
            } else if (caInfoVO.getKeyAlg() == KeyAlgEnum.NIST.getValue()) {
                verify = GMSSLBCSignUtils.verifySignature(SignAlgTypeEnum.SHA256_WITH_ECDSA.getAlgName(), serverCert.getPublicKey(), auditLogDO.operatorWithAuditInfoBase64Encode().getBytes(), Base64.decode(auditLogDO.getServerSign()));
            } else {
                logger.error("verify audit unknown Constants.BASE_ALG_TYPE {}", caInfoVO.getKeyAlg());
            }
        } catch (Exception e) {
            logger.error("verify audit error", e);
            return Result.failure(ErrorEnum.VERIFY_SERVER_CERT_SIGN_FAIL);
        }
        if (verify) {
            return Result.success();
        } else {
            return Result.failure(ErrorEnum.VERIFY_SERVER_CERT_SIGN_FAIL);
        }


    }

    /**
     * 验证周期内审计日志
     * @param id
     * @return
     */
    @Override
    public CoreResult verify(int id){
        PeriodAuditLogDO periodAuditLogDO;
        try {
            // A DAO exception and a missing record both report the same not-exist-or-archived
            // error.
            periodAuditLogDO = periodAuditLogDao.getPeriodAuditLogById(id);
            if (null == periodAuditLogDO) {
                return new CoreResult(-1, null,new ErrorBean(ErrorEnum.LOG_NOT_EXIST_OR_ARCHIVED.getCode(),ErrorEnum.LOG_NOT_EXIST_OR_ARCHIVED.getDesc()));
            }
        } catch (Exception e) {
            logger.error("获取操作日志实例异常",e);
            return  new CoreResult(-1, null,new ErrorBean(ErrorEnum.LOG_NOT_EXIST_OR_ARCHIVED.getCode(),ErrorEnum.LOG_NOT_EXIST_OR_ARCHIVED.getDesc()));
        }
        Result result = verifyPeriodAuditLogSign(periodAuditLogDO);
        ErrorEnum errorEnum = result.getError();
        // An empty ErrorBean is sent on success, so the result always carries an error object,
        // filled only on failure.
        ErrorBean errorBean = new ErrorBean();
        if (null != errorEnum) {
            errorBean = new ErrorBean(errorEnum.getCode(), errorEnum.getDesc());
        }
        return new CoreResult(result.getCode(), result.getInfo(), errorBean);
    }

    /**
     * 验证签名
     * @param periodAuditLogDO
     * @return
     */
    private Result verifyPeriodAuditLogSign(PeriodAuditLogDO periodAuditLogDO){
        // 查询本周期的关联数据
        List<Long> auditLogIds = periodAuditLogRelationDao.getAuditLogIdByPeriodId(periodAuditLogDO.getId());
        // Only a null list fails here. An empty list carries on and verifies a period with no
        // logs, the same way an empty window was signed.
        if(null == auditLogIds){
            return Result.failure(ErrorEnum.LOG_NOT_EXIST_OR_ARCHIVED);
        }
        // 通过关联数据查询日志列表
        List<AuditLogDO> auditLogDOS = periodAuditLogDao.getAuditLogByPeriodId(auditLogIds);
        try{
                // 得到服务器证书
            boolean verifyAudit = false;
            boolean verifyOperate = false;
            try {
                // Both signatures are checked with the server certificate the period recorded
                // when it was signed, so a period still verifies after the certificate is renewed.
                CaServerCertDo caServerCertDo = caServerCertDao.getCaServerCertById(periodAuditLogDO.getServerCertId());
                if (null == caServerCertDo) {
                    logger.error("ca server cert is null!");
                    return Result.failure(ErrorEnum.SIGN_CERT_OR_ENC_CERT_IS_EMPTY);
                }
                ManageCertDataDO manageCertDataDO = managerCertDataDao.queryManagerCertDataById(caServerCertDo.getManageCertId());

                X509Certificate serverCert = CertUtils.getCertFromStr(manageCertDataDO.getData());
                if (null == serverCert) {
                    logger.error("ca server cert is null!");
                    return Result.failure(ErrorEnum.SIGN_CERT_OR_ENC_CERT_IS_EMPTY);
                }

                // 上个周期日志原文
                Long periodId = periodAuditLogDO.getId();
                // The chain link is read from id minus one, so period ids must be consecutive. For
                // example, verifying id 5 reads record 4's audit signature, mirroring the max-id
                // lookup at signing time. For id 1 the fetched record is not used.
                PeriodAuditLogDO lastPeriodAuditLogDO = periodAuditLogDao.getPeriodAuditLogById(periodId - 1);
                String auditLogSign;
                //序列id为1则为空string否则执行获取方法
                if (PeriodAuditLogServiceImpl.PID == periodId) {
                    auditLogSign = PeriodAuditLogServiceImpl.EMPTYSTR;
                } else {
                    auditLogSign = lastPeriodAuditLogDO.getAuditLogSign();
                }
                // The certificate stored with the period gives the same signature algorithm name,
                // and so the same digest choice, as at signing time.
                String signAlgName = serverCert.getSigAlgName();
                String sourceStr = getDistAuditLogList(auditLogDOS, signAlgName, auditLogSign);
                if(logger.isDebugEnabled()){
                    logger.debug(">>>>>>>>>>>>> 审计验签 原文 {}",sourceStr);
                    logger.debug(">>>>>>>>>>>>> 审计验签 签名 {}", periodAuditLogDO.getAuditLogSign());
                }
                // The key algorithm comes from the current admin CA settings, not from the stored
                // certificate.
                CaInfoVO caInfoVO = (CaInfoVO)Constants.CA_INFO.get(Constants.ADMIN_CA_ID);
                //根据得到的原文，使用服务器公钥验证审计签名
                if(caInfoVO.getKeyAlg()==KeyAlgEnum.SM2.getValue()) {
                    if(Constants.CRYPT_DEVICE_TYPE.intValue() == Constants.CRYPT_DEVICE_XDJA_HSM){
                        verifyAudit = GMSSLSM2SignUtils.verifyByYunhsm(serverCert.getPublicKey(),sourceStr,periodAuditLogDO.getAuditLogSign());
                    }else{
                        verifyAudit = GMSSLSM2SignUtils.verifyByBC(serverCert.getPublicKey(),sourceStr,periodAuditLogDO.getAuditLogSign());
                    }

                }else if (caInfoVO.getKeyAlg()==KeyAlgEnum.RSA.getValue()) {
                    verifyAudit = GMSSLRSASignUtils.verifyByBC(SHA256_WITH_RSA, serverCert.getPublicKey(), sourceStr, periodAuditLogDO.getAuditLogSign());
                } else if (caInfoVO.getKeyAlg()==KeyAlgEnum.NIST.getValue()) {
                    verifyAudit = GMSSLBCSignUtils.verifySignature(SignAlgTypeEnum.SHA256_WITH_ECDSA.getAlgName(),
                            serverCert.getPublicKey(), sourceStr.getBytes(), Base64.decode(periodAuditLogDO.getAuditLogSign()));
                } else {
                    logger.error("verify audit unknown Constants.BASE_ALG_TYPE {}", caInfoVO.getKeyAlg());
                }
                // The log-set signature is checked first. A mismatch here reports
                // AUDIT_LOG_EXIST_VERIFY_FAILURE before the record's own signature is looked at.
                if (!verifyAudit){
                    logger.error("存在日志签名验证不一致");
                    return Result.failure(ErrorEnum.AUDIT_LOG_EXIST_VERIFY_FAILURE);
                }

                if(logger.isDebugEnabled()){
                    logger.debug(">>>>>>>>>>>>> 操作验签 原文 {}",periodAuditLogDO.operatorBase64Encode());
                    logger.debug(">>>>>>>>>>>>> 操作验签 签名 {}", periodAuditLogDO.getServerOperatorSign());
                }
                //操作签名使用服务器公钥验签
                if(caInfoVO.getKeyAlg()==KeyAlgEnum.SM2.getValue()) {
                    if(Constants.CRYPT_DEVICE_TYPE.intValue() == Constants.CRYPT_DEVICE_XDJA_HSM){
                        verifyOperate = GMSSLSM2SignUtils.verifyByYunhsm(serverCert.getPublicKey(),periodAuditLogDO.operatorBase64Encode(),periodAuditLogDO.getServerOperatorSign());
                    }else{
                        verifyOperate = GMSSLSM2SignUtils.verifyByBC(serverCert.getPublicKey(),periodAuditLogDO.operatorBase64Encode(),periodAuditLogDO.getServerOperatorSign());
                    }
                }else if(caInfoVO.getKeyAlg()==KeyAlgEnum.RSA.getValue()){
                    verifyOperate =  GMSSLRSASignUtils.verifyByBC(SHA256_WITH_RSA, serverCert.getPublicKey(), periodAuditLogDO.operatorBase64Encode(),  periodAuditLogDO.getServerOperatorSign());
                }else if(caInfoVO.getKeyAlg()==KeyAlgEnum.NIST.getValue()){
                    verifyOperate = GMSSLBCSignUtils.verifySignature(SignAlgTypeEnum.SHA256_WITH_ECDSA.getAlgName(),serverCert.getPublicKey(), periodAuditLogDO.operatorBase64Encode().getBytes(), Base64.decode(periodAuditLogDO.getServerOperatorSign()));
                }else{
                    logger.error("verify audit unknown Constants.BASE_ALG_TYPE {}", caInfoVO.getKeyAlg());
                }
                // A mismatch here means the log set matched but the period record itself does not,
                // and that is reported with its own error code.
                if(verifyOperate == false){
                    logger.error("本条审计记录签名验证不一致");
                    return Result.failure(ErrorEnum.CURRENT_PERIOD_AUDIT_LOG_VERIFY_FAILURE);
                }

            } catch (Exception e) {
                // Exceptions inside, such as a missing certificate row or a missing predecessor
                // record, end as a server-signature failure.
                logger.error("服务器签名值验签失败",e);
                return Result.failure(ErrorEnum.VERIFY_SERVER_CERT_SIGN_FAIL);
            }
            if(verifyAudit==false || verifyOperate ==false){
                logger.error("日志和审计记录签名验证都不一致");
                return Result.failure(ErrorEnum.VERIFY_SERVER_CERT_SIGN_FAIL);
            }
            return Result.success();
        }catch (Exception e){
            logger.error("服务器签名值验签失败",e);
            return Result.failure(ErrorEnum.VERIFY_SERVER_CERT_SIGN_FAIL);
        }
    }
}
