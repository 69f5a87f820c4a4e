/*
 * Authenticates certificate-card administrators for Shiro and supplies menu and URL data. doAuthen
 * asks the CA about the signing serial number, checks the admin type and certificate status,
 * verifies the PKCS#7 signature against the CA-supplied certificate, and confirms that the signed
 * content equals the session challenge. For business and audit admins with no stored signing
 * certificate, it then calls authorizationAdminInfo to store both certificates and a role row.
 * Each failure in doAuthen is raised as an AuthenticationException whose message is an ErrorEnum
 * numeric code. getFunctions turns the flat function table into a Menu tree through
 * queryMapFunctions and function2Menu.
 */
package com.ralvalor.pki.ra.security.service;

import com.ralvalor.pki.ra.core.common.Result;
import com.ralvalor.pki.ra.core.commonenum.ErrorEnum;
import com.ralvalor.pki.ra.core.constant.Constants;
import com.ralvalor.pki.ra.core.pkcs7.SignedDataUtils;
import com.ralvalor.pki.ra.core.util.cert.CertUtils;
import com.ralvalor.pki.ra.core.util.json.JsonUtils;
import com.ralvalor.pki.ra.manager.dao.AdminCertDao;
import com.ralvalor.pki.ra.manager.dao.AdminRoleDao;
import com.ralvalor.pki.ra.manager.dao.CaCertDao;
import com.ralvalor.pki.ra.manager.dao.FunctionDao;
import com.ralvalor.pki.ra.manager.dao.model.AdminCertDO;
import com.ralvalor.pki.ra.manager.dao.model.AdminRoleDO;
import com.ralvalor.pki.ra.manager.dao.model.CaCertDO;
import com.ralvalor.pki.ra.manager.dao.model.FunctionDO;
import com.ralvalor.pki.ra.manager.sdk.business.CaBusinessManager;
import com.ralvalor.pki.ra.security.bean.AuthenticationInfo;
import com.ralvalor.pki.ra.security.bean.Menu;

import java.nio.charset.StandardCharsets;
import java.security.PublicKey;
import java.security.cert.X509Certificate;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import javax.naming.NamingException;

import org.apache.shiro.authc.AuthenticationException;
import org.apache.shiro.authc.AuthenticationToken;
import org.bouncycastle.asn1.ASN1OctetString;
import org.bouncycastle.asn1.pkcs.ContentInfo;
import org.bouncycastle.asn1.pkcs.SignedData;
import org.bouncycastle.util.encoders.Base64;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;
import org.springframework.util.CollectionUtils;

/**
 * SecurityService 实现类
 */
@Service("securityServiceImpl")
public class SecurityServiceImpl implements SecurityService {

    protected final transient Logger logger = LoggerFactory.getLogger(getClass());


    /**
     * functionDao feeds getFunctions; the other four serve login: caBusinessManager queries the
     * CA, and caCertDao, adminCertDao and adminRoleDao register first-time admins.
     */
    @Autowired
    FunctionDao functionDao;

    @Autowired
    CaBusinessManager caBusinessManager;

    @Autowired
    AdminCertDao adminCertDao;

    @Autowired
    CaCertDao caCertDao;

    @Autowired
    AdminRoleDao adminRoleDao;

	/**
	 * 第三方认证：主要用于shiro做登录认证
	 *
	 * @param authToken 客户端传过来的参数信息
	 * @return 认证结果信息
	 */
	@Transactional
	@Override
	public AuthenticationInfo doAuthen(AuthenticationToken authToken) {

		// 1、若验证信息为空，抛出异常
		AdminCertCardNoToken adminCertCardNoToken = (AdminCertCardNoToken) authToken;
		// Casting null succeeds in Java, so a null token gets this far and is rejected with the
		// generic login error code.
		if(authToken == null){
			throw new AuthenticationException(String.valueOf(ErrorEnum.ADMIN_LOGIN_AUTHEN_EXCEPTION.code));
		}

		// 2.登录信息（token）不为空，则继续调用第三方进行证书状态的查询操作
		// 2.1.从token中获取：证书卡号 cardNo；签名证书序列号 signSn；签名值 signData；本会话签发的挑战值 challengeCode；
		String cardNo = ((AdminCertCardNoToken) authToken).getCardNo();
		String signSn = ((AdminCertCardNoToken) authToken).getSignSn();
		String challengeCode = ((AdminCertCardNoToken) authToken).getChallengeCode();
		String signData = ((AdminCertCardNoToken) authToken).getSignData();
		// This check is also what lets the equals call on the challenge code at the end of the
		// signature checks run without a null receiver.
		if(challengeCode == null){
			throw new AuthenticationException(String.valueOf(ErrorEnum.CHALLENGE_CODE_IS_EMPTY.code));
		}

		// 2.2.拼装参数，调证书认证接口
		Result result;
		try {
			// Only the signing serial number goes to the CA; any exception from the call is
			// reported as the CA open-API error code, not passed on.
			result = caBusinessManager.raAdminLoginAuthen(signSn);
		} catch (Exception e) {
			logger.error("CA的登录认证接口异常{}", e);
			throw new AuthenticationException(String.valueOf(ErrorEnum.CA_OPEN_API_SERVICE_EXCEPTION.code));
		}

		// 3.解析认证结果，返回给控制层
		if (!result.isSuccess()){
			logger.info("=============== CA服务返回登录认证失败 =========== " + JsonUtils.object2Json(result));
			throw new AuthenticationException(String.valueOf(ErrorEnum.CA_SERVICE_RETURN_LOGIN_AUTHEN_ERROR.code));
		}

		// 3.1.取信息为空的判断
		Map<String, Object> caAuthenMap = (Map<String, Object>)result.getInfo();
		logger.info("CA返回的认证信息 ============ " + JsonUtils.object2Json(caAuthenMap));
		if( CollectionUtils.isEmpty(caAuthenMap)){
			throw new AuthenticationException(String.valueOf(ErrorEnum.CA_RETURN_ADMIN_AUTHEN_INFO_IS_EMPTY.code));
		}

		// 3.2.判断CA返回的管理员角色。其他类型管理员抛出异常
		int adminType =  (Integer)caAuthenMap.get("adminType");
		// Type 0 is refused here; types 1 and 2 go through first-login registration below, and any
		// other value passes without it.
		if(Constants.ADMIN_TYPE_OTHER_0 == adminType){
			throw new AuthenticationException(String.valueOf(ErrorEnum.ADMIN_ROLE_TYPE_IS_ERROR.code));
		}

		// 3.3.判断CA返回的签名证书状态。
		int signCertStatus =  (Integer)caAuthenMap.get("signCertStatus");
		// Only the exact normal status value passes; every other status from the CA ends the
		// login.
		if(Constants.CERT_STATUS_NORMAL_1 != signCertStatus){
			throw new AuthenticationException(String.valueOf(ErrorEnum.ADMIN_CERT_STATUS_IS_NOT_NORMAL.code));
		}

		// 3.4.利用PKCS7验签原文。从CA系统返回的认证信息中获取 签名证书  signCertData
		String signCertData = (String) caAuthenMap.get("signCertData");
		// The key comes from the certificate the CA holds for signSn, not from the client, so the
		// signature must be made by that registered certificate.
		PublicKey publicKey = CertUtils.getCertFromStr(signCertData).getPublicKey();

		logger.info(" ================ 验证挑战值 =============");
		boolean verifyResult  = false;
		try {
			// An exception from verification maps to the crypto-tool error code, while a plain
			// false result maps to the generic login error.
			verifyResult = SignedDataUtils.verifySignedData(signData, publicKey);
		} catch (Exception e) {
			logger.error("密码机国密算法工具类-验证签名-异常,{}",e);
			throw new AuthenticationException(String.valueOf(ErrorEnum.GMSSL_HSM_UTILS_IS_EXCEPTION.code));
		}

		// 验证结果处理
		if(!verifyResult ){
			logger.info("对登录的挑战值进行验签失败");
			throw new AuthenticationException(String.valueOf(ErrorEnum.ADMIN_LOGIN_AUTHEN_EXCEPTION.code));
		}

		// 签名原文须为本会话签发的挑战值
		SignedData signedData = SignedData.getInstance(ContentInfo.getInstance(Base64.decode(signData)).getContent().toASN1Primitive());
		byte[] signContent = ASN1OctetString.getInstance(signedData.getContentInfo().getContent().toASN1Primitive()).getOctets();
		if(!challengeCode.equals(new String(signContent, StandardCharsets.UTF_8))){
			throw new AuthenticationException(String.valueOf(ErrorEnum.CHALLENGE_CODE_VERIFY_IS_ERROR.code));
		}

		// 4.将加密证书封到认证信息中
		String encCertData = (String) caAuthenMap.get("encCertData");

		// 5.根据管理员类型，判断是否需要授权：当业务审计、审计管理员第一次登录时，调用授权接口，将证书信息插入RA表中；
		if(adminType == Constants.ADMIN_TYPE_BUSINESS_1 || adminType == Constants.ADMIN_TYPE_AUDIT_2){
			// A missing signing-certificate row for this serial number marks a first login, which
			// triggers registration.
			AdminCertDO adminCertInfo = adminCertDao.getAdminCertInfo(signSn, Constants.CERT_TYPE_SIGN_2);
			if(adminCertInfo == null){
				logger.info("该sn【{}】未进行过授权，将进行授权操作！", signSn);
				Result authorResult;
				try {
					// NamingException from registration is reported as a DN-format error; any
					// error set in the returned Result is rethrown as its own code.
					authorResult = authorizationAdminInfo(cardNo, signCertData, encCertData, adminType, signCertStatus);
				} catch (NamingException e) {
					logger.error("进行授权操作接口异常{}", e);
					throw new AuthenticationException(String.valueOf(ErrorEnum.CERT_DN_IS_NOT_FORMAT.code));
				}
				if( !authorResult.isSuccess() ) {
					logger.info("授权业务管理员和审计员信息出错");
					throw new AuthenticationException(String.valueOf(authorResult.getError().code));
				}
			}
		}

		// 6.拼装认证信息
		AuthenticationInfo authenticationInfo = new AuthenticationInfo();
		// Only the CA's data is copied here: admin type, signing status and both certificates.
		authenticationInfo.setAdminType(adminType);
		authenticationInfo.setSignCertStatus(signCertStatus);
		authenticationInfo.setSignCertData(signCertData);
		authenticationInfo.setEncCertData(encCertData);

		return authenticationInfo;
	}

	@Override
	public Collection<Menu> getFunctions() {
		// The DAO's row order matters, because queryMapFunctions can attach a child only after its
		// parent has been seen.
		List<FunctionDO> functionDOList = functionDao.queryAllFunctions();

		Map<String, Menu> stringMenuMap  = queryMapFunctions(functionDOList);
		// values() of the LinkedHashMap keeps insertion order, so top-level menus come back in the
		// DAO's order.
		return stringMenuMap.values();
	}


	@Override
	public Collection<String> getWhiteLink() {

		// A new list is built on each call, covering the login and challenge endpoints, logout,
		// the initialisation routes and a few prefixes; entries ending in * or ** are wildcard
		// patterns, not exact paths.
		List<String> links = new ArrayList<String>();
		links.add("/v1/init/system/recovery");
		links.add("/v1/init/system/isRecoveryOver");
		links.add("/v1/login/manager");
		links.add("/v1/login/challenge/*");
		links.add("/v1/logout");
		links.add("/v1/init/ra/config/**");
		links.add("/v1/init/hsm/connect/**");
		links.add("/v1/init/hsm/config/**");
		links.add("/v1/init/isinit");
		links.add("/v1/init/update/*");
		links.add("/v1/init/step");
		links.add("/v1/init/recover");
		links.add("/v1/init/ca/config/**");
		links.add("/v1/init/ca/connect/**");
		links.add("/v1/init/admin/author/**");
		links.add("/v1/init/ra/system");
		links.add("/v1/init/ra/restart");
		links.add("/v1/init/ra/hsm");
		links.add("/v1/init/ra/p10");
		links.add("/v1/init/ra/certReq");
		links.add("/v1/init/hsm/no");
		links.add("/v1/init/key/name");
		links.add("/v1/init/caCert/info");
		links.add("/v1/init/swxahsm/config");
		links.add("/v1/init/swxahsm/connect");
		links.add("/v1/init/encrypt/localkey");
		links.add("/v1/init/encrypt/key");
		links.add("/v1/dic/*");
		links.add("/v1/tbox/**");
		links.add("/v1/normal/**");
		links.add("/v1/ra-openapi/**");
		return links;
	}

	@Override
	public String unAuthenticationContent() {
		// Like the doAuthen exceptions, this returns the numeric ErrorEnum code as a string.
		return String.valueOf(ErrorEnum.UNAUTHENTICATED.code);
	}

	@Override
	public String unAuthorizationContent() {
		return String.valueOf(ErrorEnum.UNAUTHORIZED_REQUEST.code);
	}
	/**
	 * 从数据里，查询出所有的功能数据，并组装成Map格式的返回
	 *
	 * @param functionList 所有的功能数据
	 * @return 功能数据map
	 */
	public Map<String, Menu> queryMapFunctions(List<FunctionDO> functionList) {
		// functions holds only roots (parentId 0), keyed by id as a string, and tempFunctions
		// indexes every menu by numeric id so later rows can find their parent. For example, rows
		// A(id 1, parent 0), B(2, 1), C(3, 2), D(4, 9) give {"1": A} with B under A and C under B.
		// D is dropped because id 9 was never seen. A repeated id replaces the earlier entry.
		Map<String,Menu> functions = new LinkedHashMap<String,Menu>();
		Map<Long,Menu> tempFunctions = new LinkedHashMap<Long,Menu>();
		Menu menu = null;
		for(FunctionDO function : functionList){
			menu = function2Menu(function);
			if(function.getParentId() == 0){
				tempFunctions.put(function.getId(), menu);
				functions.put(String.valueOf(function.getId()), menu);
			}else{
				Menu parentFunc = tempFunctions.get(function.getParentId());
				if(parentFunc != null){
					parentFunc.addChild(menu);
				}
				tempFunctions.put(function.getId(), menu);
			}
		}
		tempFunctions = null;
		return functions;
	}


	/**
	 * function 转换成 menu
	 *
	 * @param function 功能对象
	 * @return menu
	 */
	private Menu function2Menu(FunctionDO function) {
		Menu menu = new Menu();
		menu.setId(String.valueOf(function.getId()));
		menu.setName(function.getName());
		menu.setPermissionKey(function.getPermissionKey());
		menu.setPermission(function.getPermission());
		menu.setIcon(function.getIcon());
		menu.setLink(function.getLink());
		menu.setObjName(function.getObjName());
		menu.setOrder(function.getOrderNum());
		// Only isShow equal to 1 makes the menu visible; every other value hides it.
		menu.setShow(function.getIsShow().intValue()==1?true:false);
		return menu;
	}


	/**
	 * 对菜单进行排序
	 *
	 * @param menuCollection 需要排序的菜单
	 * @return 排好序的menu的List
	 */
	private List<Menu> sortMenuList(Collection<Menu> menuCollection) {

		// Sorting a copy leaves the caller's collection untouched. Collections.sort is stable, so
		// menus with equal order keep their input order.
		List<Menu> menuList = new ArrayList<Menu>();
		menuList.addAll(menuCollection);
		Collections.sort(menuList,new MenuComparator());
		return menuList;
	}


	private class MenuComparator implements Comparator<Object>
	{
		@Override
		public int compare(Object o1, Object o2) {
			// This sorts ascending by order. Comparing the values instead of subtracting them
			// keeps the result correct even for extremes such as Integer.MIN_VALUE against 1.
			int orderNum1 = ((Menu)o1).getOrder();
			int orderNum2 = ((Menu)o2).getOrder();
			if (orderNum1 > orderNum2)
				return 1;
			if (orderNum1 < orderNum2) {
				return -1;
			}
			return 0;
		}
	}

	/**
	 * Registers a first-login admin by writing a signing-certificate row (type 2), an
	 * encryption-certificate row (type 3) and a role row. Failures come back as a Result with an
	 * error set, not as exceptions, except for NamingException. doAuthen turns such a Result into
	 * an AuthenticationException, a runtime exception, which by default rolls back its surrounding
	 * transaction.
	 */
	public Result authorizationAdminInfo(String cardNo, String signCert, String encCert, int adminType, int signCertStatus) throws NamingException {

		Result result = new Result();
		// 1.获取CA的最新证书信息
		CaCertDO newCaCertInfo = caCertDao.getNewCaCertInfo();
		// Without a CA certificate record, nothing is inserted.
		if(newCaCertInfo == null){
			logger.info("获取CA证书信息为空");
			result.setError(ErrorEnum.GET_CA_CERT_INFO_IS_EMPTY);
			return result;
		}
		newCaCertInfo.getCertDn();

		// 2.根据签名证书和加密证书的信息，组装，调用RA的dao，将管理员信息完成插入数据库。
		long pairCertIndex = System.nanoTime();

		// adminType     0：其他   1：业务   2：审计

		String roleInfo = adminType == Constants.ADMIN_TYPE_BUSINESS_1 ? "业务管理员" : "审计员";

		// 2.1.将签名证书解析，赋值给adminCertDO
		AdminCertDO adminCertSignCertDO = new AdminCertDO();
		// cardNo, adminType, the CA id, roleInfo and the shared pairCertIndex taken from
		// System.nanoTime are set the same way on the encryption row, which is how the two rows
		// are tied as a pair. Any adminType other than business gets the audit label.
		adminCertSignCertDO.setCardNo(cardNo);
		adminCertSignCertDO.setAdminType(adminType);
		adminCertSignCertDO.setCaCertId(newCaCertInfo.getId());
		adminCertSignCertDO.setCertInfo(signCert);
		adminCertSignCertDO.setPairCertIndex(pairCertIndex);
		adminCertSignCertDO.setCertType(Constants.CERT_TYPE_SIGN_2);
		adminCertSignCertDO.setRoleInfo(roleInfo);

		// Any parse failure or key-length or key-algorithm failure on this path returns before
		// anything is inserted.
		X509Certificate signCertStr = CertUtils.getCertFromStr(signCert);

		if(signCertStr == null){
			logger.info("CA返回的管理员证书信息中，签名证书错误");
			result.setError(ErrorEnum.CA_RESPONSE_USER_SIGN_CERT_ERROR);
			return result;
		}
		// The length read from the certificate's public key is the value stored in the
		// privateKeyLength column.
		int publicKeyLength = 0;
		try {
			publicKeyLength = CertUtils.getPublicKeyLength(signCertStr);
		} catch (Exception e) {
			logger.error("获取证书公钥长度异常" ,e);
			result.setError(ErrorEnum.GET_CERT_PUBLIC_KEY_LENGTH_EXCEPTION);
			return result;
		}

		// The serial is stored as hex; for example, serial 255 becomes "ff".
		adminCertSignCertDO.setCertSn(signCertStr.getSerialNumber().toString(16).toLowerCase());
		adminCertSignCertDO.setCertDn(CertUtils.getSubjectByX509Cert(signCertStr));
		adminCertSignCertDO.setSignAlg(signCertStr.getSigAlgName());
		adminCertSignCertDO.setCertStatus(signCertStatus);
		adminCertSignCertDO.setPrivateKeyLength(publicKeyLength);
		String publicKeyAlg = null;
		try {
			publicKeyAlg = CertUtils.getKeyAlg(signCertStr);
			adminCertSignCertDO.setPublicKeyAlg(publicKeyAlg);
		} catch (Exception e) {
			logger.error("获取证书密钥算法异常" ,e);
			result.setError(ErrorEnum.GET_CERT_ALG_NAME_LENGTH_EXCEPTION);
			return result;
		}
		Date startDate = signCertStr.getNotBefore();
		Date endDate = signCertStr.getNotAfter();
		// The validity period is in whole days, with the remainder cut off: a
		// notBefore-to-notAfter span of 365 days and 23 hours stores 365.
		adminCertSignCertDO.setCertValidity((int)((endDate.getTime() - startDate.getTime())/86400000));
		adminCertSignCertDO.setEffectiveTime(new Timestamp(startDate.getTime()));
		adminCertSignCertDO.setFailureTime(new Timestamp(endDate.getTime()));
		adminCertSignCertDO.setGmtCreate(new Timestamp((new Date()).getTime()));
		adminCertSignCertDO.setGmtUpdate(new Timestamp((new Date()).getTime()));

		// 2.2.将管理员信息AdminCertDO插入到AdminCertDO表中
		AdminCertDO operatorSignCertDO = adminCertDao.insertAdminCert(adminCertSignCertDO);

		// 3.将加密证书信息插入到AdminCertDO表中
		AdminCertDO adminCertEncCertDO = new AdminCertDO();
		adminCertEncCertDO.setCardNo(cardNo);
		adminCertEncCertDO.setAdminType(adminType);
		adminCertEncCertDO.setCaCertId(newCaCertInfo.getId());
		adminCertEncCertDO.setCertInfo(encCert);
		adminCertEncCertDO.setPairCertIndex(pairCertIndex);
		adminCertEncCertDO.setCertType(Constants.CERT_TYPE_ENC_3);
		adminCertEncCertDO.setRoleInfo(roleInfo);

		// A failure from here on returns after the signing row has already been inserted.
		X509Certificate encCertStr = CertUtils.getCertFromStr(encCert);
		if(encCertStr == null){
			logger.info("CA返回的管理员证书信息中，加密证书错误");
			result.setError(ErrorEnum.CA_RESPONSE_USER_ENC_CERT_ERROR);
			return result;
		}

		adminCertEncCertDO.setCertSn(encCertStr.getSerialNumber().toString(16).toLowerCase());
		adminCertEncCertDO.setCertDn(CertUtils.getSubjectByX509Cert(encCertStr));
		adminCertEncCertDO.setSignAlg(encCertStr.getSigAlgName());
		adminCertEncCertDO.setCertStatus(signCertStatus);
		try {
			adminCertEncCertDO.setPrivateKeyLength(CertUtils.getPublicKeyLength(encCertStr));
		} catch (Exception e) {
			logger.error("获取证书公钥长度异常" ,e);
			result.setError(ErrorEnum.GET_CERT_PUBLIC_KEY_LENGTH_EXCEPTION);
			return result;
		}
		try {
			adminCertEncCertDO.setPublicKeyAlg(CertUtils.getKeyAlg(encCertStr));
		} catch (Exception e) {
			logger.error("获取证书密钥算法异常" ,e);
			result.setError(ErrorEnum.GET_CERT_ALG_NAME_LENGTH_EXCEPTION);
			return result;
		}
		Date encStartDate = encCertStr.getNotBefore();
		Date encEndDate = encCertStr.getNotAfter();
		adminCertEncCertDO.setCertValidity((int)((encEndDate.getTime() - encStartDate.getTime())/86400000));
		adminCertEncCertDO.setEffectiveTime(new Timestamp(encStartDate.getTime()));
		adminCertEncCertDO.setFailureTime(new Timestamp(encEndDate.getTime()));
		adminCertEncCertDO.setGmtCreate(new Timestamp((new Date()).getTime()));
		adminCertEncCertDO.setGmtUpdate(new Timestamp((new Date()).getTime()));

		// The return value is ignored, because the role row references only the
		// signing-certificate row.
		adminCertDao.insertAdminCert(adminCertEncCertDO);

		// 4.将业务管理员和审计员信息，插入到RA的管理员表AdminRoleDO中。
		AdminRoleDO adminRoleDO = new AdminRoleDO(operatorSignCertDO.getId(),(long)adminType,new Timestamp((new Date()).getTime()), new Timestamp((new Date()).getTime()));
		adminRoleDao.insertAdminRole(adminRoleDO);
		// On success, the Result comes back with no error set.
		return result;
	}
}
