/*
 * Runs certificate-based administrator login and logout. getChallenge stores a random challenge
 * and its deadline in a session map and returns the challenge to the client. The client signs the
 * challenge and sends it to login. executeLogin checks the stored certificate, the role, the
 * audit-log limit, the challenge deadline, the signed content and the algorithm pairing, then
 * verifies the signature through the HSM. After that it logs in through Shiro and stores an
 * Operator holding the admin's function tree. login adds an audit record on success; logout adds
 * one when a user is present and then ends the Shiro subject.
 */
package com.ralvalor.pki.ca.securitymanager.service.login;

import com.ralvalor.pki.auditlog.service.bean.AuditLogResultEnum;
import com.ralvalor.pki.auditlog.service.bean.ca.AuditLogOperatorTypeEnum;
import com.ralvalor.pki.auth.service.AuditLogService;
import com.ralvalor.pki.auth.service.bean.AuditSignBean;
import com.ralvalor.pki.auth.service.bean.DigestAlgEnum;
import com.ralvalor.pki.auth.service.bean.KeyAlgEnum;
import com.ralvalor.pki.ca.certmanager.dao.ManagerCertDao;
import com.ralvalor.pki.ca.certmanager.dao.ManagerCertDataDao;
import com.ralvalor.pki.ca.certmanager.dao.models.ManageCertDO;
import com.ralvalor.pki.ca.certmanager.dao.models.ManageCertDataDO;
import com.ralvalor.pki.ca.core.Constants;
import com.ralvalor.pki.ca.core.RFC4519StyleUpperCase;
import com.ralvalor.pki.ca.core.ca.util.gm.cert.CertUtil;
import com.ralvalor.pki.ca.core.common.ErrorEnum;
import com.ralvalor.pki.ca.core.common.Result;
import com.ralvalor.pki.ca.core.enums.CertStatusEnum;
import com.ralvalor.pki.ca.core.exception.ServiceException;
import com.ralvalor.pki.ca.core.pkcs7.SignedDataInfo;
import com.ralvalor.pki.ca.core.pkcs7.SignedDataUtil;
import com.ralvalor.pki.ca.core.util.DnUtil;
import com.ralvalor.pki.ca.core.vo.CaInfoVO;
import com.ralvalor.pki.ca.hsm.manager.HsmManager;
import com.ralvalor.pki.ca.security.bean.Function;
import com.ralvalor.pki.ca.security.bean.Operator;
import com.ralvalor.pki.ca.security.util.OperatorUtil;
import com.ralvalor.pki.ca.securitymanager.dao.AdminRoleDao;
import com.ralvalor.pki.ca.securitymanager.dao.FunctionDao;
import com.ralvalor.pki.ca.securitymanager.dao.model.RoleDO;
import com.ralvalor.pki.ca.securitymanager.service.vo.AdminInfoDTO;
import com.ralvalor.pki.ca.securitymanager.service.vo.RoleTypeEnum;

import java.security.PublicKey;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.annotation.Resource;
import javax.naming.NamingException;

import org.apache.shiro.SecurityUtils;
import org.apache.shiro.subject.Subject;
import org.bouncycastle.asn1.gm.GMObjectIdentifiers;
import org.bouncycastle.asn1.nist.NISTObjectIdentifiers;
import org.bouncycastle.asn1.pkcs.PKCSObjectIdentifiers;
import org.bouncycastle.asn1.x500.RDN;
import org.bouncycastle.asn1.x500.X500Name;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.BeanUtils;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.core.env.Environment;
import org.springframework.stereotype.Service;

@Service
public class LoginServiceImpl extends LoginBase implements LoginService {

	private Logger logger = LoggerFactory.getLogger(this.getClass());

	private static final String SESSION_CHALLENGE_KEY = "challenge";

	private static final String KEY_CHALLENGE = "challenge";
	private static final String KEY_EXPIRES = "expires";
	private static final String KEY_FAILURE_TIME = "failureTime";

	/**
	 * In seconds: getChallenge multiplies it by 1000 to get the deadline in milliseconds.
	 */
	@Value("${challenge.expires}")
	private long challengeExpires;

	/**
	 * In minutes: executeLogin multiplies it by 60 * 1000 for Shiro's millisecond timeout, so 30
	 * gives 1,800,000 ms.
	 */
	@Value("${session.expires}")
	private int sessionTimeout;

	/**
	 * Passed to the HSM as the length of each random challenge.
	 */
	@Value("${login.challenge.length}")
	private int challengeLength;

	@Resource
	private ManagerCertDao managerCertDao;
	@Resource
	private ManagerCertDataDao managerCertDataDao;
	@Resource
	private FunctionDao functionDao;
	@Resource
	private AdminRoleDao adminRoleDao;
	@Resource
	private HsmManager hsmManager;
	@Resource
	private AuditLogService auditLogService;

	@Resource
	private Environment env;

	/**
	 * <pre>
     * session:   challenge ==> {challenge: 'xxxx', expires: 'yyyy', failureTime: 'zzzz'}
     *
     * 返回:   {challenge: 'xxxx', expires: 'yyyy'}
     * </pre>
	 */
	@Override
	public Map<String, Object> getChallenge() {
		try {

			Map<String, Object> challengeInfo = (Map<String, Object>) OperatorUtil.getAttribute(SESSION_CHALLENGE_KEY);

			// The first call in a session creates the map and stores it. Later calls reuse the
			// same map and overwrite its three entries, so only the latest challenge can be used.
			if (null == challengeInfo) {
				challengeInfo = new HashMap<String, Object>();
				OperatorUtil.setAttribute(SESSION_CHALLENGE_KEY, challengeInfo);
			}

			challengeInfo.put(KEY_CHALLENGE, hsmManager.generateRandom(challengeLength));
			challengeInfo.put(KEY_EXPIRES, challengeExpires);
			// The deadline is absolute. With expires = 300, failureTime is now + 300,000 ms, and
			// executeLogin accepts the challenge until then.
			challengeInfo.put(KEY_FAILURE_TIME, System.currentTimeMillis() + challengeExpires * 1000);

			// Only the challenge and its lifetime go back to the client; the deadline stays in the
			// session.
			Map<String, Object> result = new HashMap<String, Object>();
			result.put(KEY_CHALLENGE, challengeInfo.get(KEY_CHALLENGE));
			result.put(KEY_EXPIRES, challengeInfo.get(KEY_EXPIRES));
			return result;
		} catch (Exception e) {
			throw new ServiceException("获取登录挑战值失败", e);
		}
	}

	@Override
	public Result login(String sign, AuditSignBean bean) {
		try {
			Result result = executeLogin(sign, bean);
			// Only successful logins reach the audit service here; failed ones are only written to
			// the application log by executeLogin.
			if (result.isSuccess()) {
				try {
					boolean flag = auditLogService.saveAuditLog(AuditLogOperatorTypeEnum.SYSTEM_LOGIN.type,
							result.getAuditContent(), AuditLogResultEnum.SUCCESS.id, bean.getSign());
					if (!flag) {
						logger.error("保存管理员登录系统审计日志失败");
					}
				} catch (Exception e) {
					logger.error("保存管理员登录系统审计日志失败", e);
				}
			}

			return result;
		} catch (Exception e) {
			throw new ServiceException("管理员登录系统失败", e);
		}
	}

	/**
	 * 注销系统
	 *
	 * @throws ServiceException
	 */
	@Override
	public void logout(AuditSignBean bean) {
		try {
			Operator operator = OperatorUtil.getOperator();

			// The audit record is written only when an operator with a current user exists, but
			// the Shiro logout below runs in every case that gets that far.
			if (operator != null && operator.getCurrUser() != null) {
				StringBuilder logContent = new StringBuilder();
				logContent.append("管理员退出系统【成功】，证书SN=").append(bean.getSn());
				auditLogService.save(AuditLogOperatorTypeEnum.SYSTEM_LOGIN.type, logContent.toString(),
						AuditLogResultEnum.SUCCESS.id, bean.getSign());
			}
			logger.info("LoginController.logout>>>>>>no login user");
			SecurityUtils.getSubject().logout();
		} catch (Exception e) {
			throw new ServiceException("管理员退出系统失败", e);
		}
	}

	/**
	 * Each check returns its own failure Result and stops, so the order decides which error code
	 * the client sees. Record checks on the certificate and role come before any use of the
	 * challenge or signature. The signature is checked before any session state changes.
	 */
	private Result executeLogin(String sign, AuditSignBean bean) {
		StringBuilder auditLog = new StringBuilder();

		// 证书sn查询，管理员证书是否存在
		ManageCertDO manageCert = managerCertDao.getManagerCertsBySn(bean.getSn());

		// 证书不存在，返回错误码
		if (null == manageCert) {
			auditLog.append("管理员登录系统失败，原因：证书不存在").append("，证书SN=").append(bean.getSn());
			logger.info(auditLog.toString());
			return Result.failure(ErrorEnum.DOWNLOAD_CERT_NOT_EXIST).setAuditContent(auditLog.toString());
		}

		// 证书吊销状态
		if (manageCert.getStatus().intValue() != CertStatusEnum.NORMAL.getValue()) {
			auditLog.append("管理员登录系统失败，原因：证书被冻结").append("，证书SN=").append(bean.getSn());
			logger.info(auditLog.toString());
			return Result.failure(ErrorEnum.CERT_ISSUE_STATUE_FREEZE).setAuditContent(auditLog.toString());
		}

		// 证书有效期
		if (manageCert.getAfterTime().getTime() < System.currentTimeMillis()) {
			auditLog.append("管理员登录系统失败，原因：证书已过期").append("，证书SN=").append(bean.getSn());
			logger.info(auditLog.toString());
			return Result.failure(ErrorEnum.CERT_ISSUE_STATUE_EXPIRED).setAuditContent(auditLog.toString());
		}

		// 判断是否存在证书对应的管理员角色，如果不存在则返回错误码
		RoleDO role = adminRoleDao.getRoleByManageCertId(manageCert.getId());
		if (null == role) {
            auditLog.append("管理员登录系统失败，原因：证书无对应管理员角色，证书DN=").append(manageCert.getSubject()).append("，证书SN=").append(bean.getSn());
			logger.info(auditLog.toString());
			return Result.failure(ErrorEnum.INVALID_CERT).setAuditContent(auditLog.toString());
		}

		boolean allowLogin = auditLogService.isAllowLogin();
		// When the audit store refuses new logins, only a role of type AUDITOR may still log in.
		if (!allowLogin && role.getType() != RoleTypeEnum.AUDITOR.getValue()) {
			auditLog.append("管理员登录系统失败，原因：审计日志超出最大存储条数，不允许非审计员的管理员登录，证书DN=").append(manageCert.getSubject()).append("，证书SN=").append(bean.getSn());
			logger.info(auditLog.toString());
			return Result.failure(ErrorEnum.MAX_AUDIT_LOG_STORAGE).setAuditContent(auditLog.toString());
		}

		// 判断挑战值是否有效，如果过期，则返回错误码
		Map<String, Object> result = (Map<String, Object>) OperatorUtil.getAttribute(SESSION_CHALLENGE_KEY);
		// getChallenge stores failureTime as a long, and the String round trip parses it back
		// whatever numeric type it holds. A missing map, or a deadline already passed, makes the
		// challenge invalid.
		boolean isValid = null != result && Long.valueOf(String.valueOf(result.get(KEY_FAILURE_TIME))) >= System
				.currentTimeMillis();

		if (!isValid) {
			auditLog.append("管理员登录系统失败，原因：挑战值无效").append("，证书DN=").append(manageCert.getSubject()).append("，证书SN=").append(bean.getSn())
					.append("，管理员角色=").append(role.getName());
			logger.info(auditLog.toString());
			return Result.failure(ErrorEnum.INVALID_CHALLENGE).setAuditContent(auditLog.toString());
		}

		SignedDataInfo signedData = SignedDataUtil.resolve(sign);
		String signContent = new String(signedData.getContent());
		// The signed content must match the challenge string exactly. A content mismatch and a
		// failed signature check both return INVALID_CHALLENGE, like an expired challenge.
		String sourceContent = (String) result.get(KEY_CHALLENGE);
		// The accepted algorithm comes from the admin CA entry, not from the key algorithm the
		// client reports, which is only used in log lines.
		CaInfoVO caInfoVO = Constants.CA_INFO.get(Constants.ADMIN_CA_ID);

		// 判断签名原文和挑战值是否一致，如果不一致，则返回错误码
		if (!signContent.equals(sourceContent)) {
			auditLog.append("管理员登录系统失败，原因：签名原文不一致，证书DN=").append(manageCert.getSubject()).append("，证书SN=")
					.append(bean.getSn()).append("，管理员角色=").append(role.getName());
			logger.info(
					"管理员系统登录失败，原因：签名原文不一致  [sn={},keyAlg={},sign={}]",
					bean.getSn(), bean.getKeyAlg(), sign);

			return Result.failure(ErrorEnum.INVALID_CHALLENGE).setAuditContent(auditLog.toString());
		}

		// 判断签名算法是否正确，如果不正确，则返回错误码
		int degistAlg;
		// The signature OID must match the admin CA's key algorithm. SM2 must be paired with SM3;
		// RSA (rsaEncryption) and P-256 (prime256v1, ecdsa-with-SHA256 or id-ecPublicKey) must be paired with SHA-256. Any other
		// combination is rejected.
		if (signedData.getSignAlgOId().equals(GMObjectIdentifiers.sm2sign.getId())
				&& caInfoVO.getKeyAlg() == KeyAlgEnum.SM2.value) {
			if (!signedData.getDigestAlgOId().equals(GMObjectIdentifiers.sm3.getId())) {
                auditLog.append("管理员登录系统失败，原因：不支持的签名算法").append("，证书DN=").append(manageCert.getSubject())
					.append("，证书SN=").append(bean.getSn()).append("，管理员角色=").append(role.getName()).append("，P7签名算法=").append(signedData.getSignAlgOId())
					.append("，P7摘要算法=").append(signedData.getDigestAlgOId()).append("，系统签名算法=").append(KeyAlgEnum.convert
							(caInfoVO.getKeyAlg()).desc);

				logger.info(auditLog.toString());
				return Result.failure(ErrorEnum.NOT_SUPPORTED_SIGN_ALG).setAuditContent(auditLog.toString());
			}
			// degistAlg is passed to the HSM check below together with the admin CA's key
			// algorithm.
			degistAlg = DigestAlgEnum.SM3.value;
		} else if (signedData.getSignAlgOId().equals(PKCSObjectIdentifiers.rsaEncryption.getId())
				&& caInfoVO.getKeyAlg() == KeyAlgEnum.RSA.value) {
			if (!signedData.getDigestAlgOId().equals(NISTObjectIdentifiers.id_sha256.getId())) {
                auditLog.append("管理员登录系统失败，原因：不支持的签名算法").append("，证书DN=").append(manageCert.getSubject())
					.append("，证书SN=").append(bean.getSn()).append("，管理员角色=").append(role.getName()).append("，P7签名算法=").append(signedData.getSignAlgOId())
					.append("，P7摘要算法=").append(signedData.getDigestAlgOId()).append("，系统签名算法=").append(KeyAlgEnum.convert
							(caInfoVO.getKeyAlg()).desc);

				logger.info(auditLog.toString());
				return Result.failure(ErrorEnum.NOT_SUPPORTED_SIGN_ALG).setAuditContent(auditLog.toString());
			}

			degistAlg = DigestAlgEnum.SHA256.value;
		} else if (signedData.isEcdsaSignAlg()
				&& caInfoVO.getKeyAlg() == KeyAlgEnum.NIST.value) {
			if (!signedData.getDigestAlgOId().equals(NISTObjectIdentifiers.id_sha256.getId())) {
                auditLog.append("管理员登录系统失败，原因：不支持的签名算法").append("，证书DN=").append(manageCert.getSubject())
					.append("，证书SN=").append(bean.getSn()).append("，管理员角色=").append(role.getName()).append("，P7签名算法=").append(signedData.getSignAlgOId())
					.append("，P7摘要算法=").append(signedData.getDigestAlgOId()).append("，系统签名算法=").append(KeyAlgEnum.convert
							(caInfoVO.getKeyAlg()).desc);

				logger.info(auditLog.toString());
				return Result.failure(ErrorEnum.NOT_SUPPORTED_SIGN_ALG).setAuditContent(auditLog.toString());
			}
			degistAlg = DigestAlgEnum.SHA256.value;
		} else {
            auditLog.append("管理员登录系统失败，原因：不支持的签名算法").append("，证书DN=").append(manageCert.getSubject())
				.append("，证书SN=").append(bean.getSn()).append("，管理员角色=").append(role.getName()).append("，P7签名算法=").append(signedData.getSignAlgOId())
				.append("，P7摘要算法=").append(signedData.getDigestAlgOId()).append("，系统签名算法=").append(KeyAlgEnum.convert
						(caInfoVO.getKeyAlg()).desc);

			logger.info(auditLog.toString());
			return Result.failure(ErrorEnum.NOT_SUPPORTED_SIGN_ALG).setAuditContent(auditLog.toString());
		}

		// 判断签名是否正确，如果不正确，则返回错误码
		auditLog = new StringBuilder();
		ManageCertDataDO manageCertData = managerCertDataDao
				.queryManagerCertDataById(manageCert.getId());
		// The public key comes from the certificate data stored for this admin, not from anything
		// carried inside the signed message.
		PublicKey publicKey = CertUtil.getCertFromStr(manageCertData.getData()).getPublicKey();

		if (!hsmManager.verifySign(caInfoVO.getKeyAlg(), degistAlg, publicKey, signedData.getContent(),
				signedData.getSignData())) {
            auditLog.append("管理员登录系统失败，原因：挑战值验签失败，证书DN=").append(manageCert.getSubject())
					.append("，证书SN=").append(bean.getSn()).append("，管理员角色=").append(role.getName());

			logger.info("管理员系统登录失败，原因：挑战值验签失败  [sn={},keyAlg={},sign={}]",
					bean.getSn(), bean.getKeyAlg(), sign);

			return Result.failure(ErrorEnum.INVALID_CHALLENGE).setAuditContent(auditLog.toString());
		}

		try {
			Subject subject = SecurityUtils.getSubject();

			subject.login(new CustomToken(bean.getSn(), "111111", bean.getSn()));

			// The timeout is set on the session only after Shiro login succeeds; if login throws,
			// the session is left unchanged and the failure result below is returned.
			subject.getSession().setTimeout(sessionTimeout * 60 * 1000);

		} catch (Exception e) {
            auditLog.append("管理员登录系统失败，原因：shiro登录校验异常，证书DN=").append(manageCert.getSubject())
				.append("，证书SN=").append(bean.getSn()).append("，管理员角色=").append(role.getName());

			logger.info("系统登录失败，原因：shiro登录校验异常", e);

			return Result.failure(ErrorEnum.INVALID_CERT).setAuditContent(auditLog.toString());
		}

		AdminInfoDTO adminInfo = new AdminInfoDTO();
		// Properties with matching names are copied from the request bean first. The certificate
		// and role fields set next then override any values copied under the same names.
		BeanUtils.copyProperties(bean, adminInfo);
		adminInfo.setSignCertId(manageCert.getId());
		adminInfo.setDn(manageCert.getSubject());
		adminInfo.setRoleType(role.getType());
		adminInfo.setRoleName(role.getName());
		adminInfo.setSignCertData(manageCertData.getData());

		Collection<Function> functions = this
				.convertFunction(this.functionDao.queryAdminFunctions(manageCert.getId()));
		// The Operator keeps the full, unfiltered function tree, and it is stored only once every
		// check and the Shiro login have passed.
		Operator operator = new Operator(adminInfo.getDn(), functions, adminInfo);

		OperatorUtil.setOperator(operator);

		// The roots are copied into a new list before filtering, so removing top-level menu
		// entries does not change the operator's collection, which is a view over the converted
		// map.
		List<Function> tempFunctions = new ArrayList<>(functions);
		this.filterFunction(tempFunctions);

		Map<String, Object> userInfo = new HashMap<>();
		userInfo.put("name", role.getName());
		userInfo.put("role", role.getType());
		userInfo.put("sn", manageCert.getSn());
		userInfo.put("caType", caInfoVO.getType());
		userInfo.put("keyAlg", caInfoVO.getKeyAlg());

		// On success the client gets the userInfo map and the filtered menu tree, and login uses
		// the audit text to write the audit record.
		Map<String, Object> resultInfo = new HashMap<>();
		resultInfo.put("userInfo", userInfo);
		resultInfo.put("menus", tempFunctions);

        auditLog.append("管理员登录系统成功，证书DN=").append(manageCert.getSubject())
			.append("，证书SN=").append(bean.getSn()).append("，管理员角色=").append(role.getName());
		logger.info(auditLog.toString());

		return Result.success(resultInfo).setAuditContent(auditLog.toString());
	}

	private String getCnByDn(String dn) throws NamingException {
		X500Name x500Name = DnUtil.getRFC4519X500Name(dn);
		RDN[] rdns = x500Name.getRDNs(RFC4519StyleUpperCase.cn);
		if(rdns.length > 0) {
			return rdns[rdns.length-1].getFirst().getValue().toString();
		} else {
			return "";
		}
	}
}
