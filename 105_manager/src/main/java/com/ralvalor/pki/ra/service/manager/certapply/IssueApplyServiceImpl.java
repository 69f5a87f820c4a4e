/*
 * Creates, reads and edits certificate issuance applications. Each application is a base apply row
 * (CertApplyDO) plus an issue-specific row (IssueApplyDO) that points back to it through the base
 * row's id. insertUserCertIssueApply checks the DN, the operator's role, the user and the
 * template, then picks a status, inserts both rows and writes history records through
 * CertApplyService. updateUserCertIssueApply rewrites an existing application the same way, and
 * insertIssueApplyBatchOne builds a DN from user data and hands off to insertUserCertIssueApply.
 * Errors come back as error enums in a Result; in the @Transactional methods, failures after a
 * write either throw or mark the transaction rollback-only so partial writes are undone.
 */
package com.ralvalor.pki.ra.service.manager.certapply;

import com.ralvalor.pki.ra.cache.CertTempCache;
import com.ralvalor.pki.ra.cache.RaSdkCache;
import com.ralvalor.pki.ra.core.common.Result;
import com.ralvalor.pki.ra.core.commonenum.ErrorEnum;
import com.ralvalor.pki.ra.core.util.cert.DnUtil;
import com.ralvalor.pki.ra.core.util.cert.HsmUtils;
import com.ralvalor.pki.ra.core.util.json.JsonUtils;
import com.ralvalor.pki.ra.manager.dao.ApplyRecordDao;
import com.ralvalor.pki.ra.manager.dao.BaseUserDao;
import com.ralvalor.pki.ra.manager.dao.CertApplyDao;
import com.ralvalor.pki.ra.manager.dao.CertTempDao;
import com.ralvalor.pki.ra.manager.dao.IssueApplyDao;
import com.ralvalor.pki.ra.manager.dao.model.BaseUserDO;
import com.ralvalor.pki.ra.manager.dao.model.CertApplyDO;
import com.ralvalor.pki.ra.manager.dao.model.CertTempDO;
import com.ralvalor.pki.ra.manager.dao.model.IssueApplyDO;
import com.ralvalor.pki.ra.manager.dto.IssueApplyDTO;
import com.ralvalor.pki.ra.manager.dto.TempInfoDTO;
import com.ralvalor.pki.ra.service.manager.baseuser.bean.DecryptUserInfo;
import com.ralvalor.pki.ra.service.manager.certapply.bean.IssueApplyVO;
import com.ralvalor.pki.ra.service.manager.login.bean.CurrentAdminInfo;
import com.ralvalor.pki.security.bean.Operator;
import com.ralvalor.pki.security.util.OperatorUtil;

import java.sql.Timestamp;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

import javax.naming.NamingException;

import org.bouncycastle.asn1.x500.X500Name;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.BeanUtils;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.dao.EmptyResultDataAccessException;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;
import org.springframework.transaction.interceptor.TransactionAspectSupport;

@Service
public class IssueApplyServiceImpl implements IssueApplyService {
	private Logger logger= LoggerFactory.getLogger(getClass());

	@Autowired
	CertApplyDao certApplyDao;

	@Autowired
	IssueApplyDao issueApplyDao;

	@Autowired
	BaseUserDao baseUserDao;

	@Autowired
	CertTempDao certTempDao;

	@Autowired
	ApplyRecordDao applyRecordDao;

	/**
	 * Used to update the base apply row and to append application history records.
	 */
	@Autowired
	CertApplyService certApplyService;

	/**
	 * Supplies the apply number for each new application in insertUserCertIssueApply.
	 */
	@Autowired
	private RaSdkCache raSdkCache;

	/**
	 * Resolves a template number to its template row, whose status, bound flag and check strategy
	 * decide whether and how an application proceeds.
	 */
	@Autowired
	CertTempCache certTempCache;

	@Override
	public Result getIssueApplyInfo(String applyNo) {
		Result result = new Result();
		IssueApplyVO issueApplyVO = new IssueApplyVO();
		IssueApplyDTO issueApplyInfoByApplyNo = null;
		try {
			issueApplyInfoByApplyNo = issueApplyDao.getIssueApplyInfoByApplyNo(applyNo);
		}catch (EmptyResultDataAccessException e){
			logger.info("getIssueApplyInfo.applyNo:"+applyNo+" 查询签发证书申请实体为空");
		}


		if (issueApplyInfoByApplyNo == null) {
			logger.info("获取签发证书申请详细信息为空");
			result.setError(ErrorEnum.GET_ISSUE_APPLY_INFO_IS_EMPTY);
			return result;
		}

		// Properties are copied first; the license number and creation time are then overwritten
		// with their display forms.
		BeanUtils.copyProperties(issueApplyInfoByApplyNo, issueApplyVO);
		String licenseNumber =  issueApplyVO.getLicenseNumber();
		String decryptLicenseNumber = null;
		try{
			decryptLicenseNumber = DecryptUserInfo.getDecryptString(licenseNumber);
		}catch (Exception e){
			// If decryption fails, the stored value is shown as is rather than failing the whole
			// lookup.
			decryptLicenseNumber = licenseNumber;
		}
		issueApplyVO.setLicenseNumber(decryptLicenseNumber);
		
		Timestamp gmtCreate = issueApplyInfoByApplyNo.getGmtCreate();
		// The view takes the creation time as text in "yyyy-MM-dd HH:mm:ss" form, not as a
		// Timestamp.
		issueApplyVO.setGmtCreate(new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(gmtCreate));
		result.setInfo(issueApplyVO);
		return result;
	}


	@Override
	public Result insertCertIssueApply(Integer applyStatus,String adminCertDn, IssueApplyDTO issueApplyDTO, CertTempDO certTempInfo) {
		if(logger.isDebugEnabled()){
			logger.debug("insertCertIssueApply");
		}
		Result result = new Result();
		CertApplyDO certApplyDO = new CertApplyDO();

		//申请信息保存
		certApplyDO.setApplyNo(issueApplyDTO.getApplyNo());
		certApplyDO.setUserId(issueApplyDTO.getUserId());
		certApplyDO.setApplyType(1);
		certApplyDO.setCertDn(issueApplyDTO.getCertDn());
		certApplyDO.setAdminCertDn(adminCertDn);
		certApplyDO.setGmtCreate(new Timestamp(System.currentTimeMillis()));
		certApplyDO.setGmtUpdate(new Timestamp(System.currentTimeMillis()));
		certApplyDO.setApplyStatus(applyStatus);
		certApplyDO.setTempId(certTempInfo.getId());

		//插入申请表基本信息
		CertApplyDO addCertApply = certApplyDao.insertCertApply(certApplyDO);
		// Nothing has been written yet, so returning the error leaves no partial state.
		if(addCertApply == null){
			logger.info("添加证书申请基本信息失败");
			result.setError(ErrorEnum.INSERT_CERT_APPLY_INFO_FAIL);
			return result;
		}

		//签发申请保存
		IssueApplyDO issueApplyDO = new IssueApplyDO();
		issueApplyDO.setApplyId(addCertApply.getId());
		issueApplyDO.setSignAlg(issueApplyDTO.getSignAlg());
		issueApplyDO.setPrivateKeyLength(issueApplyDTO.getPrivateKeyLength());
		issueApplyDO.setCertValidity(issueApplyDTO.getCertValidity());
		//申请原因
		issueApplyDO.setApplyReason(issueApplyDTO.getApplyReason());
		//模板参数
		issueApplyDO.setTempParas(issueApplyDTO.getTempParas());

		Date date = new Date() ;
		//更新时间
		issueApplyDO.setGmtUpdate(new Timestamp(date.getTime()));
		//创建时间
		issueApplyDO.setGmtCreate(new Timestamp(date.getTime()));

		IssueApplyDO addIssueApply = issueApplyDao.insertIssueApply(issueApplyDO);
		// The base row already exists at this point, so this method throws instead of returning;
		// rollback then depends on a transaction opened by the caller. The error set on result
		// never reaches the caller.
		if(addIssueApply == null){
			logger.info("添加签发申请基本信息失败");
			result.setError(ErrorEnum.INSERT_ISSUE_CERT_APPLY_INFO_FAIL);
			//抛异常，回滚
			throw new RuntimeException();
		}
		result.setInfo(addCertApply.getId());
		return result;
	}

	@Override
	@Transactional
	public Result insertUserCertIssueApply(String systemFlag,IssueApplyDTO issueApplyDTO,boolean isOnlineIssue,boolean isNormal) {
		Result result = new Result();

		String applyNo = null;
		CertApplyDO certApplyDO = new CertApplyDO();
		applyNo = raSdkCache.getIncApplyNo();
		certApplyDO.setApplyNo(applyNo);
		certApplyDO.setUserId(issueApplyDTO.getUserId());
		certApplyDO.setApplyType(1);//申请类型，申请签发

		//DN转换为RFC4519格式
		X500Name x500Name = null;
		try{
			// The submitted DN is normalised to RFC 4519 form, and that normalised string is what
			// gets stored. Any parse exception rejects the request before anything is written.
			x500Name = DnUtil.getRFC4519X500Name(issueApplyDTO.getCertDn());
		}catch (Exception e){
			logger.info("certDn不正确{}",e.getMessage());
			result.setError(ErrorEnum.CERT_APPLY_DN_IS_ERROR);
			return result;
		}
		certApplyDO.setCertDn(x500Name.toString());

		try {
			// Audit text is built up step by step; the user id is appended further down once the
			// user is loaded.
			result.setLogContent("，证书主体=" + x500Name.toString() + "，申请编号=" + certApplyDO.getApplyNo());
		}catch (Exception e){
			logger.info("加入日志审计失败",e);
		}

		// Only the offline path records adminId and adminCertDn; online applications leave both
		// unset.
		if (!isOnlineIssue) {
			//线下签发，需要获取当前登录的管理员信息
			Operator operator = OperatorUtil.getOperator();
			if(operator == null||operator.getCurrUser() ==null){
				result.setError(ErrorEnum.CANNOT_FIND_CURRENT_LOGIN_ADMIN);
				return result;
			}
			CurrentAdminInfo currentAdminInfo = (CurrentAdminInfo)operator.getCurrUser();
			List<Integer> roleList = currentAdminInfo.getRoleList();
			if (!roleList.contains(3)) {
				result.setError(ErrorEnum.CURRENT_ADMIN_ROLE_IS_ERROR);
				return result;
			}

			//获取当前登录的管理员ID
			certApplyDO.setAdminId(currentAdminInfo.getId());
			certApplyDO.setAdminCertDn(currentAdminInfo.getCertDn());
		}

		BaseUserDO baseUserDO = null;
		try {
			baseUserDO = baseUserDao.getBaseUserInfo(issueApplyDTO.getUserId());
		}catch (Exception e){
			logger.info("获取用户表信息异常");
			result.setError(ErrorEnum.GET_BASE_USER_INFO_IS_EXCEPTION);
			return result;
		}
		if (baseUserDO == null) {
			logger.info("获取用户表信息为空");
			result.setError(ErrorEnum.GET_BASE_USER_INFO_IS_EMPTY);
			return result;
		}

		result.setLogContent(result.getLogContent()+"，用户ID="+baseUserDO.getId());
		// A user status of 1 means the user is disabled, and such a user cannot start an
		// application.
		if(baseUserDO.getStatus()==1){
			logger.info("发起证书签发申请的用户已停用");
			result.setError(ErrorEnum.ISSUE_APPLY_USER_STATUS_IS_STOP);
			return result;
		}

		certApplyDO.setGmtCreate(new Timestamp(System.currentTimeMillis()));
		certApplyDO.setGmtUpdate(new Timestamp(System.currentTimeMillis()));

		CertTempDO certTempInfo = certTempCache.getCertTempInfoByTempNo(issueApplyDTO.getTempNo());
		if (certTempInfo == null) {
			logger.info("获取证书模板信息为空");
			result.setError(ErrorEnum.GET_CERT_TEMP_INFO_IS_EMPTY);
			return result;
		}

		// A template is usable only when tempStatus is 2 and tempBound is 1; any other combination
		// is rejected.
		if(!(certTempInfo.getTempStatus()==2&&certTempInfo.getTempBound()==1)){
			logger.info("获取证书模板状态不可用"+ JsonUtils.object2Json(certTempInfo));
			result.setError(ErrorEnum.CERT_TEMP_STATUS_IS_NOT_NORMAL);
			return result;
		}

		// The status is 1 unless the template auto-approves (checkStrategy 1) or this is an online
		// request that is not normal; either case gives 3. For example, offline with checkStrategy
		// 0 gives 1, and online with isNormal false and checkStrategy 0 gives 3.
		int applyStatus = 1;
		if(1 == certTempInfo.getCheckStrategy() || (isOnlineIssue && !isNormal)){
			applyStatus = 3;
		}
		certApplyDO.setApplyStatus(applyStatus);
		//设置证书模板的ID
		certApplyDO.setTempId(certTempInfo.getId());


		// This is the first write, so a failure here needs no rollback.
		CertApplyDO addCertApply = certApplyDao.insertCertApply(certApplyDO);
		if(addCertApply == null){
			logger.info("添加证书申请基本信息失败");
			result.setError(ErrorEnum.INSERT_CERT_APPLY_INFO_FAIL);
			return result;
		}

		IssueApplyDO issueApplyDO = new IssueApplyDO();
		issueApplyDO.setApplyId(addCertApply.getId());
		issueApplyDO.setSignAlg(issueApplyDTO.getSignAlg());
		issueApplyDO.setPrivateKeyLength(issueApplyDTO.getPrivateKeyLength());
		issueApplyDO.setCertValidity(issueApplyDTO.getCertValidity());
		//申请原因
		issueApplyDO.setApplyReason(issueApplyDTO.getApplyReason());
		//模板参数
		issueApplyDO.setTempParas(issueApplyDTO.getTempParas());

		Date date = new Date() ;
		//更新时间
		issueApplyDO.setGmtUpdate(new Timestamp(date.getTime()));
		//创建时间
		issueApplyDO.setGmtCreate(new Timestamp(date.getTime()));

		IssueApplyDO addIssueApply = issueApplyDao.insertIssueApply(issueApplyDO);
		// The base row is already inserted; throwing an unchecked exception makes the
		// @Transactional boundary roll it back.
		if(addIssueApply == null){
			logger.info("添加签发申请基本信息失败");
			result.setError(ErrorEnum.INSERT_ISSUE_CERT_APPLY_INFO_FAIL);
			//抛异常，回滚
			throw new RuntimeException();
		}

		// Every successful insert writes an initial history record. Auto-check templates get a
		// second record that carries a fixed approval message.
		certApplyService.insertCertApplyRecord(1, 1, addCertApply.getApplyNo(), systemFlag, 1, issueApplyDTO.getApplyReason(), 1, false,isOnlineIssue);

		if(1 == certTempInfo.getCheckStrategy()){
			//保存申请记录
			certApplyService.insertCertApplyRecord(1, 3, addCertApply.getApplyNo(), systemFlag, 3, "自动审核类模板-审核成功", 4, true,isOnlineIssue);
		}

		result.setInfo(addCertApply.getApplyNo());
		return result;
	}

	@Override
	@Transactional
	public Result updateUserCertIssueApply(String systemFlag,String applyNo, IssueApplyDTO issueApplyDTO,boolean isIgnoreApplyStatus,boolean isOnlineIssue) {
		Result result = new Result();

		// The offline path checks for role 3 just as the insert does, but records no admin fields
		// on the row.
		if (!isOnlineIssue){
			//线下签发，需要获取当前登录的管理员信息
			Operator operator = OperatorUtil.getOperator();
			if(operator == null||operator.getCurrUser() ==null){
				result.setError(ErrorEnum.CANNOT_FIND_CURRENT_LOGIN_ADMIN);
				return result;
			}
			CurrentAdminInfo currentAdminInfo = (CurrentAdminInfo)operator.getCurrUser();
			List<Integer> roleList = currentAdminInfo.getRoleList();
			if (!roleList.contains(3)) {
				result.setError(ErrorEnum.CURRENT_ADMIN_ROLE_IS_ERROR);
				return result;
			}
		}

		CertApplyDO certApplyDO = certApplyDao.getCertApplyInfo(applyNo);
		if (certApplyDO == null) {
			logger.info("获取证书申请基本信息为空");
			result.setError(ErrorEnum.GET_CERT_APPLY_INFO_IS_EMPTY);
			return result;
		}

		//当前申请状态
		int nowApplyStatus = certApplyDO.getApplyStatus();
		if(nowApplyStatus != 2){
			logger.info("当前申请状态，不可修改申请信息");
			result.setError(ErrorEnum.APPLY_STATUS_CANNOT_UPDATE_INFO);
			return result;
		}

		BaseUserDO baseUserDO = null;
		try{
			baseUserDO = baseUserDao.getBaseUserInfo(issueApplyDTO.getUserId());
		}catch (Exception e){
			logger.info("获取用户表信息异常");
			result.setError(ErrorEnum.GET_BASE_USER_INFO_IS_EXCEPTION);
			return result;
		}
		if (baseUserDO == null) {
			logger.info("获取用户表信息为空");
			result.setError(ErrorEnum.GET_BASE_USER_INFO_IS_EMPTY);
			return result;
		}
		result.setLogContent("，用户ID="+baseUserDO.getId());

		if(baseUserDO.getStatus()==1){
			logger.info("修改证书签发申请的用户已停用");
			result.setError(ErrorEnum.UPDATE_ISSUE_APPLY_USER_STATUS_IS_STOP);
			return result;
		}

		long applyId = certApplyDO.getId();

		IssueApplyDO issueApplyDO = issueApplyDao.getIssueApplyInfoByApplyId(applyId);
		if(issueApplyDO == null){
			logger.info("获取签发证书申请基本信息为空");
			result.setError(ErrorEnum.GET_ISSUE_APPLY_INFO_IS_EMPTY);
			return result;
		}

		issueApplyDO.setCertValidity(issueApplyDTO.getCertValidity());
		//申请原因
		issueApplyDO.setApplyReason(issueApplyDTO.getApplyReason());
		//模板参数
		issueApplyDO.setTempParas(issueApplyDTO.getTempParas());
		//更新时间
		issueApplyDO.setGmtUpdate(new Timestamp(System.currentTimeMillis()));

		// The issue row is updated before the template and DN are checked. Each later failure
		// therefore calls setRollbackOnly, so this update is undone while the method still returns
		// a normal error Result.
		int updateIssueApplyResult = issueApplyDao.updateIssueApply(issueApplyDO);
		if(updateIssueApplyResult <= 0){
			logger.info("更新签发申请基本信息失败");
			result.setError(ErrorEnum.UPDATE_ISSUE_CERT_APPLY_INFO_FAIL);
			return result;
		}

		CertTempDO certTempInfo = certTempCache.getCertTempInfoByTempNo(issueApplyDTO.getTempNo());
		if (certTempInfo == null) {
			logger.info("获取证书模板信息为空");
			result.setError(ErrorEnum.GET_CERT_TEMP_INFO_IS_EMPTY);
			TransactionAspectSupport.currentTransactionStatus().setRollbackOnly();
			return result;
		}

		if(!(certTempInfo.getTempStatus()==2&&certTempInfo.getTempBound()==1)){
			logger.info("获取证书模板状态不可用"+JsonUtils.object2Json(certTempInfo));
			result.setError(ErrorEnum.CERT_TEMP_STATUS_IS_NOT_NORMAL);
			TransactionAspectSupport.currentTransactionStatus().setRollbackOnly();
			return result;
		}

		int applyStatus = 1;
		// For example, a template with checkStrategy 0 and isIgnoreApplyStatus false gives status
		// 1; setting either condition gives 3.
		if(1 == certTempInfo.getCheckStrategy()||isIgnoreApplyStatus){
			applyStatus = 3;
		}
		String dnName;
		try{
			dnName = DnUtil.getRFC4519X500Name(issueApplyDTO.getCertDn()).toString();
		}catch (NamingException e){
			result.setError(ErrorEnum.CERT_DN_IS_NOT_FORMAT);
			TransactionAspectSupport.currentTransactionStatus().setRollbackOnly();
			return result;
		}

		Result updateCertApplyResult = certApplyService.updateCertApplyInfo(dnName, applyNo, applyStatus,certTempInfo.getId());
		// A non-zero code means the base row update failed. Throwing rolls back both that update
		// and the issue row update.
		if(updateCertApplyResult.getCode() != 0){
			logger.info("更新申请信息失败:"+JsonUtils.object2Json(updateCertApplyResult));
			throw new RuntimeException();
		}

		// The history record uses 2 where the insert uses 1, and an auto-check template again adds
		// the fixed approval record.
		certApplyService.insertCertApplyRecord(1, 2, applyNo, systemFlag, 1, issueApplyDTO.getApplyReason(), 2, false,isOnlineIssue);

		if(1 == certTempInfo.getCheckStrategy()){
			//保存申请记录
			certApplyService.insertCertApplyRecord(1, 3, applyNo, systemFlag, 3, "自动审核类模板-审核成功", 4, true,isOnlineIssue);
		}

		return result;
	}

	@Override
	public Result insertIssueApplyBatchOne(TempInfoDTO tempInfoDTO,Long userId) {
		Result result = new Result();
		IssueApplyDTO issueApplyDTO = new IssueApplyDTO();
		BeanUtils.copyProperties(tempInfoDTO,issueApplyDTO);
		issueApplyDTO.setUserId(userId);
		BaseUserDO baseUserInfo = baseUserDao.getBaseUserInfo(userId);
		String certDn = "CN=";
		try{
			// A null user row or a decryption failure throws inside this try block and is reported
			// as ILLEGAL_REQUEST_PARAMETER.
			if(baseUserInfo.getUserType()==3){
				certDn = certDn+HsmUtils.getDecrypt(baseUserInfo.getLicenseNumber());
			}else{
				certDn = certDn+baseUserInfo.getUserName();
			}
		}catch (Exception e){
			logger.error("批量发起申请异常DN构造异常",e);
			result.setError(ErrorEnum.ILLEGAL_REQUEST_PARAMETER);
			return result;
		}
		certDn = certDn +tempInfoDTO.getBaseDn();
		issueApplyDTO.setCertDn(certDn);

		// The call is made with isOnlineIssue set to false, so the offline operator and role 3
		// checks apply here too. The status then depends only on the template's check strategy,
		// and the history records get a null systemFlag.
		result = insertUserCertIssueApply(null,issueApplyDTO,false,false);
		return result;
	}
}
