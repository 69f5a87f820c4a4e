/*
 * Exposes the RA certificate operations over HTTP: issuing, updating and deleting manager
 * certificates, issuing server certificates, handling USB-key write acknowledgements, downloads,
 * detail and list queries, and revoke, freeze and unfreeze, plus endpoints that call the CMP, CRL,
 * KMS and task services with fixed inputs. Most handlers follow the same path: check required
 * fields, delegate to RaManagerCertService, which returns a Result, and build audit text from the
 * request and Result.getAuditContent(). They then save that text with the caller's AuditSignBean
 * signature and return either Result.getInfo() or the mapped ErrorEnum response. Audit-save
 * failures are only logged. Exceptions after validation become SERVER_INTERNAL_EXCEPTION. The
 * controller holds no request state of its own; it only shares the injected services.
 */
package com.ralvalor.pki.ca.certmanager.web.racert;

import com.ralvalor.pki.auditlog.service.bean.AuditLogResultEnum;
import com.ralvalor.pki.auditlog.service.bean.ca.AuditLogOperatorTypeEnum;
import com.ralvalor.pki.auth.annotation.AuditSign;
import com.ralvalor.pki.auth.service.AuditLogService;
import com.ralvalor.pki.auth.service.bean.AuditSignBean;
import com.ralvalor.pki.ca.certcrl.service.CrlService;
import com.ralvalor.pki.ca.certmanager.service.kms.KmsService;
import com.ralvalor.pki.ca.certmanager.service.racert.OpenApiCMPManagerService;
import com.ralvalor.pki.ca.certmanager.service.racert.OpenApiCMPService;
import com.ralvalor.pki.ca.certmanager.service.racert.RaManagerCertService;
import com.ralvalor.pki.ca.certmanager.service.racert.bean.CertDetailQueryVO;
import com.ralvalor.pki.ca.certmanager.service.racert.bean.CertFileInfo;
import com.ralvalor.pki.ca.certmanager.service.racert.bean.DownloadCertVO;
import com.ralvalor.pki.ca.certmanager.service.racert.bean.FreezeCertVO;
import com.ralvalor.pki.ca.certmanager.service.racert.bean.IssueRaCertVO;
import com.ralvalor.pki.ca.certmanager.service.racert.bean.RACertQueryVO;
import com.ralvalor.pki.ca.certmanager.service.racert.bean.RevokeCertVO;
import com.ralvalor.pki.ca.certmanager.service.racert.bean.UsbKeyAckVO;
import com.ralvalor.pki.ca.certmanager.service.task.TaskDataService;
import com.ralvalor.pki.ca.core.ca.util.gm.cert.CertUtil;
import com.ralvalor.pki.ca.core.common.Config;
import com.ralvalor.pki.ca.core.common.ConfigUtil;
import com.ralvalor.pki.ca.core.common.ErrorEnum;
import com.ralvalor.pki.ca.core.common.Result;
import com.ralvalor.pki.ca.core.enums.CertStatusEnum;
import com.ralvalor.pki.ca.core.enums.KeyAlgEnum;
import com.ralvalor.pki.ca.core.exception.KMCException;
import com.ralvalor.pki.ca.core.exception.ServiceException;
import com.ralvalor.pki.ca.core.util.SpringBeanUtil;
import com.ralvalor.pki.ca.securitymanager.service.init.InitService;
import com.ralvalor.pki.ca.securitymanager.service.vo.AlgTypeEnum;
import com.ralvalor.pki.ca.core.vo.CaInfoVO;
import com.ralvalor.pki.gmssl.core.utils.GMSSLRSAUtils;
import com.ralvalor.pki.gmssl.crypto.utils.GMSSLRSAKeyUtils;
import com.ralvalor.pki.gmssl.crypto.utils.GMSSLSM2KeyUtils;
import com.ralvalor.pki.gmssl.utils.bc.X509CertUtils;

import java.io.IOException;
import java.io.OutputStream;
import java.math.BigInteger;
import java.security.InvalidAlgorithmParameterException;
import java.security.KeyPair;
import java.security.NoSuchAlgorithmException;
import java.security.NoSuchProviderException;
import java.security.PublicKey;
import java.util.Calendar;
import java.util.Date;

import javax.servlet.http.HttpServletResponse;
import javax.validation.Valid;

import org.apache.commons.lang3.StringUtils;
import org.apache.shiro.SecurityUtils;
import org.bouncycastle.asn1.ASN1EncodableVector;
import org.bouncycastle.asn1.ASN1ObjectIdentifier;
import org.bouncycastle.asn1.DERSequence;
import org.bouncycastle.asn1.DERTaggedObject;
import org.bouncycastle.asn1.crmf.CertTemplateBuilder;
import org.bouncycastle.asn1.crmf.OptionalValidity;
import org.bouncycastle.asn1.x500.X500Name;
import org.bouncycastle.asn1.x509.AlgorithmIdentifier;
import org.bouncycastle.asn1.x509.SubjectPublicKeyInfo;
import org.bouncycastle.asn1.x509.Time;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.core.env.Environment;
import org.springframework.validation.BindingResult;
import org.springframework.validation.FieldError;
import org.springframework.web.bind.annotation.PathVariable;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestMethod;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.RestController;

@RestController
public class RaCertController {

	/**
	 * Instance logger keyed to the runtime class; every handler logs its incoming request object
	 * and its audit text through it.
	 */
	private Logger logger = LoggerFactory.getLogger(getClass());

	/**
	 * Main delegate: every non-CMP, non-KMS endpoint hands its validated request to this service
	 * and branches on the Result it returns.
	 */
	@Autowired
	private RaManagerCertService raManagerCertService;

	/**
	 * Used only by the CMP endpoints for user certificates: issue, recovery, server-info lookup
	 * and issue acknowledgement.
	 */
	@Autowired
	private OpenApiCMPService openApiCMPService;

	/**
	 * Used only by the CMP endpoints for manager certificates: issue, acknowledge, revoke and
	 * update.
	 */
	@Autowired
	private OpenApiCMPManagerService openApiCMPManagerService;

	/**
	 * doIssueCrl is called with the current time and 2; only the final boolean differs between the
	 * /ca/crl and /ca/drl handlers.
	 */
	@Autowired
	private CrlService crlService;

	/**
	 * Provides the two-step publish-then-sync calls used by the publish endpoint.
	 */
	@Autowired
	private TaskDataService taskDataService;

	/**
	 * saveAuditLog(type, content, resultId, sign) returns a boolean; handlers treat both a false
	 * return and an exception as log-only events.
	 */
	@Autowired
	private AuditLogService auditLogService;

	/**
	 * Supplies the CaInfoVO for a given algorithm value, which the KMS revoke and restore calls
	 * take as their first argument.
	 */
	@Autowired
	private InitService initService;

	/**
	 * Read through ConfigUtil.getConfigInfo on each KMS call, so the key-management system type
	 * comes from the Spring environment at request time.
	 */
	@Autowired
	private Environment env;

	/**
	 * 签发RA管理员证书
	 */
	@AuditSign
	@RequestMapping(value = "/v1/ra/cert/manager", method = RequestMethod.POST)
	public Object issueRaAdminCert(HttpServletResponse resp, @RequestBody IssueRaCertVO issueRaCertVO, AuditSignBean bean) {
		// The whole request object is logged at info level through its toString.
		logger.info("收到RA管理员签发请求[{}]", issueRaCertVO);
		// 参数校验
		if (null == issueRaCertVO.getId() || StringUtils.isBlank(issueRaCertVO.getCertDn())
				|| StringUtils.isBlank(issueRaCertVO.getSubjectPublicKeyInfo())
				|| null == issueRaCertVO.getCertType() || StringUtils.isBlank(issueRaCertVO.getP10())
				|| null == issueRaCertVO.getValidity() || null ==issueRaCertVO){
			// Reached when any of id, certDn, subjectPublicKeyInfo, certType, p10 or validity is
			// null or blank; the service is not called and no audit record is written.
			logger.debug("签发RA管理员证书失败,出现空参数[{}]", issueRaCertVO);
			return ErrorEnum.MISSING_REQUIRED_PARAMETERS.resp(resp);
		}

		// Everything after validation, including audit assembly, sits in this try, so an exception
		// from the service turns into SERVER_INTERNAL_EXCEPTION and no audit entry is saved for
		// that request.
		try {
			// 签发RA管理员证书
			Result result = raManagerCertService.doIssueRaManagerCert(issueRaCertVO);
			logger.info("RA管理员签发请求处理完成[{}]", result);
			// For issuance the DN comes from the request and the SN from the service's audit
			// content, because the serial number exists only after signing.
			StringBuffer content = new StringBuffer();
			int execResult;
			// 记录审计日志
			// 根据上面请求处理结果保存操作日志
			if (result.isSuccess()) {
				execResult = AuditLogResultEnum.SUCCESS.id;
				content.append("RA管理员签发证书成功,")
						.append("证书DN=").append(issueRaCertVO.getCertDn())
						.append(",证书SN=").append(result.getAuditContent());
			} else {
				execResult = AuditLogResultEnum.FAIL.id;
				content.append("RA管理员签发证书失败,")
						.append("证书DN=").append(issueRaCertVO.getCertDn())
						.append(",证书SN=").append(result.getAuditContent());
			}
			// The audit text is written to the application log before it is saved, so a copy still
			// exists if the audit store rejects it.
			logger.info(content.toString());
			try {
				// Saved as CERT_SIGN with the signature from AuditSignBean; a false return or an
				// exception is only logged and never changes the HTTP response.
				boolean falg = auditLogService.saveAuditLog(AuditLogOperatorTypeEnum.CERT_SIGN.type,
						content.toString(), execResult, bean.getSign());
				if (!falg) {
					logger.error("记录RA管理员签发证书审计日志失败");
				}
			} catch (Exception e) {
				logger.error("记录RA管理员签发证书审计日志失败", e);
			}

			// 如果执行成功，返回处理结果
			if (result.isSuccess()) {
				// On success the service's info object becomes the response body; on failure the
				// Result's ErrorEnum writes the error to resp.
				return result.getInfo();
			}

			// 执行失败，返回对应的错误码
			return result.getError().resp(resp);
		} catch (Exception e) {
			logger.error("签发RA管理员证书失败", e);
			return ErrorEnum.SERVER_INTERNAL_EXCEPTION.resp(resp);
		}
	}

	/**
	 * 更新RA管理员证书
	 */
	@AuditSign
	@RequestMapping(value = "/v1/ra/cert/manager", method = RequestMethod.PUT)
	public Object updateRaAdminCert(HttpServletResponse resp, @RequestBody IssueRaCertVO issueRaCertVO, AuditSignBean bean) {
		// Update takes the serial number of the existing certificate; the DN is optional unless
		// the request asks for a DN change.
		logger.info("收到RA管理员证书更新请求[{}]", issueRaCertVO);
		// 参数校验
		if (StringUtils.isBlank(issueRaCertVO.getSn()) || (issueRaCertVO.isDnUpdate() && StringUtils.isBlank(issueRaCertVO.getCertDn()))) {
			// sn is always required; certDn is required only when isDnUpdate() is true. For
			// example, sn "1A" with dnUpdate false and a blank certDn passes, while the same
			// request with dnUpdate true is rejected.
			logger.debug("RA管理员证书更新请求出现空参数[{}]", issueRaCertVO);
			return ErrorEnum.MISSING_REQUIRED_PARAMETERS.resp(resp);
		}

		try {
			// 更新RA管理员证书
			Result result = raManagerCertService.doUpdateRaManagerCert(issueRaCertVO, null, null);
			logger.info("RA管理员证书更新请求处理完成，Result[{}]", result);
			StringBuffer content = new StringBuffer();
			int execResult;
			// 记录审计日志
			// 根据上面请求处理结果保存操作日志
			if (result.isSuccess()) {
				execResult = AuditLogResultEnum.SUCCESS.id;
				// Unlike issuance, here the service's audit content fills the old-DN slot and the
				// SN comes from the request, since the caller identifies the certificate by serial
				// number.
				content.append("RA管理员更新证书成功,")
						.append("旧证书DN=").append(result.getAuditContent())
						.append(",旧证书SN=").append(issueRaCertVO.getSn());
			} else {
				execResult = AuditLogResultEnum.FAIL.id;
				content.append("RA管理员更新证书失败,")
						.append("旧证书DN=").append(result.getAuditContent())
						.append(",旧证书SN=").append(issueRaCertVO.getSn());
			}
			logger.info(content.toString());
			try {
				// Logged under CERT_UPDATE whether the update succeeded or failed; execResult
				// carries the outcome.
				boolean falg = auditLogService.saveAuditLog(AuditLogOperatorTypeEnum.CERT_UPDATE.type,
						content.toString(), execResult, bean.getSign());
				if (!falg) {
					logger.error("记录RA管理员更新证书审计日志失败");
				}
			} catch (Exception e) {
				logger.error("记录RA管理员更新证书审计日志失败", e);
			}

			// 如果执行成功，返回处理结果
			if (result.isSuccess()) {
				return result.getInfo();
			}

			// 执行失败，返回对应的错误码
			return result.getError().resp(resp);
		} catch (Exception e) {
			// Any exception from the update path is mapped to SERVER_INTERNAL_EXCEPTION after
			// being logged.
			logger.error("签发RA管理员证书失败", e);
			return ErrorEnum.SERVER_INTERNAL_EXCEPTION.resp(resp);
		}

	}

	/**
	 * 删除管理类证书
	 */
	@AuditSign
	@RequestMapping(value = "/v1/ra/cert/manager", method = RequestMethod.DELETE)
	public Object deleteRaAdminCert(HttpServletResponse resp, @RequestBody RevokeCertVO revokeCertVO, AuditSignBean bean) {
		logger.info("收到管理类证书撤销请求[{}]", revokeCertVO);
		// 参数校验
		if (StringUtils.isBlank(revokeCertVO.getSn()) || null == revokeCertVO.getRevokeReason()) {
			// Both sn and revokeReason must be present; alg is optional and gets a default just
			// below.
			logger.debug("撤销证书出现非法参数[{}]", revokeCertVO);
			return ErrorEnum.MISSING_REQUIRED_PARAMETERS.resp(resp);
		}

		// An absent alg falls back to the SM2 value and is written back into the request, so the
		// service always receives a non-null algorithm.
		int alg = null == revokeCertVO.getAlg() ? AlgTypeEnum.SM2.value : revokeCertVO.getAlg();
		revokeCertVO.setAlg(alg);

		try {
			// 删除管理类证书
			Result result = raManagerCertService.deleteRaManagerCert(revokeCertVO);

			// The audit DN comes from the service result because the request carries only the
			// serial number.
			StringBuffer content = new StringBuffer();
			int execResult;
			// 记录审计日志
			// 根据上面请求处理结果保存操作日志
			if (result.isSuccess()) {
				execResult = AuditLogResultEnum.SUCCESS.id;
				content.append("撤销RA管理员证书成功,")
						.append("证书DN=").append(result.getAuditContent())
						.append(",证书SN=").append(revokeCertVO.getSn());
			} else {
				execResult = AuditLogResultEnum.FAIL.id;
				content.append("撤销管理员证书失败,")
						.append("证书DN=").append(result.getAuditContent())
						.append(",证书SN=").append(revokeCertVO.getSn());
			}
			logger.info(content.toString());
			try {
				// Recorded as CERT_REVOKED for both outcomes of the delete.
				boolean falg = auditLogService.saveAuditLog(AuditLogOperatorTypeEnum.CERT_REVOKED.type,
						content.toString(), execResult, bean.getSign());
				if (!falg) {
					logger.error("记录撤销RA管理员审计日志失败");
				}
			} catch (Exception e) {
				logger.error("记录撤销RA管理员审计日志失败", e);
			}

			// This completion line is logged after the audit save, whatever the result.
			logger.info("管理类证书撤销处理完成[{}]", revokeCertVO);
			// 如果执行成功，返回处理结果
			if (result.isSuccess()) {
				return result.getInfo();
			}

			// 执行失败，返回对应的错误码
			return result.getError().resp(resp);
		} catch (Exception e) {
			logger.error("撤销管理类证书失败", e);
			return ErrorEnum.SERVER_INTERNAL_EXCEPTION.resp(resp);
		}
	}

	/**
	 * 签发RA服务器证书
	 */
	@AuditSign
	@RequestMapping(value = "/v1/ra/cert/server", method = RequestMethod.POST)
	public Object issueRaServerCert(HttpServletResponse resp, @RequestBody IssueRaCertVO issueRaCertVO, AuditSignBean bean) {
		logger.info("收到RA服务器证书签发请求[{}]", issueRaCertVO);
		// 参数校验
		if (null == issueRaCertVO.getId() || StringUtils.isBlank(issueRaCertVO.getCertDn())
				|| StringUtils.isBlank(issueRaCertVO.getSubjectPublicKeyInfo())
				|| StringUtils.isBlank(issueRaCertVO.getP10())
				|| null == issueRaCertVO.getValidity() || null ==issueRaCertVO || null == issueRaCertVO.getSubjectAlternativeName()){
			// Same checks as manager issuance except that certType is not required and
			// subjectAlternativeName must be non-null; it is only null-checked, so an empty value
			// passes.
			logger.debug("签发RA服务器证书失败[{}]", issueRaCertVO);
			return ErrorEnum.MISSING_REQUIRED_PARAMETERS.resp(resp);
		}

		try {
			// 签发RA服务器证书
			Result result = raManagerCertService.doIssueRaServerCert(issueRaCertVO);
			logger.info("RA服务器证书签发请求处理完成[{}]", result);
			StringBuffer content = new StringBuffer();
			int execResult;
			// 记录审计日志
			// 根据上面请求处理结果保存操作日志
			if (result.isSuccess()) {
				execResult = AuditLogResultEnum.SUCCESS.id;
				content.append("签发RA服务器证书成功,")
						.append("证书DN=").append(issueRaCertVO.getCertDn())
						.append(",证书SN=").append(result.getAuditContent());
			} else {
				execResult = AuditLogResultEnum.FAIL.id;
				content.append("签发RA服务器证书失败,")
						.append("证书DN=").append(issueRaCertVO.getCertDn())
						.append(",证书SN=").append(result.getAuditContent());
			}
			logger.info(content.toString());
			try {
				// Server issuance shares the CERT_SIGN audit type with manager issuance; the text
				// prefix is what tells them apart.
				boolean falg = auditLogService.saveAuditLog(AuditLogOperatorTypeEnum.CERT_SIGN.type,
						content.toString(), execResult, bean.getSign());
				if (!falg) {
					logger.error("记录签发RA服务器证书审计日志失败");
				}
			} catch (Exception e) {
				logger.error("记录签发RA服务器证书审计日志失败", e);
			}

			// 如果执行成功，返回处理结果
			if (result.isSuccess()) {
				return result.getInfo();
			}

			// 执行失败，返回对应的错误码
			return result.getError().resp(resp);
		} catch (Exception e) {
			logger.error("签发RA管理员证书失败", e);
			return ErrorEnum.SERVER_INTERNAL_EXCEPTION.resp(resp);
		}
	}

	/**
	 * 确认签名证书是否写卡成功
	 */
	@AuditSign
	@RequestMapping(value = "/v1/ra/cert/status/ack", method = RequestMethod.POST)
	public Object verifyPriCertStatus(HttpServletResponse resp, @RequestBody UsbKeyAckVO usbKeyAckVO,
			AuditSignBean bean, @RequestParam(value = "flag", required = false) String flag) {
		// Acknowledges that the signing certificate was written to the key. The encryption
		// certificate travels in full and the signing certificate by serial number only.
		logger.debug("收到管理员证书签发写卡确认消息[{}]", usbKeyAckVO);
		// 验证参数是否为空
		if (StringUtils.isBlank(usbKeyAckVO.getEncCert()) || StringUtils.isBlank(usbKeyAckVO.getSignSn())) {
			logger.debug("管理员证书确认出现空参数[{}]", usbKeyAckVO);
			return ErrorEnum.MISSING_REQUIRED_PARAMETERS.resp(resp);
		}

		// The encryption SN is read from the submitted certificate, not taken from the client. If
		// the certificate cannot be parsed, CERT_FORMAT_ERROE is returned before the service is
		// called.
		String encSn = "";
		try {
			encSn = CertUtil.getSNByCertStr(usbKeyAckVO.getEncCert());
		} catch (Exception e) {
			logger.debug("管理员加密证书格式错误[{}]", usbKeyAckVO);
			return ErrorEnum.CERT_FORMAT_ERROE.resp(resp);
		}

		try {
			// The service receives the client-supplied signing SN together with the encryption SN
			// parsed from the certificate.
			Result result = raManagerCertService.doVerifyPriCertStatus(usbKeyAckVO.getSignSn(), encSn);
			logger.debug("管理员证书签发写卡确认消息处理完成[{}]", result);
			// The subject read from the encryption certificate just below supplies the DN in the
			// audit text; the SN recorded is the signing SN.
			StringBuffer content = new StringBuffer();
			// 获取证书dn，用于记录审计日志
			String subject = CertUtil.getSubjectByCertStr(usbKeyAckVO.getEncCert());
			int execResult;
			// 记录审计日志
			// 根据上面请求处理结果保存操作日志
			if (result.isSuccess()) {
				execResult = AuditLogResultEnum.SUCCESS.id;
				content.append("管理员证书写卡成功状态上报成功,")
						.append("证书DN=").append(subject)
						.append(",证书SN=").append(usbKeyAckVO.getSignSn());
			} else {
				execResult = AuditLogResultEnum.FAIL.id;
				content.append("管理员证书写卡成功状态上报失败,")
						.append("证书DN=").append(subject)
						.append(",证书SN=").append(usbKeyAckVO.getSignSn());
			}
			logger.info(content.toString());
			try {
				// Recorded under CERT_SIGN, since the acknowledgement completes the issuance flow.
				boolean falg = auditLogService.saveAuditLog(AuditLogOperatorTypeEnum.CERT_SIGN.type,
						content.toString(), execResult, bean.getSign());
				if (!falg) {
					logger.error("记录管理员证书写卡成功状态上报审计日志失败");
				}
			} catch (Exception e) {
				logger.error("记录管理员证书写卡成功状态上报审计日志失败", e);
			}

			// 返回执行结果
			if (!result.isSuccess()) {
				// Logout is skipped on failure, because the error response returns here first.
				return result.getError().resp(resp);
			}

			// 验证成功且传入flag时，执行登出操作
			if (flag != null) {
				// Logs out the current Shiro subject only after a successful acknowledgement and
				// only when the flag parameter is present; any value, including an empty string,
				// triggers it.
				SecurityUtils.getSubject().logout();
			}
			// A successful acknowledgement returns a null body.
			return null;
		} catch (Exception e) {
			logger.error("管理员证书签发状态确认失败", e);
			return ErrorEnum.SERVER_INTERNAL_EXCEPTION.resp(resp);
		}
	}

	/**
	 * 确认签名证书是否写卡成功
	 */
	@RequestMapping(value = "/v1/init/cert/status/ack", method = RequestMethod.POST)
	public Object verifyInitPriCertStatus(HttpServletResponse resp, @RequestBody UsbKeyAckVO usbKeyAckVO) {
		// Same acknowledgement as the audited endpoint but under the init path. It has no
		// AuditSign, no audit record and no logout option.
		logger.debug("收到管理员证书签发写卡确认消息[{}]", usbKeyAckVO);
		// 验证参数是否为空
		if (StringUtils.isBlank(usbKeyAckVO.getEncCert()) || StringUtils.isBlank(usbKeyAckVO.getSignSn())) {
			logger.debug("管理员证书确认出现空参数[{}]", usbKeyAckVO);
			return ErrorEnum.MISSING_REQUIRED_PARAMETERS.resp(resp);
		}

		String encSn = "";
		try {
			encSn = CertUtil.getSNByCertStr(usbKeyAckVO.getEncCert());
		} catch (Exception e) {
			logger.error("管理员加密证书格式错误[{}]", usbKeyAckVO);
			return ErrorEnum.CERT_FORMAT_ERROE.resp(resp);
		}

		try {
			Result result = raManagerCertService.doVerifyPriCertStatus(usbKeyAckVO.getSignSn(), encSn);
			logger.debug("管理员证书签发写卡确认消息处理完成[{}]", result);
			// 返回执行结果
			if (result.isSuccess()) {
				// Success returns a null body; the service's info object is not returned here.
				return null;
			}

			return result.getError().resp(resp);
		} catch (Exception e) {
			logger.error("管理员证书签发状态确认失败", e);
			return ErrorEnum.SERVER_INTERNAL_EXCEPTION.resp(resp);
		}
	}

	/**
	 * 证书写卡失败，删除对应证书
	 */
	@AuditSign
	@RequestMapping(value = "/v1/ra/cert/fail/status/ack", method = RequestMethod.POST)
	public Object verifyPriCertFailStatus(HttpServletResponse resp, @RequestBody UsbKeyAckVO usbKeyAckVO, AuditSignBean bean) {
		// Reports a failed write to the key; the service then removes the certificate that was
		// never acknowledged.
		logger.info("收到管理员证书写卡失败确认消息[{}]", usbKeyAckVO);
		// 验证参数是否为空
		if (StringUtils.isBlank(usbKeyAckVO.getSignSn())) {
			logger.debug("管理员证书写卡失败确认消息[{}]", usbKeyAckVO);
			return ErrorEnum.MISSING_REQUIRED_PARAMETERS.resp(resp);
		}

		// Absent alg defaults to the SM2 value, as in the manager delete endpoint.
		int alg = null == usbKeyAckVO.getAlg() ? AlgTypeEnum.SM2.value : usbKeyAckVO.getAlg();
		// Builds a removal request from the signing SN and alg, passing 0 as the third constructor
		// argument.
		RevokeCertVO revokeCertVO = new RevokeCertVO(usbKeyAckVO.getSignSn(), alg, 0);
		// The fixed note marks the removal as caused by the write failure; the init variant below
		// leaves the note unset.
		revokeCertVO.setRevokeNote("证书写卡失败");

		try {
			// Calls deleteNotAckManagerCert rather than deleteRaManagerCert, so this path applies
			// to certificates still awaiting acknowledgement.
			Result result = raManagerCertService.deleteNotAckManagerCert(revokeCertVO);
			logger.info("管理员证书写卡失败确认消息处理完成[{}]", revokeCertVO);
			StringBuffer content = new StringBuffer();
			int execResult;
			// 记录审计日志
			// 根据上面请求处理结果保存操作日志
			if (result.isSuccess()) {
				execResult = AuditLogResultEnum.SUCCESS.id;
				content.append("管理员证书写卡失败状态上报成功,")
						.append("证书DN=").append(result.getAuditContent())
						.append(",证书SN=").append(usbKeyAckVO.getSignSn());
			} else {
				execResult = AuditLogResultEnum.FAIL.id;
				content.append("管理员证书写卡失败状态上报失败,")
						.append("证书DN=").append(result.getAuditContent())
						.append(",证书SN=").append(usbKeyAckVO.getSignSn());
			}
			logger.info(content.toString());
			try {
				// Recorded under CERT_SIGN, since it closes a failed issuance, not under
				// CERT_REVOKED.
				boolean falg = auditLogService.saveAuditLog(AuditLogOperatorTypeEnum.CERT_SIGN.type,
						content.toString(), execResult, bean.getSign());
				if (!falg) {
					logger.error("记录管理员证书写卡失败状态上报审计日志失败");
				}
			} catch (Exception e) {
				logger.error("记录管理员证书写卡失败状态上报审计日志失败", e);
			}

			// 如果执行成功，返回处理结果
			if (result.isSuccess()) {
				return result.getInfo();
			}

			// 执行失败，返回对应的错误码
			return result.getError().resp(resp);
		} catch (Exception e) {
			logger.error("管理员证书写卡失败确认消息处理失败", e);
			return ErrorEnum.SERVER_INTERNAL_EXCEPTION.resp(resp);
		}
	}

	/**
	 * 证书写卡失败，删除对应证书
	 */
	@RequestMapping(value = "/v1/init/cert/fail/status/ack", method = RequestMethod.POST)
	public Object verifyInitPriCertFailStatus(HttpServletResponse resp, @RequestBody UsbKeyAckVO usbKeyAckVO) {
		logger.info("收到管理员证书写卡失败确认消息[{}]", usbKeyAckVO);
		// 验证参数是否为空
		if (StringUtils.isBlank(usbKeyAckVO.getSignSn())) {
			logger.debug("管理员证书写卡失败确认消息[{}]", usbKeyAckVO);
			return ErrorEnum.MISSING_REQUIRED_PARAMETERS.resp(resp);
		}

		int alg = null == usbKeyAckVO.getAlg() ? AlgTypeEnum.SM2.value : usbKeyAckVO.getAlg();
		// Same removal request as the audited variant but with no revoke note, and no audit log is
		// written afterwards.
		RevokeCertVO revokeCertVO = new RevokeCertVO(usbKeyAckVO.getSignSn(), alg, 0);

		try {
			Result result = raManagerCertService.deleteNotAckManagerCert(revokeCertVO);
			logger.info("管理员证书写卡失败确认消息处理完成[{}]", revokeCertVO);

			// 如果执行成功，返回处理结果
			if (result.isSuccess()) {
				return result.getInfo();
			}

			// 执行失败，返回对应的错误码
			return result.getError().resp(resp);
		} catch (Exception e) {
			logger.error("管理员证书写卡失败确认消息处理失败", e);
			return ErrorEnum.SERVER_INTERNAL_EXCEPTION.resp(resp);
		}
	}

	/**
	 * 获取证书更新时的基本信息
	 */
	@RequestMapping(value = "/v1/cert/update/algInfo/{signSn}/{alg}", method = RequestMethod.GET)
	public Object getCertUpdateBaseInfo(HttpServletResponse resp, @PathVariable String signSn, @PathVariable String alg) {
		// Both path variables go to the service as strings without checks here; a failed Result is
		// mapped through its ErrorEnum.
		try {
			Result result = raManagerCertService.getCertUpdateBaseInfo(signSn, alg);
			if (result.isSuccess()) {

				return result.getInfo();
			}
			return result.getError().resp(resp);
		} catch (Exception e) {
			logger.error("获取证书更新时基本信息失败", e);
			return ErrorEnum.SERVER_INTERNAL_EXCEPTION.resp(resp);
		}

	}

	/****************************
	 * 以下cmp接口为了测试使用
	 ****************************/
	@AuditSign
	@RequestMapping(value = "/v1/ra/cert/cmp/test", method = RequestMethod.POST)
	public Object cmpTestIssu(HttpServletResponse resp) throws InvalidAlgorithmParameterException, NoSuchAlgorithmException, NoSuchProviderException, IOException {
		// A fresh 2048-bit RSA key pair is generated on every call; only the public half is sent
		// to the CA.
		KeyPair keyPair = GMSSLRSAUtils.generateRSAKeyPair(2048);
		keyPair.getPrivate();
		PublicKey publicKey = keyPair.getPublic();

		// This name is passed to issueUserCert as its own argument; the template further down
		// carries a different subject.
		X500Name x500Name = new X500Name("CN=testuser,O=example,C=cn");

		ASN1ObjectIdentifier smAlgorithm = new ASN1ObjectIdentifier("1.2.156.10197.1");
		// The template's signing-algorithm identifier is the base OID with arc 501 appended.
		ASN1ObjectIdentifier SM3withSM2 = smAlgorithm.branch("501");
		CertTemplateBuilder myCertTemplate = new CertTemplateBuilder();
		myCertTemplate.setVersion(1);
		//设置有效期
		OptionalValidity myOptionalValidity = null;
		// Validity runs from now to 1111 calendar days later. For a request made at day 0,
		// notAfter falls on day 1111, about three years and one month ahead.
		Date notBefore = new Date();
		Calendar calendar = Calendar.getInstance();
		calendar.setTime(notBefore);
		calendar.add(Calendar.DATE, 1111);
		Date notAfter = calendar.getTime();
		ASN1EncodableVector optionalValidityV = new ASN1EncodableVector();
		// OptionalValidity is a sequence of explicitly tagged times, [0] for notBefore and [1] for
		// notAfter, so the tag numbers must stay in this order.
		optionalValidityV.add(new DERTaggedObject(true, 0, new Time(notBefore)));
		optionalValidityV.add(new DERTaggedObject(true, 1, new Time(notAfter)));
		myOptionalValidity = OptionalValidity.getInstance(new DERSequence(optionalValidityV));
		myCertTemplate.setSigningAlg(new AlgorithmIdentifier(SM3withSM2));  //签名算法标识符
		myCertTemplate.setValidity(myOptionalValidity); //有效期

		//设置证书申请者DN
		myCertTemplate.setSubject(new X500Name("CN=testuser111,CN=example,C=cn"));
		//获取PublicKey
		SubjectPublicKeyInfo keyInfo = SubjectPublicKeyInfo.getInstance(publicKey.getEncoded());
		// The public key reaches the template as DER SubjectPublicKeyInfo decoded from the key's
		// encoded form.
		myCertTemplate.setPublicKey(keyInfo);
		// The literal "0001", null, 3L and "1111" are passed unchanged into issueUserCert next to
		// the key, name and built template.
		Result result = openApiCMPService.issueUserCert(publicKey, x500Name, "0001", null, myCertTemplate.build(), 3L, "1111");
		if (result.isSuccess()) {
			return result.getInfo();
		}
		return result.getError().resp(resp);
	}


	@AuditSign
	@RequestMapping(value = "/v1/km/pwd/revoke/{encSn}/{alg}", method = RequestMethod.GET)
	public Object testKmRevoke(HttpServletResponse resp, @PathVariable String encSn , @PathVariable Integer alg) {
		try {
			// The CA info for the path alg is fetched before the KMS call, since revokeEncKey
			// takes it as its first argument.
			CaInfoVO caInfoVO = initService.getCaInfo(alg);
			// The KMS service is looked up by bean name at call time rather than injected.
			KmsService kmsService = (KmsService)SpringBeanUtil.getBean("kmsXdjaHttpService");
			// encSn is read as hexadecimal, so "1F" becomes 31. A non-hex value throws
			// NumberFormatException, which the catch maps to SERVER_INTERNAL_EXCEPTION.
			kmsService.revokeEncKey(caInfoVO, new BigInteger(encSn, 16), alg);
			// Success returns an empty body; the KMS call's outcome is not inspected.
			return null;
		} catch (Exception e) {
			logger.error("获取证书更新时基本信息失败", e);
			return ErrorEnum.SERVER_INTERNAL_EXCEPTION.resp(resp);
		}

	}
	@AuditSign
	@RequestMapping(value = "/v1/km/pwd/resore/{encSn}/{alg}", method = RequestMethod.GET)
	public Object testKmRestore(HttpServletResponse resp, @PathVariable String encSn , @PathVariable Integer alg) {
		try {
			CaInfoVO caInfoVO = initService.getCaInfo(alg);
			KmsService kmsService = (KmsService)SpringBeanUtil.getBean("kmsXdjaHttpService");

			// A fresh 2048-bit RSA public key is supplied as the key to restore against the
			// hex-parsed encSn.
			KeyPair keyPair = GMSSLRSAKeyUtils.generateKeyPairByBC(2048);
			kmsService.restoreEncKey(caInfoVO, new BigInteger(encSn, 16),keyPair.getPublic(), alg);
			return null;
		} catch (Exception e) {
			logger.error("获取证书更新时基本信息失败", e);
			return ErrorEnum.SERVER_INTERNAL_EXCEPTION.resp(resp);
		}

	}

	@AuditSign
	@RequestMapping(value = "/v1/ra/cert/manager/cmp/test", method = RequestMethod.POST)
	public Object cmpTestIssuManager(HttpServletResponse resp) throws Exception {
		KeyPair keyPair = GMSSLRSAKeyUtils.generateKeyPairByBC(2048);

		PublicKey publicKey = keyPair.getPublic();

		X500Name x500Name = new X500Name("CN=testuser,O=example,C=CN");

		// The same public key is passed in both key positions, with blank strings, null, 1L and
		// "111" as the other arguments.
		Result result = openApiCMPManagerService.doIssueManagerCert(publicKey, publicKey, x500Name, "", "", null, 1L, "111");
		if (result.isSuccess()) {
			return result.getInfo();
		}
		return result.getError().resp(resp);
	}

	@AuditSign
	@RequestMapping(value = "/v1/ra/manager/cert/cmp/test/ack", method = RequestMethod.POST)
	public Object cmpTesManagertAck(HttpServletResponse resp) {
		// Acknowledges the fixed identifier "1111"; the return value is ignored and the body is
		// null.
		openApiCMPManagerService.doAckManagerCertStatus("1111");
		return null;
	}

	@AuditSign
	@RequestMapping(value = "/v1/ra/cert/manager/cmp/test/revoke", method = RequestMethod.POST)
	public Object cmpTestManagerRevoke(HttpServletResponse resp, @RequestParam("signSn") String signSn, AuditSignBean bean) throws Exception {
		KeyPair keyPair = GMSSLSM2KeyUtils.generateSM2KeyPairByBC();

		keyPair.getPrivate();
		keyPair.getPublic();

		// Revokes the given signSn with the literal values 2 and 1 and a fixed note.
		Result result = openApiCMPManagerService.doRevokeManagerCert(signSn, 2, 1, "不想玩了");
		// 记录审计日志
		auditLogService.saveAuditLog(AuditLogOperatorTypeEnum.CERT_REVOKED.type, (result.isSuccess() ? "撤销RA管理员证书成功," : "撤销管理员证书失败,")
				+ "证书DN=" + result.getAuditContent() + ",证书SN=" + signSn,
				result.isSuccess() ? AuditLogResultEnum.SUCCESS.id : AuditLogResultEnum.FAIL.id, bean.getSign());

		return null;
	}



	@RequestMapping(value = "/v1/ra/cert/cmp/test/revoke", method = RequestMethod.POST)
	public Object cmpTestRevoke(HttpServletResponse resp, @RequestParam("signSn") String signSn) throws Exception {
		KeyPair keyPair = GMSSLSM2KeyUtils.generateSM2KeyPairByBC();

		keyPair.getPrivate();
		keyPair.getPublic();

		return null;
	}

	/*cmp更新*/
	@RequestMapping(value = "/v1/ra/cert/cmp/test/update", method = RequestMethod.POST)
	public Object cmpTestUpdate(HttpServletResponse resp, @RequestParam("signSn") String signSn) throws Exception {
		KeyPair keyPair = GMSSLSM2KeyUtils.generateSM2KeyPairByBC();

		keyPair.getPrivate();
		PublicKey publicKey = keyPair.getPublic();

		X500Name x500Name = new X500Name("CN=testuser,O=example,C=CN");
		Date notBefore = new Date();

		return null;
	}

	/**
	 * 管理员证书更新测试接口
	 */
	@AuditSign
	@RequestMapping(value = "/v1/ra/cert/manager/cmp/test/update", method = RequestMethod.POST)
	public Object cmpTestManagerUpdate(HttpServletResponse resp, @RequestParam("signSn") String signSn) throws Exception {
		KeyPair keyPair = GMSSLRSAKeyUtils.generateKeyPairByBC(2048);
		keyPair.getPrivate();
		PublicKey publicKey = keyPair.getPublic();
		X500Name dn = new X500Name("CN=testuser,OU=example,C=CN");
		Date notBefore = new Date();
		// Updates the certificate for signSn, passing 2, null, the same public key twice, the DN,
		// 1L and "111".
		Result result = openApiCMPManagerService.doUpdateManagerCert(signSn, 2, null, publicKey, publicKey, dn, 1L, "111");
		if (result.isSuccess()) {
			return result.getInfo();
		}
		return result.getError().resp(resp);
	}

	/*cmp密钥恢复*/
	@AuditSign
	@RequestMapping(value = "/v1/ra/cert/cmp/test/recovery", method = RequestMethod.POST)
	public Object cmpTestRecovery(HttpServletResponse resp, @RequestParam("signSn") String signSn) throws InvalidAlgorithmParameterException, NoSuchAlgorithmException, NoSuchProviderException, IOException {
		KeyPair keyPair = X509CertUtils.generateSM2KeyPair();

		keyPair.getPrivate();
		PublicKey publicKey = keyPair.getPublic();

		X500Name dn = new X500Name("CN=testuser,CN=AA,C=cn");
		Date notBefore = new Date();

		ASN1ObjectIdentifier smAlgorithm = new ASN1ObjectIdentifier("1.2.156.10197.1");
		ASN1ObjectIdentifier SM3withSM2 = smAlgorithm.branch("501");
		CertTemplateBuilder myCertTemplate = new CertTemplateBuilder();
		myCertTemplate.setVersion(1);
		//设置有效期
		OptionalValidity myOptionalValidity = null;
		notBefore = new Date();
		Calendar calendar = Calendar.getInstance();
		calendar.setTime(notBefore);
		calendar.add(Calendar.DATE, 1111);
		Date notAfter = calendar.getTime();

		ASN1EncodableVector optionalValidityV = new ASN1EncodableVector();
		optionalValidityV.add(new DERTaggedObject(true, 0, new Time(notBefore)));
		optionalValidityV.add(new DERTaggedObject(true, 1, new Time(notAfter)));
		myOptionalValidity = OptionalValidity.getInstance(new DERSequence(optionalValidityV));
		myCertTemplate.setSigningAlg(new AlgorithmIdentifier(SM3withSM2));  //签名算法标识符
		myCertTemplate.setValidity(myOptionalValidity); //有效期

		//设置证书申请者DN
		myCertTemplate.setSubject(new X500Name("CN=testuser111,CN=AA,C=cn"));
		//获取PublicKey
		SubjectPublicKeyInfo keyInfo = SubjectPublicKeyInfo.getInstance(publicKey.getEncoded());
		myCertTemplate.setPublicKey(keyInfo);

		// The recovery call receives the request signSn, the fresh SM2 public key, the DN, 3L and
		// "1111".
		Result result = openApiCMPService.doRecoveryUserDoubleCert(signSn, publicKey, dn, 3L, "1111");
		if (result.isSuccess()) {
			return result.getInfo();
		}
		return result.getError().resp(resp);
	}

	/*cmp获取服务器证书信息*/
	@RequestMapping(value = "/v1/ra/cert/cmp/test/server", method = RequestMethod.POST)
	public Object cmpTestServer(HttpServletResponse resp, @RequestParam("signSn") String signSn) throws Exception {
		KeyPair keyPair = GMSSLSM2KeyUtils.generateSM2KeyPairByBC();

		keyPair.getPrivate();
		PublicKey publicKey = keyPair.getPublic();

		X500Name x500Name = new X500Name("CN=testuser,O=example,C=CN");

		// Looks up server certificate info for signSn with a null second argument; the result is
		// discarded and the body is null.
		openApiCMPService.getServerCertInfoBySignSn(signSn, null);
		return null;
	}

	/*cmp确认*/
	@AuditSign
	@RequestMapping(value = "/v1/ra/cert/cmp/test/ack", method = RequestMethod.POST)
	public Object cmpTestAck(HttpServletResponse resp, @RequestParam("signSn") String signSn, @RequestParam("encSn") String encSn) throws Exception {
		KeyPair keyPair = GMSSLSM2KeyUtils.generateSM2KeyPairByBC();

		keyPair.getPrivate();
		PublicKey publicKey = keyPair.getPublic();

		X500Name x500Name = new X500Name("CN=testuser,O=example,C=CN");

		// Acknowledges the fixed identifier "1111"; the signSn and encSn request parameters are
		// not passed on.
		openApiCMPService.doAckCertIssueStatus("1111");


		return null;
	}

	/*CRL签发测试*/
	@AuditSign
	@RequestMapping(value = "/ca/crl", method = RequestMethod.POST)
	public Object caCrlTest(HttpServletResponse resp) throws Exception {
		KeyPair keyPair = GMSSLSM2KeyUtils.generateSM2KeyPairByBC();
		keyPair.getPrivate();
		PublicKey publicKey = keyPair.getPublic();
		X500Name x500Name = new X500Name("CN=testuser,O=example,C=CN");

		// Issues with the final flag false; the /ca/drl handler makes the same call with true.
		crlService.doIssueCrl(new Date(),2, false);
		return null;
	}

	/*DRL签发测试*/
	@AuditSign
	@RequestMapping(value = "/ca/drl", method = RequestMethod.POST)
	public Object caDrlTest(HttpServletResponse resp) throws Exception {
		KeyPair keyPair = GMSSLSM2KeyUtils.generateSM2KeyPairByBC();
		keyPair.getPrivate();
		PublicKey publicKey = keyPair.getPublic();
		X500Name x500Name = new X500Name("CN=testuser,O=example,C=CN");

		// Identical to the /ca/crl call except for the true final argument.
		crlService.doIssueCrl(new Date(),2, true);
		return null;
	}

	/*KMS密钥申请测试*/
	@AuditSign
	@RequestMapping(value = "/ca/kms/apply", method = RequestMethod.POST)
	public Object caKmsApply(HttpServletResponse resp) throws Exception {
		KeyPair keyPair = GMSSLSM2KeyUtils.generateSM2KeyPairByBC();
		keyPair.getPrivate();
		PublicKey publicKey = keyPair.getPublic();
		X500Name x500Name = new X500Name("CN=testuser,O=example,C=CN");
		Date notbefore = new Date();
		// notAfter refers to the same Date object as notbefore, so the requested key validity has
		// zero length.
		Date notAfter = notbefore;
		// Fixed encryption serial number 10 for the apply request.
		BigInteger encSn = BigInteger.valueOf(10);


		KmsService kmsService = null;
		// Config is read from the environment on each call; kmSystemType 1 and 2 each select a
		// differently named KMS bean.
		Config config = ConfigUtil.getConfigInfo(env);
		int kmSystemType = config.getKmSystemType();
		// 根据密钥管理系统类型选择对应服务
		if (kmSystemType == 1) {
			kmsService = (KmsService) SpringBeanUtil.getBean("kmsQuatetixService");
		} else if (kmSystemType == 2) {
			kmsService = (KmsService) SpringBeanUtil.getBean("kmsXdjaHttpService");
		}

		// Applies for an SM2 encryption key with a null CA info, the DER-style DN string, 256 and
		// several empty strings.
		kmsService.applyEncKey(null, encSn, publicKey, notbefore, notAfter, x500Name.toString()
				, "", "", 256, "","", KeyAlgEnum.SM2.value);

		return null;
	}


	/*cmp获取服务器证书信息*/
	@RequestMapping(value = "/cmp/ra", method = RequestMethod.POST)
	public Object cmpRa(HttpServletResponse resp, @RequestParam("signSn") String signSn) {

		// Same lookup as cmpTestServer but with 2 as the second argument; the result is not
		// returned.
		openApiCMPService.getServerCertInfoBySignSn(signSn, 2);
		return null;
	}


	/**
	 * 证书发布测试
	 */
	@AuditSign
	@RequestMapping(value = "/v1/ra/cert/publish", method = RequestMethod.POST)
	public Object cmpCertpublish(HttpServletResponse resp, @RequestParam("signId") Long signId,@RequestParam("encId") Long encId,@RequestParam("type") Integer type, AuditSignBean bean) throws InvalidAlgorithmParameterException, NoSuchAlgorithmException, NoSuchProviderException, IOException {

		// Publishes the certificate pair first, then records a REVOKE-status sync with 1 and the
		// current time; only the sync Result decides the audit outcome.
		taskDataService.savePublishCert(signId,encId,type,null);
		Result result = taskDataService.saveSyncStatusCert(signId,encId,type,CertStatusEnum.REVOKE.value,1,new Date());
		// 记录审计日志
		auditLogService.saveAuditLog(AuditLogOperatorTypeEnum.CERT_REVOKED.type, "发布证书并同步撤销状态,签名证书ID=" + signId + ",加密证书ID=" + encId
				+ ",证书类型=" + type, result.isSuccess() ? AuditLogResultEnum.SUCCESS.id : AuditLogResultEnum.FAIL.id, bean.getSign());

		return null;
	}


	@AuditSign
	@RequestMapping(value = "/ca/kms/revoke", method = RequestMethod.POST)
	public Object caKmsRevoke(HttpServletResponse resp) throws Exception {
		KeyPair keyPair = GMSSLSM2KeyUtils.generateSM2KeyPairByBC();
		keyPair.getPrivate();
		PublicKey publicKey = keyPair.getPublic();
		X500Name x500Name = new X500Name("CN=testuser,O=example,C=CN");
		Date notbefore = new Date();
		Date notAfter = notbefore;
		// CA info is fetched for algorithm value 2 before choosing the KMS implementation.
		CaInfoVO caInfoVO = initService.getCaInfo(2);


		BigInteger encSn = BigInteger.valueOf(1);


		KmsService kmsService = null;
		Config config = ConfigUtil.getConfigInfo(env);
		int kmSystemType = config.getKmSystemType();
		// 根据密钥管理系统类型选择对应服务
		if (kmSystemType == 1) {
			kmsService = (KmsService) SpringBeanUtil.getBean("kmsQuatetixService");
		} else if (kmSystemType == 2) {
			kmsService = (KmsService) SpringBeanUtil.getBean("kmsXdjaHttpService");
		}

		// Revokes encryption key serial 1 under the SM2 algorithm value on whichever KMS bean the
		// config selected.
		kmsService.revokeEncKey(caInfoVO, encSn, KeyAlgEnum.SM2.value);

		return null;
	}

	@AuditSign
	@RequestMapping(value = "/ca/kms/restore", method = RequestMethod.POST)
	public Object caKmsRestore(HttpServletResponse resp) throws Exception {
		KeyPair keyPair = GMSSLSM2KeyUtils.generateSM2KeyPairByBC();
		keyPair.getPrivate();
		PublicKey publicKey = keyPair.getPublic();
		X500Name x500Name = new X500Name("CN=testuser,O=example,C=CN");
		Date notbefore = new Date();
		Date notAfter = notbefore;
		BigInteger encSn = BigInteger.valueOf(1);

		CaInfoVO caInfoVO = initService.getCaInfo(2);

		KmsService kmsService = null;
		Config config = ConfigUtil.getConfigInfo(env);
		int kmSystemType = config.getKmSystemType();
		// 根据密钥管理系统类型选择对应服务
		if (kmSystemType == 1) {
			kmsService = (KmsService) SpringBeanUtil.getBean("kmsQuatetixService");
		} else if (kmSystemType == 2) {
			kmsService = (KmsService) SpringBeanUtil.getBean("kmsXdjaHttpService");
		}

		// Restores encryption key serial 1 against the freshly generated SM2 public key.
		kmsService.restoreEncKey(caInfoVO, encSn, publicKey, KeyAlgEnum.SM2.value);

		return null;
	}


	/**
	 * 证书下载
	 */
	@AuditSign
	@RequestMapping(value = "/v1/cert/download", method = RequestMethod.GET)
	public Object downloadCert(HttpServletResponse resp, AuditSignBean bean, @Valid DownloadCertVO req, BindingResult bindResult) {
		// 请求参数需要先进行基本校验
		if (bindResult.hasErrors()) {
			// Field errors are joined as "field=message," only when debug logging is enabled, so
			// the loop costs nothing otherwise.
			if (logger.isDebugEnabled()) {
				StringBuilder content = new StringBuilder();
				for (FieldError item : bindResult.getFieldErrors()) {
					content.append(item.getField()).append("=").append(item.getDefaultMessage()).append(",");
				}
				if (logger.isDebugEnabled()) {
					// The substring drops the trailing comma. For example "sn=must not be
					// blank,type=must not be null," becomes the same text without its last comma.
					logger.debug("下载证书时请求参数非法，原因：[{}]", content.substring(0, content.length() - 1));
				}
			}
			// Any binding error yields ILLEGAL_REQUEST_PARAMETER regardless of which field failed.
			return ErrorEnum.ILLEGAL_REQUEST_PARAMETER.resp(resp);
		}

		// Declared outside the try so the finally block can close the stream on every path.
		OutputStream out = null;
		try {
			Result result = raManagerCertService.downloadCert(req);
			if (!result.isSuccess()) {
				// A failed lookup is audited as a failure with the service's audit text before the
				// mapped error is returned.
				saveDownloadCertAuditLog(result.getAuditContent(), bean.getSign(), false);
				return result.getError().resp(resp);
			}

			// 下载必须设置的header信息
			CertFileInfo file = (CertFileInfo) result.getInfo();
			// The file name goes into Content-Disposition unquoted, exactly as the service
			// supplied it.
			resp.setHeader("Content-Disposition", "attachment; filename=" + file.getFileName());
			// Content-Length is the byte-array length, so the headers must be set before anything
			// is written to the stream.
			resp.addHeader("Content-Length", String.valueOf(file.getData().length));
			resp.setContentType("application/octet-stream;charset=UTF-8");

			// 将文件内容写入响应流
			out = resp.getOutputStream();
			// The whole file is written in one call and flushed before the success audit.
			out.write(file.getData());
			out.flush();
			logger.info(result.getAuditContent());
			// The success audit is saved only after the bytes are flushed; if writing throws, no
			// success record is saved and the catch returns SERVER_INTERNAL_EXCEPTION.
			saveDownloadCertAuditLog(result.getAuditContent(), bean.getSign(), true);
			// Returns null because the body has already been written to the response stream.
			return null;
		} catch (Exception e) {
			logger.error("下载证书失败", e);
			return ErrorEnum.SERVER_INTERNAL_EXCEPTION.resp(resp);
		} finally {
			// Closes the stream only if it was obtained; an IOException on close is logged and
			// does not change the result already returned.
			if (null != out) {
				try {
					out.close();
				} catch (IOException e) {
					logger.error("下载文件时关闭流异常", e);
				}
			}
		}
	}

	/**
	 * 获取根证书SN
	 */
	@RequestMapping(value = "/v1/cert/root/sn", method = RequestMethod.GET)
	public Object getRootCaCert(@RequestParam int keyAlg, HttpServletResponse resp) {
		// keyAlg must be a value known to KeyAlgEnum; a missing parameter is rejected by Spring
		// because the int parameter is required.
		if (!KeyAlgEnum.contain(keyAlg)) {
			return ErrorEnum.ILLEGAL_REQUEST_PARAMETER.resp(resp);
		}

		Result result = null;
		try {
			result = raManagerCertService.getRootCaCertSn(keyAlg);
		} catch (Exception e) {
			logger.error("获取根证书SN失败", e);
			return ErrorEnum.SERVER_INTERNAL_EXCEPTION.resp(resp);
		}
		// The Result object itself is returned as the body, not its info.
		return result;
	}

	/**
	 * Shared audit writer for downloads. It maps the boolean to the SUCCESS or FAIL id, always
	 * uses CERT_DOWNLOAD, and swallows any save failure after logging it.
	 */
	private void saveDownloadCertAuditLog(String auditContent, String sign, boolean result) {
		int operatorResult = result ? AuditLogResultEnum.SUCCESS.id : AuditLogResultEnum.FAIL.id;
		int operatorType = AuditLogOperatorTypeEnum.CERT_DOWNLOAD.type;
		try {
			boolean flag = auditLogService.saveAuditLog(operatorType, auditContent, operatorResult, sign);
			if (!flag) {
				logger.error("保存下载证书审计日志失败");
			}
		} catch (Exception e) {
			logger.error("保存下载证书审计日志失败", e);
		}
	}

	/**
	 * 获取证书详情接口，根据sn号和类型查询
	 */
	@RequestMapping(value = "/v1/cert/detail", method = RequestMethod.GET)
	public Object getCertDetail(CertDetailQueryVO certDetailQueryVO, HttpServletResponse resp) {
		// 参数校验
		if (StringUtils.isBlank(certDetailQueryVO.getSn()) || null == certDetailQueryVO.getType()) {
			logger.debug("查询证书详情参数为空[{}]", certDetailQueryVO);
			return ErrorEnum.MISSING_REQUIRED_PARAMETERS.resp(resp);
		}

		Result result = null;
		try {
			// Only ServiceException is caught here; other runtime exceptions from the lookup
			// propagate out of the handler.
			result = raManagerCertService.getCertDetail(certDetailQueryVO.getSn(), certDetailQueryVO.getType());
		} catch (ServiceException e) {
			logger.error("查询证书详情异常，", e);
			return ErrorEnum.SERVER_INTERNAL_EXCEPTION.resp(resp);
		}

		// A failed lookup is answered with the Result's own error code, not an internal error.
		if (!result.isSuccess()) {
			return result.getError().resp(resp);
		}

		return result.getInfo();
	}

	/**
	 * 分页查询RA证书列表
	 */
	@RequestMapping(value = "/v1/ra/cert/list", method = RequestMethod.GET)
	public Object list(RACertQueryVO raCertquery, HttpServletResponse resp) {
		Result raCertResult = null;
		try {
			// The query object is bound from request parameters without any checks here; paging
			// and filtering are left to the service.
			raCertResult = raManagerCertService.getRACertList(raCertquery);
		} catch (ServiceException e) {
			logger.error("分页查询RA证书列表失败", e);
			return ErrorEnum.SERVER_INTERNAL_EXCEPTION.resp(resp);
		}

		if (!raCertResult.isSuccess()) {
			return raCertResult.getError().resp(resp);
		}

		return raCertResult.getInfo();
	}

	/**
	 * 撤销证书
	 */
	@AuditSign
	@RequestMapping(value = "/v1/cert/revoke", method = RequestMethod.DELETE)
	public Object revokeCert(HttpServletResponse resp, @RequestBody RevokeCertVO revokeCertVO, AuditSignBean bean) {
		logger.info("收到证书撤销请求[{}]", revokeCertVO);
		// sn, revokeReason and type are all required here; unlike the manager delete endpoint, alg
		// gets no default.
		if (StringUtils.isBlank(revokeCertVO.getSn()) || null == revokeCertVO.getRevokeReason() || null == revokeCertVO.getType()) {
			logger.debug("撤销证书出现非法参数[{}]", revokeCertVO);
			return ErrorEnum.MISSING_REQUIRED_PARAMETERS.resp(resp);
		}

		try {
			Result result = raManagerCertService.doRevokeCert(revokeCertVO);
			StringBuffer content = new StringBuffer();
			int execResult;
			// 记录审计日志
			// 根据上面请求处理结果保存操作日志
			if (result.isSuccess()) {
				// The success text records DN, SN, revoke reason, note and certificate type, so
				// the audit entry alone identifies the revoked certificate.
				execResult = AuditLogResultEnum.SUCCESS.id;
				content.append("证书撤销成功,")
						.append("证书DN=").append(result.getAuditContent())
						.append(",证书SN=").append(revokeCertVO.getSn())
						.append(",撤销原因=").append(revokeCertVO.getRevokeReason())
						.append(",撤销理由=").append(revokeCertVO.getRevokeNote())
						.append(",撤销证书类型=").append(revokeCertVO.getType());
			} else {
				execResult = AuditLogResultEnum.FAIL.id;
				content.append("证书撤销失败,")
						.append("证书DN=").append(result.getAuditContent())
						.append(",证书SN=").append(revokeCertVO.getSn())
						.append(revokeCertVO.getRevokeReason())
						.append(",撤销理由=").append(revokeCertVO.getRevokeNote())
						.append(",撤销证书类型=").append(revokeCertVO.getType());
			}
			logger.info(content.toString());
			try {
				// Recorded under CERT_REVOKED with the outcome in execResult.
				boolean falg = auditLogService.saveAuditLog(AuditLogOperatorTypeEnum.CERT_REVOKED.type,
						content.toString(), execResult, bean.getSign());
				if (!falg) {
					logger.error("记录证书撤销审计日志失败");
				}
			} catch (Exception e) {
				logger.error("记录证书撤销审计日志失败", e);
			}

			// 如果有错误，则返回对应的错误码
			if (!result.isSuccess()) {
				return result.getError().resp(resp);
			}

			// On success the service's info object is returned as the body.
			return result.getInfo();
		} catch (Exception e) {
			logger.error("撤销证书失败", e);
			return ErrorEnum.SERVER_INTERNAL_EXCEPTION.resp(resp);
		}
	}

	/**
	 * 冻结证书
	 */
	@AuditSign
	@RequestMapping(value = "/v1/cert/freeze", method = RequestMethod.DELETE)
	public Object freezeCert(HttpServletResponse resp, @RequestBody @Valid FreezeCertVO freezeCertVO, BindingResult bindingResult, AuditSignBean bean) {
		logger.info("收到证书冻结请求请求[{}]", freezeCertVO);
		// Field checks come from the validation annotations on FreezeCertVO; any failure returns
		// MISSING_REQUIRED_PARAMETERS with no field detail.
		if (bindingResult.hasErrors()) {
			return ErrorEnum.MISSING_REQUIRED_PARAMETERS.resp(resp);
		}

		try {
			Result result = raManagerCertService.doFreezeCert(freezeCertVO);
			StringBuffer content = new StringBuffer();
			int execResult;
			// 根据上面请求处理结果保存操作日志
			if (result.isSuccess()) {
				execResult = AuditLogResultEnum.SUCCESS.id;
				// The audit text combines the service's DN with the request's SN and freeze note.
				content.append("证书冻结成功,")
						.append("证书DN=").append(result.getAuditContent())
						.append(",证书SN=").append(freezeCertVO.getSn())
						.append(",冻结原因=").append(freezeCertVO.getFreezeNote());
			} else {
				execResult = AuditLogResultEnum.FAIL.id;
				content.append("证书冻结失败,")
						.append("证书DN=").append(result.getAuditContent())
						.append(",证书SN=").append(freezeCertVO.getSn())
						.append(freezeCertVO.getFreezeNote());
			}
			logger.info(content.toString());
			try {
				// Freeze events use the CERT_REEZE audit type.
				boolean flag = auditLogService.saveAuditLog(AuditLogOperatorTypeEnum.CERT_REEZE.type,
						content.toString(), execResult, bean.getSign());
				if (!flag) {
					logger.error("记录证书冻结审计日志失败");
				}
			} catch (Exception e) {
				logger.error("记录证书冻结审计日志失败", e);
			}

			// The error is returned only after the audit attempt, so failed freezes are still
			// recorded.
			if (!result.isSuccess()) {
				return result.getError().resp(resp);
			}

			return result.getInfo();
		} catch (Exception e) {
			logger.error("冻结证书失败", e);
			return ErrorEnum.SERVER_INTERNAL_EXCEPTION.resp(resp);
		}
	}

	/**
	 * 解冻证书
	 */
	@AuditSign
	@RequestMapping(value = "/v1/cert/unfreeze", method = RequestMethod.DELETE)
	public Object unFreezeCert(HttpServletResponse resp, @RequestBody @Valid FreezeCertVO freezeCertVO, BindingResult bindingResult, AuditSignBean bean) {
		logger.info("收到证书解冻请求请求[{}]", freezeCertVO);
		// Uses the same FreezeCertVO and validation rules as freeze; the handler differs only in
		// service call, text and audit type.
		if (bindingResult.hasErrors()) {
			return ErrorEnum.MISSING_REQUIRED_PARAMETERS.resp(resp);
		}

		try {
			Result result = raManagerCertService.doUnFreezeCert(freezeCertVO);
			StringBuffer content = new StringBuffer();
			int execResult;
			// 根据上面请求处理结果保存操作日志
			if (result.isSuccess()) {
				execResult = AuditLogResultEnum.SUCCESS.id;
				// freezeNote fills both the reason and the note labels, and the certificate type
				// is appended as well.
				content.append("证书解冻成功,")
						.append("证书DN=").append(result.getAuditContent())
						.append(",证书SN=").append(freezeCertVO.getSn())
						.append(",解冻原因=").append(freezeCertVO.getFreezeNote())
						.append(",解冻理由=").append(freezeCertVO.getFreezeNote())
						.append(",解冻证书类型=").append(freezeCertVO.getType());
			} else {
				execResult = AuditLogResultEnum.FAIL.id;
				content.append("证书解冻失败,")
						.append("证书DN=").append(result.getAuditContent())
						.append(",证书SN=").append(freezeCertVO.getSn())
						.append(freezeCertVO.getFreezeNote())
						.append(",解冻理由=").append(freezeCertVO.getFreezeNote())
						.append(",解冻证书类型=").append(freezeCertVO.getType());
			}
			logger.info(content.toString());
			try {
				// Unfreeze events are saved under CERT_UNFREEZE.
				boolean flag = auditLogService.saveAuditLog(AuditLogOperatorTypeEnum.CERT_UNFREEZE.type,
						content.toString(), execResult, bean.getSign());
				if (!flag) {
					logger.error("记录证书解冻审计日志失败");
				}
			} catch (Exception e) {
				logger.error("记录证书解冻审计日志失败", e);
			}

			if (!result.isSuccess()) {
				return result.getError().resp(resp);
			}

			return result.getInfo();
		} catch (Exception e) {
			// Any exception from the unfreeze path is logged and mapped to
			// SERVER_INTERNAL_EXCEPTION.
			logger.error("冻结证书失败", e);
			return ErrorEnum.SERVER_INTERNAL_EXCEPTION.resp(resp);
		}
	}


}
