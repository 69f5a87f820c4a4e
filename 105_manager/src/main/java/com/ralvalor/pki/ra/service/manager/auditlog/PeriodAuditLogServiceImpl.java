/*
 * Builds, signs, lists and verifies periodic audit records for the RA server. saveAndSignAuditLog
 * collects the audit logs written since the last period. It digests them together with the
 * previous period's audit signature, so each period chains to the one before. It signs that digest
 * and the period record with the RA server key, then stores the record and one relation row per
 * log. saveAndSignAuditLogLock runs this under a Redis lock and advances the next scheduled time,
 * while the list and verify methods map rows to views and re-check the stored signatures from the
 * same data.
 */
package com.ralvalor.pki.ra.service.manager.auditlog;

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
import com.ralvalor.pki.auditlog.service.bean.ra.AuditLogOperatorTypeEnum;
import com.ralvalor.pki.cache.RedisClient;
import com.ralvalor.pki.core.bean.CoreResult;
import com.ralvalor.pki.core.bean.DatabaseTypeEnum;
import com.ralvalor.pki.core.bean.ErrorBean;
import com.ralvalor.pki.core.bean.PageInfo;
import com.ralvalor.pki.core.constants.RedisKey;
import com.ralvalor.pki.gmssl.core.utils.GMSSLByteArrayUtils;
import com.ralvalor.pki.gmssl.crypto.utils.GMSSLSHA1DigestUtils;
import com.ralvalor.pki.gmssl.crypto.utils.GMSSLSHA256DigestUtils;
import com.ralvalor.pki.gmssl.crypto.utils.GMSSLSM3DigestUtils;
import com.ralvalor.pki.gmssl.sdf.SdfSDKException;
import com.ralvalor.pki.ra.core.common.CommonVariable;
import com.ralvalor.pki.ra.core.common.Result;
import com.ralvalor.pki.ra.core.commonenum.ErrorEnum;
import com.ralvalor.pki.ra.core.constant.Constants;
import com.ralvalor.pki.ra.core.exception.ServiceException;
import com.ralvalor.pki.ra.core.pkcs7.SignedDataUtils;
import com.ralvalor.pki.ra.core.util.cert.CertUtils;
import com.ralvalor.pki.ra.core.util.cert.HsmUtils;
import com.ralvalor.pki.ra.core.util.time.DateUtils;
import com.ralvalor.pki.ra.manager.dao.AdminCertDao;
import com.ralvalor.pki.ra.manager.dao.RaCertDao;
import com.ralvalor.pki.ra.manager.dao.model.AdminCertDO;
import com.ralvalor.pki.ra.manager.dao.model.RaCertDO;

import java.net.InetAddress;
import java.security.cert.X509Certificate;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.apache.commons.lang3.StringUtils;
import org.bouncycastle.crypto.CryptoException;
import org.bouncycastle.util.encoders.Base64;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@Service
public class PeriodAuditLogServiceImpl implements PeriodAuditLogService {
    private Logger logger = LoggerFactory.getLogger(this.getClass());
    @Autowired
    public AuditLogDao auditLogDao;
    @Autowired
    public PeriodAuditLogDao periodAuditLogDao;
    @Autowired
    public PeriodAuditLogRelationDao periodAuditLogRelationDao;
    @Autowired
    public AdminCertDao adminCertDao;
    @Autowired
    public RaCertDao raCertDao;
    /**
     * Holds the cluster-wide lock key and the next audit time that saveAndSignAuditLogLock reads
     * and writes.
     */
    @Autowired
    RedisClient redisClient;

    /**
     * Previous-signature value used for the very first period. Signing uses it when no period
     * record exists, and verification uses it when the record id is 1, so both sides feed the same
     * input into the digest.
     */
    private static final String EMPTYSTR = "";
    private static final int PID = 1;
    /**
     * Runs one audit period: fixes the time window, loads its logs, signs, then saves. The window
     * ends now and starts at the end of the last recorded period, or period hours before now when
     * there is none. The database type setting decides the time format: MySQL uses date-time
     * strings, SQLite uses millisecond counts. Any other type throws ServiceException before the
     * try block, so it reaches the caller instead of becoming an error result.
     */
    @Override
    public CoreResult saveAndSignAuditLog(Integer period) {
        logger.info("周期性审计日志开始》》》》》");
        //获取上次审计周期结束点
        String lastTime = periodAuditLogRelationDao.getLastPeriodAuditTime();
        logger.debug("上次周期性审计操作时间：{}",lastTime);
        PeriodAuditLogDO periodAuditLogDO = new PeriodAuditLogDO();
        List<AuditLogDO> auditLogDOS = null;
        if(DatabaseTypeEnum.MYSQL.type == Constants.SYSTEM_DATABASE_TYPE){
            //当前时间
            String endTime = DateUtils.getCurrDate();
            // Fallback window is period hours in milliseconds back from now. For example, period
            // 24 gives 24 × 3,600,000 = 86,400,000 ms, so the first run covers the last day.
            String startTime =  null != lastTime ? lastTime :  DateUtils.longToStr( DateUtils.dateTimeStrToLong(endTime)-3600000L*period);
            periodAuditLogDO.setSignPeriodStart(DateUtils.strToDate(startTime));//审计起始时间
            periodAuditLogDO.setSignPeriodEnd(DateUtils.strToDate(endTime)); //审计结束时间
            periodAuditLogDO.setOperateTime(DateUtils.strToDate(endTime));   //操作时间
            //获取周期内所有日志
            auditLogDOS = auditLogDao.getAuditLogListbyPeriod(startTime,endTime);
        }else if(DatabaseTypeEnum.SQLITE.type == Constants.SYSTEM_DATABASE_TYPE){
            // The SQLite branch keeps both ends as millisecond strings. The last period time read
            // from the relation DAO must therefore be a numeric string here, because
            // Long.parseLong is applied to it.
            String endTime = String.valueOf(new Date().getTime());
            String startTime =  null != lastTime ? lastTime :  String.valueOf(Long.parseLong(endTime)-3600000L*period);
            periodAuditLogDO.setSignPeriodStart(DateUtils.longToDate(Long.parseLong(startTime)));//审计起始时间
            periodAuditLogDO.setSignPeriodEnd(DateUtils.longToDate(Long.parseLong(endTime))); //审计结束时间
            // The log query below still takes formatted date strings, so both millisecond values
            // are converted back before the lookup.
            periodAuditLogDO.setOperateTime(DateUtils.longToDate(Long.parseLong(endTime)));   //操作时间
            //获取周期内所有日志
            auditLogDOS = auditLogDao.getAuditLogListbyPeriod(DateUtils.longToStr(Long.parseLong(startTime)),DateUtils.longToStr(Long.parseLong(endTime)));
        }else{
            logger.error("不支持的数据库类型");
            throw new ServiceException("不支持的数据库类型");
        }
        try {
            //获取RA服务器证书信息
            RaCertDO raServerCert = raCertDao.getNewRaCertInfo();
            // Without a current RA server certificate there is no key identity to record, so the
            // run stops with an error result and nothing is saved.
            if(null==raServerCert){
                logger.error("获取RA服务器证书为空!");
                return new CoreResult(-1, null,new ErrorBean(ErrorEnum.GET_RA_SERVER_CERT_EMPTY.code,ErrorEnum.GET_RA_SERVER_CERT_EMPTY.desc));
            }
            periodAuditLogDO.setServerCertId(raServerCert.getId());
            periodAuditLogDO.setServerSubject(raServerCert.getCertDn());

            // The record with the highest id supplies the previous audit signature. Feeding it
            // into this period's digest links the records into a chain, and verify must find the
            // same value on the record whose id is one less.
            PeriodAuditLogDO maxIdPeriodAuditLogDO = periodAuditLogDao.getMaxIdPeriodAuditLog();
            String periodAuditLogSign;
            if (null == maxIdPeriodAuditLogDO){
                //第一次审计没有上次结束签名值
                periodAuditLogSign = EMPTYSTR;
            }else {
                periodAuditLogSign =maxIdPeriodAuditLogDO.getAuditLogSign();
            }
            // The digest is chosen from the algorithm name stored with the server certificate, and
            // signing below uses the same name.
            String signAlg = raServerCert.getSignAlg();
            String contentAudit = getDistAuditLogList(auditLogDOS,signAlg,periodAuditLogSign);
            if(logger.isDebugEnabled()){
                logger.debug(">>>>>>>>>>>>>>>> 审计签名 原文：{}", contentAudit);
            }
            String signAduit = null;
            //对审计信息签名
            if(1==CommonVariable.getIsHsm() && "SM2".equalsIgnoreCase(CommonVariable.getKeyAlgName())){
                signAduit = HsmUtils.signByYunHsm(raServerCert.getSignAlg(), CommonVariable.getKeyIndex(),CommonVariable.getKeyPwd(),contentAudit);
            }else{
                signAduit = HsmUtils.signByBC(raServerCert.getSignAlg(), CommonVariable.getRaSignPriKey(),contentAudit);
            }
            // A blank signature from either path counts as a signing failure, and the run returns
            // before anything is stored.
            if(StringUtils.isBlank(signAduit)){
                return new CoreResult(-1, null,new ErrorBean(ErrorEnum.SIGN_BY_HSM_IS_ERROR.code,ErrorEnum.SIGN_BY_HSM_IS_ERROR.desc));
            }
            periodAuditLogDO.setOperateResult(AuditLogResultEnum.SUCCESS.id);
            periodAuditLogDO.setAuditLogSign(signAduit);
            if(logger.isDebugEnabled()){
                logger.debug(">>>>>>>>>>>>>>>> 审计签名 签名：{}", signAduit);
            }
            // Encodes the record's current state, so this must follow the setters above. Verify
            // recomputes the encoding from the stored record, so any covered field changed after
            // this step would make that check fail.
            String contentOperate = periodAuditLogDO.operatorBase64Encode();
            String signOperate = null;
            if(logger.isDebugEnabled()){
                logger.debug(">>>>>>>>>>>>>>>> 服务器操作 原文：{}", contentOperate);
            }
            //对周期性审计日志信息签名
            if(1==CommonVariable.getIsHsm() && "SM2".equalsIgnoreCase(CommonVariable.getKeyAlgName())){
                signOperate = HsmUtils.signByYunHsm(raServerCert.getSignAlg(), CommonVariable.getKeyIndex(),CommonVariable.getKeyPwd(),contentOperate);
            }else{
                signOperate = HsmUtils.signByBC(raServerCert.getSignAlg(),CommonVariable.getRaSignPriKey(),contentOperate);
            }
            if(StringUtils.isBlank(signOperate)){
                return new CoreResult(-1, null,new ErrorBean(ErrorEnum.SIGN_BY_HSM_IS_ERROR.code,ErrorEnum.SIGN_BY_HSM_IS_ERROR.desc));
            }
            periodAuditLogDO.setServerOperatorSign(signOperate);
            //存入周期性对象
            periodAuditLogDO = periodAuditLogDao.savePeriodAuditLog(periodAuditLogDO);
            if(logger.isDebugEnabled()){
                logger.debug(">>>>>>>>>>>>>>>> 服务器操作 签名：{}", signOperate);
            }
            // Relation rows need the id of the record returned by savePeriodAuditLog, so they can
            // only be built after the save. There is one row per log in the window, and insertList
            // is reached even when the window held no logs.
            List<PeriodAuditLogRelationDO> periodAuditLogRelationDOS = new ArrayList<>();
            PeriodAuditLogRelationDO periodAuditLogRelationDO = null;
            //生成周期审计日志与审计日志的对应关系
            for (AuditLogDO auditLogDO: auditLogDOS
            ) {
                periodAuditLogRelationDO = new PeriodAuditLogRelationDO();
                periodAuditLogRelationDO.setPeriodLogId(periodAuditLogDO.getId());
                periodAuditLogRelationDO.setAuditLogId(auditLogDO.getId());
                periodAuditLogRelationDO.setCreateTime(new Date());
                periodAuditLogRelationDOS.add(periodAuditLogRelationDO);
            }
            periodAuditLogRelationDao.insertList(periodAuditLogRelationDOS);
        }catch (CryptoException | SdfSDKException e){
            // Crypto library signing faults and any other failure return the same error code. The
            // period record may already be saved if a later step, such as the relation insert,
            // throws.
            logger.error("RA服务器证书签名异常!",e);
            return new CoreResult(-1, null,new ErrorBean(ErrorEnum.RA_SERVER_CERT_SIGN_EXCEPTION.code,ErrorEnum.RA_SERVER_CERT_SIGN_EXCEPTION.desc));
        }catch (Exception e){
            logger.error("周期性审计日志异常", e);
            return new CoreResult(-1, null,new ErrorBean(ErrorEnum.RA_SERVER_CERT_SIGN_EXCEPTION.code,ErrorEnum.RA_SERVER_CERT_SIGN_EXCEPTION.desc));
        }
        logger.info("周期性审计日志结束》》》》》");
        // Success carries no data; code 0 is reached only after the record and its relation rows
        // were both written.
        return new CoreResult(0, null);
    }


    /**
     * Redis lock: the node that finds LOCK_AUDIT_PERIOD blank and sets it first (SET NX) stores its
     * IP there for 60 seconds and runs the audit; others only log the holder. The lock is not
     * deleted afterwards and simply expires.
     */
    @Override
    public void saveAndSignAuditLogLock(Integer period) {
        //查询分布式锁
        String lockIp= redisClient.get(RedisKey.LOCK_AUDIT_PERIOD);
        // The lock value is this node's address, which is null if the local lookup failed.
        String addressIp= getAddressIp();
        // Both checks must pass. The read skips the lock call when another node's value is
        // visible, and the set-if-absent call settles the race between nodes that read blank at
        // the same moment.
        if (StringUtils.isBlank(lockIp) && redisClient.lock(RedisKey.LOCK_AUDIT_PERIOD,addressIp,60)){
            //是空，则将IP赋值给数值（不存在时才设置），设置失效时间60秒，持有锁，执行业务
            saveAndSignAuditLog(period);
            //下次审计时间 = 已记录的审计时间 + 审计周期
            String nextAuditTime = redisClient.get(RedisKey.TIME_AUDIT_PERIOD);
            // Next time is the stored time plus period hours in ms. For example, stored 1,000,000
            // with period 2 gives 1,000,000 + 7,200,000 = 8,200,000. This advances whether or not
            // the audit run returned an error, because its CoreResult is not checked.
            String nextTime = String.valueOf(Long.parseLong(nextAuditTime) + 1000*60*60L*period);
            redisClient.set(RedisKey.TIME_AUDIT_PERIOD,nextTime);
        }else{
            //不是空，则代表有锁
            logger.info("scheduler lock audit period ip : {}",lockIp);
        }
    }

    /**
     * 获取本机ip
     * @return
     */
    private String getAddressIp() {
        // Returns the local host's address text, or null after logging when the lookup throws.
        try {
            InetAddress addr =InetAddress.getLocalHost();
            return addr.getHostAddress();
        }catch (Exception e){
            logger.error("获取服务器IP地址异常");
        }
        return null;
    }

    /**
     * 周期性审计日志签名对数据计算摘要
     * a.获取每条审计日志，将审计的主要内容使用base64编码计算摘要；
     * b. 连接a步骤产生的摘要及上次周期签名值的base64编码；
     * c. 将b步骤产生的数据使用base64编码，最后计算摘要，获得用于周期性审计日志记录的签名和验签输入数据；
     * 根据是否使用加密机选择摘要计算方式
     * @param auditLogDOS
     * @param signAlgName
     * @param periodAuditLogSign
     * @return
     */
    private String getDistAuditLogList(List<AuditLogDO> auditLogDOS,String signAlgName,String periodAuditLogSign)throws Exception{
        // Maps the signature algorithm name to a digest label. The two SHA256 names give SHA256,
        // SM3withSM2 gives the label SM2 (which selects the SM3 digest utilities), and every other
        // name falls back to SHA1.
        String digestName =null;
        if(signAlgName.equalsIgnoreCase("SHA256withRSA") || signAlgName.equalsIgnoreCase("SHA256withECDSA")){
            digestName ="SHA256";
        }else if(signAlgName.equalsIgnoreCase("SM3withSM2")){
            digestName ="SM2";
        }else {
            digestName ="SHA1";
        }
        StringBuffer sbDigest = new StringBuffer();
        String auditLogStr = null;
        // Each log is digested over its own encoded content, and the digests are concatenated in
        // list order. Verification must therefore load the same logs in the same order to reach
        // the same result.
        for(AuditLogDO auditLogDO : auditLogDOS){
            // HSM flag values 1 and 3 compute digests through the HSM; any other value uses the
            // BouncyCastle-based utilities.
            if(1 == CommonVariable.getIsHsm() || 3 == CommonVariable.getIsHsm()){
                if(digestName.equalsIgnoreCase("SHA256")){
                    auditLogStr = GMSSLSHA256DigestUtils.digestByYunHsm(auditLogDO.operatorBase64Encode());
                }else if(digestName.equalsIgnoreCase("SM2")){
                    auditLogStr = GMSSLSM3DigestUtils.digestByYunhsm(auditLogDO.operatorBase64Encode());
                }else{
                    auditLogStr = GMSSLSHA1DigestUtils.digestByYunHsm(auditLogDO.operatorBase64Encode());
                }
            }else{
                if(digestName.equalsIgnoreCase("SHA256")){
                    auditLogStr = GMSSLSHA256DigestUtils.digestByBC(auditLogDO.operatorBase64Encode());
                }else if(digestName.equalsIgnoreCase("SM2")){
                    auditLogStr = GMSSLSM3DigestUtils.digestByBC(auditLogDO.operatorBase64Encode());
                }else{
                    auditLogStr = GMSSLSHA1DigestUtils.digestByBC(auditLogDO.operatorBase64Encode());
                }
            }
            sbDigest.append(auditLogStr);
        }
        // Appends the base64 form of the previous period's signature, which is what chains this
        // period to the last one. For the first period, that previous value is the empty constant.
        sbDigest.append(GMSSLByteArrayUtils.base64Encode(periodAuditLogSign.getBytes()));
        // Example with two logs: digest(e1) + digest(e2) + base64(previous signature) is
        // base64-encoded as one string and digested again. That final digest string is what gets
        // signed or verified.
        if(1 == CommonVariable.getIsHsm() || 3 == CommonVariable.getIsHsm()){
            if(digestName.equalsIgnoreCase("SHA256")){
                return GMSSLSHA256DigestUtils.digestByYunHsm(GMSSLByteArrayUtils.base64Encode(sbDigest.toString().getBytes()));
            }else if(digestName.equalsIgnoreCase("SM2")){
                return GMSSLSM3DigestUtils.digestByYunhsm(GMSSLByteArrayUtils.base64Encode(sbDigest.toString().getBytes()));
            }else{
                return GMSSLSHA1DigestUtils.digestByYunHsm(GMSSLByteArrayUtils.base64Encode(sbDigest.toString().getBytes()));
            }
        }else{
            if(digestName.equalsIgnoreCase("SHA256")){
                return GMSSLSHA256DigestUtils.digestByBC(GMSSLByteArrayUtils.base64Encode(sbDigest.toString().getBytes()));
            }else if(digestName.equalsIgnoreCase("SM2")){
                return GMSSLSM3DigestUtils.digestByBC(GMSSLByteArrayUtils.base64Encode(sbDigest.toString().getBytes()));
            }else{
                return GMSSLSHA1DigestUtils.digestByBC(GMSSLByteArrayUtils.base64Encode(sbDigest.toString().getBytes()));
            }
        }
    }

    @Override
    public CoreResult getPeriodAuditLogList(Integer pageNo, Integer pageSize,String startTime,String endTime) {
        // Page number and size both 0 mean no paging. The DAO then returns a plain list instead of
        // a PageInfo, and the casts here rely on that.
        if( pageNo==0&&pageSize==0){
            List<PeriodAuditLogDO> doList  = (List<PeriodAuditLogDO>)periodAuditLogDao.getPeriodAuditLogList(pageNo,pageSize,startTime,endTime);
            return new CoreResult(0,setDataList(doList));
        }
        PageInfo list = (PageInfo)periodAuditLogDao.getPeriodAuditLogList(pageNo,pageSize,startTime,endTime);
        // Replaces the page's raw records with view objects and keeps the page's other fields as
        // returned.
        list.setDatas(this.setDataList((List<PeriodAuditLogDO>)list.getDatas()));
        return new CoreResult(0,list);
    }

    /**
     * 设置集合
     * @param periodAuditLogList
     * @return
     */
    private List<PeriodAuditLogListVO> setDataList(List<PeriodAuditLogDO> periodAuditLogList) {
        List<PeriodAuditLogListVO> infos = new ArrayList<>();
        PeriodAuditLogDO logDo;
        PeriodAuditLogListVO logVo;
        // Copies display fields into one view per record and adds the result text looked up from
        // the result id; signatures are left out of the view.
        for (Object obj: periodAuditLogList) {
            logDo = (PeriodAuditLogDO)obj;
            logVo = new PeriodAuditLogListVO();
            logVo.setId(logDo.getId());
            logVo.setOperateResult(logDo.getOperateResult());
            logVo.setOperateResultString(AuditLogResultEnum.getValueFromId(logDo.getOperateResult()));
            logVo.setOperateTime(logDo.getOperateTime());
            logVo.setServerSubject(logDo.getServerSubject());
            logVo.setSignPeriodStart(logDo.getSignPeriodStart());
            logVo.setSignPeriodEnd(logDo.getSignPeriodEnd());
            infos.add(logVo);
        }
        return infos;
    }

    /**
     * Pages over one period's relation rows rather than the logs themselves, then loads the
     * referenced logs by id. The record count comes from the relation page, so the total equals
     * the number of logs linked to the period.
     */
    @Override
    public CoreResult getAuditLogList(long periodLogId, Integer pageNo, Integer pageSize) {
        PageInfo relationPageInfo = periodAuditLogRelationDao.getPageInfoByPeriodId(periodLogId,pageNo,pageSize);
        List<Long> auditLogIds = new ArrayList<>();
        List<PeriodAuditLogRelationDO> periodAuditLogRelationDOS = (List<PeriodAuditLogRelationDO>)relationPageInfo.getDatas();
        for (PeriodAuditLogRelationDO periodAuditLogRelationDO: periodAuditLogRelationDOS) {
            auditLogIds.add(periodAuditLogRelationDO.getAuditLogId());
        }
        // An empty page returns success with null data instead of an empty PageInfo.
        if(auditLogIds.isEmpty()){
            return new CoreResult(0,null);
        }
        List<AuditLogDO> auditLogDOS = periodAuditLogDao.getAuditLogByPeriodId(auditLogIds);
        // A new PageInfo is built because the log list comes from a different query than the paged
        // relation rows.
        PageInfo pageInfo = new PageInfo(pageNo,pageSize);
        pageInfo.setDatas(this.setAuditDataList(auditLogDOS));
        pageInfo.setRecordCount(relationPageInfo.getRecordCount());
        return new CoreResult(0,pageInfo);
    }

    /**
     * 设置集合
     * @param list
     * @return
     */
    private List<AuditLogListVO> setAuditDataList(List<AuditLogDO> list) {
        List<AuditLogListVO> infos = new ArrayList<>();
        AuditLogDO logDo;
        AuditLogListVO logVo;
        for (Object obj: list) {
            logDo = (AuditLogDO)obj;
            logVo = new AuditLogListVO();
            logVo.setId(logDo.getId());
            logVo.setOperatorSubject(logDo.getOperatorSubject());
            logVo.setOperatorType(logDo.getOperatorType());
            logVo.setOperatorTypeString(AuditLogOperatorTypeEnum.getDescFromType(logDo.getOperatorType()));
            logVo.setOperateClientIp(logDo.getOperateClientIp());
            logVo.setOperateResult(logDo.getOperateResult());
            logVo.setOperateResultString(AuditLogResultEnum.getValueFromId(logDo.getOperateResult()));
            logVo.setIsAudit(logDo.getIsAudit());
            logVo.setIsAuditString(AuditLogIsAuditEnum.getValueFromId(logDo.getIsAudit()));
            //验证管理员签名
            Result result;
            // An isAudit of 1 checks the operator path: the operator signature plus the server
            // signature over the plain log encoding. Any other value checks the auditor path,
            // whose server signature covers the encoding with audit info.
            if(logDo.getIsAudit()==1){
                result=verifyOperateSign(logDo);
            }else{
                result=verifyAuditOperateSign(logDo);
            }
            // The view keeps only pass or fail; the error reason in the Result is dropped, apart
            // from what the verify methods logged.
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
        return infos;
    }

    /**
     * 验证操作签名
     * @param auditLogDO
     * @return
     */
    private Result verifyOperateSign(AuditLogDO auditLogDO) {
        String operatorSn = auditLogDO.getOperatorSn();
        // The operator certificate is looked up by serial number with the second argument fixed at
        // 2. A missing row fails before any parsing is attempted.
        AdminCertDO adminCertDO = adminCertDao.getAdminCertInfo(operatorSn,2);
        if(null == adminCertDO){
            logger.error("获取操作员证书为空");
            return Result.failure(ErrorEnum.GET_OPERATOR_CERT_EMPTY);
        }
        String data = adminCertDO.getCertInfo();
        // The inner try blocks map admin-signature and server-signature failures to their own
        // codes. The outer catch therefore only sees errors from parsing the operator certificate.
        try {
            X509Certificate operatorCert = CertUtils.getCertFromStr(data);

            //验证管理员操作签名
            boolean verifySignedData =false;
            try {
                // Checks the stored signed data with the operator certificate's public key. A
                // false result and a thrown error give the same failure code.
                verifySignedData = SignedDataUtils.verifySignedData(auditLogDO.getOperateSign(), operatorCert.getPublicKey());

            } catch (Exception e) {
                logger.error("验证管理员操作签名失败",e);
                return Result.failure(ErrorEnum.VERIFY_ADMIN_OPERATOR_SIGN_FAIL);
            }
            if (!verifySignedData) {
                logger.error("验证管理员操作签名失败");
                return Result.failure(ErrorEnum.VERIFY_ADMIN_OPERATOR_SIGN_FAIL);
            }

            //验证服务器签名
            boolean verify =false;
            try {
                //获取RA服务器证书
                RaCertDO raCertDO = raCertDao.queryRaCertDataById(auditLogDO.getServerCertId());
               X509Certificate raServerCert = CertUtils.getCertFromStr(raCertDO.getCertInfo());
                // Any non-zero HSM flag verifies through the HSM with base64 strings. Flag 0
                // decodes both the signature and the encoded content to bytes for BouncyCastle.
                if(0 != CommonVariable.getIsHsm()){
                    verify=HsmUtils.verifyCertByYunHsm(raServerCert.getSigAlgName(),raServerCert.getPublicKey(),auditLogDO.operatorBase64Encode(),auditLogDO.getServerSign());
                }else{
                    verify=HsmUtils.verifyCertByBC(raServerCert.getSigAlgName(),raServerCert.getPublicKey(), Base64.decode(auditLogDO.getServerSign()), Base64.decode(auditLogDO.operatorBase64Encode()));
                }
            }catch (Exception e){
                logger.error("服务器签名值验签失败",e);
                return Result.failure(ErrorEnum.VERIFY_SERVER_CERT_SIGN_FAIL);
            }
            if(verify){
                return Result.success();
            }else {
                logger.error("服务器签名值验签失败");
                return Result.failure(ErrorEnum.VERIFY_SERVER_CERT_SIGN_FAIL);
            }
        }catch (Exception e){
            logger.error("证书转换错误",e);
            return Result.failure(ErrorEnum.GENERATE_CERT_IS_ERROR);
        }
    }

    /**
     * 验证审计员操作签名
     * @param auditLogDO
     * @return
     */
    private Result verifyAuditOperateSign(AuditLogDO auditLogDO) {
        String auditSn = auditLogDO.getAuditSn();
        // Same lookup as the operator path, but keyed by the auditor's serial number; a missing
        // row gives the auditor-specific error.
        AdminCertDO adminCertDO = adminCertDao.getAdminCertInfo(auditSn,2);
        if(null == adminCertDO){
            logger.error("获取审计员证书为空");
            return Result.failure(ErrorEnum.GET_AUDITOR_CERT_EMPTY);
        }
        String data = adminCertDO.getCertInfo();
        try {
            X509Certificate operatorCert = CertUtils.getCertFromStr(data);
            //验证审计员操作签名
            boolean verifySignedData =false;
            try {
                //使用审计员证书的公钥验证审计签名值
                verifySignedData = SignedDataUtils.verifySignedData(auditLogDO.getAuditSign(), operatorCert.getPublicKey());
            } catch (Exception e) {
                logger.error("验证审计员操作签名失败",e);
                return Result.failure(ErrorEnum.VERIFY_AUDITOR_SIGN_FAIL);
            }
            if (!verifySignedData) {
                logger.error("验证审计员操作签名失败");
                return Result.failure(ErrorEnum.VERIFY_AUDITOR_SIGN_FAIL);
            }
            //验证服务器签名
            boolean verify =false;
            try {
                //获取RA服务器证书
                RaCertDO raCertDO = raCertDao.queryRaCertDataById(auditLogDO.getServerCertId());
                X509Certificate raServerCert = CertUtils.getCertFromStr(raCertDO.getCertInfo());
                // The server signature is checked over the log encoding that includes the audit
                // info, unlike the operator path, which uses the plain encoding.
                if(0 != CommonVariable.getIsHsm()){
                    verify=HsmUtils.verifyCertByYunHsm(raServerCert.getSigAlgName(),raServerCert.getPublicKey(),auditLogDO.operatorWithAuditInfoBase64Encode(),auditLogDO.getServerSign());
                }else{
                    verify=HsmUtils.verifyCertByBC(raServerCert.getSigAlgName(),raServerCert.getPublicKey(), Base64.decode(auditLogDO.getServerSign()), Base64.decode(auditLogDO.operatorWithAuditInfoBase64Encode()));
                }
            }catch (Exception e){
                logger.error("服务器签名值验签失败",e);
                return Result.failure(ErrorEnum.VERIFY_SERVER_CERT_SIGN_FAIL);
            }
            if(verify){
                return Result.success();
            }else {
                logger.error("服务器签名值验签失败");
                return Result.failure(ErrorEnum.VERIFY_SERVER_CERT_SIGN_FAIL);
            }
        }catch (Exception e){
            logger.error("证书转换错误",e);
            return Result.failure(ErrorEnum.GENERATE_CERT_IS_ERROR);
        }
    }


    @Override
    public CoreResult verify(int id) {
        PeriodAuditLogDO periodAuditLogDO;
        try{
            // A missing record and a lookup exception both report the log as absent or archived.
            periodAuditLogDO = periodAuditLogDao.getPeriodAuditLogById(id);
            if(null == periodAuditLogDO) {
                return new CoreResult(-1, null, new ErrorBean(ErrorEnum.LOG_NOT_EXIST_OR_ARCHIVED.code, ErrorEnum.LOG_NOT_EXIST_OR_ARCHIVED.desc));
            }
        }catch (Exception e) {
            logger.error("获取操作日志实例异常",e);
            return new CoreResult(-1, null, new ErrorBean(ErrorEnum.LOG_NOT_EXIST_OR_ARCHIVED.code, ErrorEnum.LOG_NOT_EXIST_OR_ARCHIVED.desc));
        }
        // Delegates to the signature check, then copies its code, info and error into a
        // CoreResult.
        Result result = verifyPeriodAuditLogSign(periodAuditLogDO);
        ErrorEnum errorEnum = result.getError();
        // An empty ErrorBean is used on success, so the response always carries an error object.
        ErrorBean errorBean = new ErrorBean();
        if (null != errorEnum) {
            errorBean = new ErrorBean(errorEnum.code, errorEnum.desc);
        }
        return new CoreResult(result.getCode(), result.getInfo(), errorBean);
    }

    /**
     * 验证周期性审计日志签名
     * @param periodAuditLogDO
     * @return
     */
    private  Result verifyPeriodAuditLogSign(PeriodAuditLogDO periodAuditLogDO){
        // Only a null id list fails here. An empty list goes on to digest no logs, which matches a
        // period saved with an empty window.
        List<Long> auditLogIds = periodAuditLogRelationDao.getAuditLogIdByPeriodId(periodAuditLogDO.getId());
        if(null == auditLogIds){
            return Result.failure(ErrorEnum.LOG_NOT_EXIST_OR_ARCHIVED);
        }
        List<AuditLogDO> auditLogDOS = periodAuditLogDao.getAuditLogByPeriodId(auditLogIds);

        try {
            //验证服务器签名
            boolean verifyAudit =false;
            boolean verifyOperate =false;
            try {
                //获取RA服务器证书
                RaCertDO raCertDO = raCertDao.queryRaCertDataById(periodAuditLogDO.getServerCertId());
                X509Certificate raServerCert = CertUtils.getCertFromStr(raCertDO.getCertInfo());

                //获取当前审计条目的上一个条目
                Long periodId = periodAuditLogDO.getId();
                // The previous link is read from the record whose id is one less, so the chain
                // rebuilds only while ids are consecutive. Id 1 uses the empty constant, as the
                // first signing run does.
                PeriodAuditLogDO lastPeriodAuditLogDO = periodAuditLogDao.getPeriodAuditLogById(periodId-1L);
                String auditLogSign ;
                if (1L == periodId){
                    auditLogSign =  EMPTYSTR;
                }else {
                    auditLogSign = lastPeriodAuditLogDO.getAuditLogSign();
                }

                //获取审计摘要
                String signAlgName = raServerCert.getSigAlgName();
                String sourceStr = getDistAuditLogList(auditLogDOS,signAlgName,auditLogSign);
                if(logger.isDebugEnabled()){
                    logger.debug(">>>>>>>>>>>>>>>>>>>> 审计验签 原文：{}", sourceStr);
                    logger.debug(">>>>>>>>>>>>>>>>>>>> 审计验签 签名：{}",periodAuditLogDO.getAuditLogSign());
                }
                //验签
                if(0 != CommonVariable.getIsHsm()){
                    // Checks the period's audit signature against the rebuilt digest first. A
                    // mismatch means the window's logs, their order or the previous link differ
                    // from what was signed.
                    verifyAudit=HsmUtils.verifyCertByYunHsm(raServerCert.getSigAlgName(),raServerCert.getPublicKey(),sourceStr, periodAuditLogDO.getAuditLogSign());
                }else{
                    verifyAudit=HsmUtils.verifyCertByBC(raServerCert.getSigAlgName(),raServerCert.getPublicKey(), Base64.decode(periodAuditLogDO.getAuditLogSign()), Base64.decode(sourceStr));
                }
                if(!verifyAudit){
                    logger.error("存在日志签名验证不一致");
                    return Result.failure(ErrorEnum.AUDIT_LOG_EXIST_VERIFY_FAILURE);
                }
                if(logger.isDebugEnabled()){
                    logger.debug(">>>>>>>>>>>>>>>>>>>> 服务器操作验签 原文：{}", periodAuditLogDO.operatorBase64Encode());
                    logger.debug(">>>>>>>>>>>>>>>>>>>> 服务器操作验签 签名：{}", periodAuditLogDO.getServerOperatorSign());
                }
                //验签
                if(0 != CommonVariable.getIsHsm()){
                    // Then checks the record's own signature over its current encoding, which
                    // catches edits to the stored period fields.
                    verifyOperate=HsmUtils.verifyCertByYunHsm(raServerCert.getSigAlgName(),raServerCert.getPublicKey(), periodAuditLogDO.operatorBase64Encode(),periodAuditLogDO.getServerOperatorSign());
                }else{
                    verifyOperate=HsmUtils.verifyCertByBC(raServerCert.getSigAlgName(),raServerCert.getPublicKey(), Base64.decode(periodAuditLogDO.getServerOperatorSign()), Base64.decode(periodAuditLogDO.operatorBase64Encode()));
                }
                if(!verifyOperate){
                    logger.error("本条审计记录签名验证不一致");
                    return Result.failure(ErrorEnum.CURRENT_PERIOD_AUDIT_LOG_VERIFY_FAILURE);
                }
            }catch (Exception e){
                // Certificate lookup, parsing and verification errors all map to the
                // server-signature failure code.
                logger.error("服务器签名值验签失败",e);
                return Result.failure(ErrorEnum.VERIFY_SERVER_CERT_SIGN_FAIL);
            }
            if(verifyAudit && verifyOperate){
                return Result.success();
            }else {
                logger.error("日志和审计记录签名验证都不一致");
                return Result.failure(ErrorEnum.VERIFY_SERVER_CERT_SIGN_FAIL);
            }
        }catch (Exception e){
            logger.error("证书转换错误",e);
            return Result.failure(ErrorEnum.GENERATE_CERT_IS_ERROR);
        }
    }

}
