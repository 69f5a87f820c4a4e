/*
 * Builds a field map describing one certificate, found by serial number, for display. The
 * certificate can be a management, user, CA, sub-CA, cross or outer cross certificate. Each public
 * method first looks the record up through its DAO; management and user certificates are searched
 * table by table, stopping at the first match. It then parses the stored certificate text with
 * CertUtil, turns it into fields through CertContentInfoUtil, and most methods then call
 * appendCertContentInfo to add status, status label and template name. DAO failures are rethrown
 * as ServiceException. A missing record, missing data or unparsable text each returns
 * Result.failure with its own ErrorEnum code.
 */
package com.ralvalor.pki.ca.certmanager.service.util;

import com.ralvalor.pki.ca.certmanager.dao.ArchiveCertDao;
import com.ralvalor.pki.ca.certmanager.dao.CertDao;
import com.ralvalor.pki.ca.certmanager.dao.CertDataDao;
import com.ralvalor.pki.ca.certmanager.dao.CrossCertDao;
import com.ralvalor.pki.ca.certmanager.dao.CustomizeExtenDao;
import com.ralvalor.pki.ca.certmanager.dao.ManagerCertDao;
import com.ralvalor.pki.ca.certmanager.dao.ManagerCertDataDao;
import com.ralvalor.pki.ca.certmanager.dao.OutDateManagerCertDao;
import com.ralvalor.pki.ca.certmanager.dao.OutdateCertDao;
import com.ralvalor.pki.ca.certmanager.dao.OuterCrossCertDao;
import com.ralvalor.pki.ca.certmanager.dao.RevokeCertDao;
import com.ralvalor.pki.ca.certmanager.dao.RevokeManagerCertDao;
import com.ralvalor.pki.ca.certmanager.dao.SubCaCertDao;
import com.ralvalor.pki.ca.certmanager.dao.TemplateDao;
import com.ralvalor.pki.ca.certmanager.dao.models.ArchiveCertDO;
import com.ralvalor.pki.ca.certmanager.dao.models.CertDO;
import com.ralvalor.pki.ca.certmanager.dao.models.CertDataDO;
import com.ralvalor.pki.ca.certmanager.dao.models.CrossCertDO;
import com.ralvalor.pki.ca.certmanager.dao.models.CustomizeExtensionDO;
import com.ralvalor.pki.ca.certmanager.dao.models.ManageCertDO;
import com.ralvalor.pki.ca.certmanager.dao.models.ManageCertDataDO;
import com.ralvalor.pki.ca.certmanager.dao.models.OutdateCertDO;
import com.ralvalor.pki.ca.certmanager.dao.models.OutdateManageCertDO;
import com.ralvalor.pki.ca.certmanager.dao.models.OuterCrossCertDO;
import com.ralvalor.pki.ca.certmanager.dao.models.RevokedCertDO;
import com.ralvalor.pki.ca.certmanager.dao.models.RevokedManageCertDO;
import com.ralvalor.pki.ca.certmanager.dao.models.SubCaCertDO;
import com.ralvalor.pki.ca.certmanager.dao.models.TemplateDO;
import com.ralvalor.pki.ca.certmanager.service.crosscert.bean.CrossCertTypeEnum;
import com.ralvalor.pki.ca.core.ca.util.gm.cert.CertUtil;
import com.ralvalor.pki.ca.core.common.ErrorEnum;
import com.ralvalor.pki.ca.core.common.Result;
import com.ralvalor.pki.ca.core.enums.CertStatusEnum;
import com.ralvalor.pki.ca.core.exception.DAOException;
import com.ralvalor.pki.ca.core.exception.ServiceException;
import com.ralvalor.pki.ca.core.util.time.DateTimeUtil;
import com.ralvalor.pki.ca.securitymanager.dao.CaCertDao;
import com.ralvalor.pki.ca.securitymanager.dao.CaDao;
import com.ralvalor.pki.ca.securitymanager.dao.model.CaCertDO;
import com.ralvalor.pki.ca.securitymanager.dao.model.CaDO;

import java.security.cert.X509Certificate;
import java.util.Date;
import java.util.List;
import java.util.Map;

import javax.annotation.Resource;

import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

/**
 * 根据sn查询证书详情处理
 */
@Component
public class CertDetailQueryHandle {

	/** 开发者日志 **/
	private Logger logger = LoggerFactory.getLogger(getClass());

	/** Cert DAO **/
	@Autowired
	private CertDao certDao;

	/** CertData DAO **/
	@Resource
	private CertDataDao certDataDao;

	/** CA DAO **/
	@Resource
	private CaDao caDao;

	/** managereCertDao DAO **/
	@Resource
	private ManagerCertDao managereCertDao;

	/** managerCertDataDao DAO **/
	@Resource
	private ManagerCertDataDao managerCertDataDao;

	/** revokeManagerCertDao DAO **/
	@Resource
	private RevokeManagerCertDao revokeManagerCertDao;

	/** caCertDao DAO **/
	@Resource
	private CaCertDao caCertDao;

	/** subCaCertDao DAO **/
	@Resource
	private SubCaCertDao subCaCertDao;

	/** crossCertDao DAO **/
	@Resource
	private CrossCertDao crossCertDao;

	/** outerCrossCertDao DAO **/
	@Resource
	private OuterCrossCertDao outerCrossCertDao;

	/** outDateManagerCertDao DAO **/
	@Resource
	OutDateManagerCertDao outDateManagerCertDao;

	/**
	 * Supplies the custom extensions in use; only getUserCertDetail passes them to the parser,
	 * while every other lookup passes null.
	 */
	@Autowired
	CustomizeExtenDao customizeExtenDao;
	/* 用户证书 */
	/** revokeCertDao DAO **/
	@Resource
	private RevokeCertDao revokeCertDao;

	/** outdateCertDao DAO **/
	@Resource
	private OutdateCertDao outdateCertDao;

	/** archiveCertDao DAO **/
	@Resource
	private ArchiveCertDao archiveCertDao;

	/** templateDao DAO **/
	@Resource
	private TemplateDao templateDao;

	/** 证书内容处理工具 **/
	@Autowired
	private CertContentInfoUtil certContentInfoUtil;

	/**
	 * Turns a numeric status into its display text inside appendCertContentInfo.
	 */
	@Autowired
	private DicDataConverUtil dicDataConverUtil;

	/**
	 * 查询管理实体证书详情
	 *
	 * @param sn
	 * @return
	 */
	public Result getManangeCertDetail(String sn) {

		// At most one of these three records ends up non-null, because each lookup below runs only
		// when the previous table had no row for the serial number.
		ManageCertDO certDO = null;
		RevokedManageCertDO revokCertDO = null;
		OutdateManageCertDO outdateManageCertDO = null;
		// Stays 0 only when no record is found, and in that case the method returns before status
		// is used.
		Integer status = 0;
		ManageCertDataDO managerCertData = null;
		try {
			// 根据sn查询原证书扩展详单
			certDO = managereCertDao.getManagerCertsBySn(sn);
			if (null != certDO) {
				Date afterTime = certDO.getAfterTime();
				// When compare returns -1 for (end of validity, now), the stored status is
				// replaced with 4; otherwise the row's own status is kept.
				if (DateTimeUtil.compare(afterTime, new Date()) == -1)
					status = 4;
				else
					status = certDO.getStatus();
				// 根据id查询证书内容
				managerCertData = getManageCertDataById(certDO.getId());
			} else {
				// 如果为空，根据sn查询撤销证书详单
				revokCertDO = revokeManagerCertDao.getRevokManagerCertsBySn(sn);
				if (null != revokCertDO) {
					Date afterTime = revokCertDO.getAfterTime();
					// A revoked row reports 3 unless its validity has also ended, in which case 4
					// is reported instead.
					if (DateTimeUtil.compare(afterTime, new Date()) == -1)
						status = 4;
					else
						status = 3;
					// 根据id查询证书内容
					managerCertData = getManageCertDataById(revokCertDO.getId());
				} else {
					// 根据sn查询过期证书详单
					outdateManageCertDO = outDateManagerCertDao.getOutDateManagerCertsBySn(sn);
					if (null != outdateManageCertDO) {
						// Rows from the outdated table report 4 without any date check.
						status = 4;
						// 根据id查询证书内容
						managerCertData = getManageCertDataById(outdateManageCertDO.getId());
					}
				}
			}
		} catch (DAOException e) {
			logger.error("根据sn查询管理实体证书失败，sn=[{}]", sn);
			throw new ServiceException("查询管理实体证书详情异常", e);
		}

		// 如果不存在
		if (null == certDO && null == revokCertDO && null == outdateManageCertDO) {
			// A missing record and missing certificate data are reported separately, so the caller
			// can tell CERT_NOT_EXIST from CERT_DATA_NOT_EXIST.
			logger.info("证书信息不存在,sn=[{}]", sn);
			return Result.failure(ErrorEnum.CERT_NOT_EXIST);
		}

		// 证书内容不存在
		if (null == managerCertData) {
			logger.info("证书内容不存在,sn=[{}]", sn);
			return Result.failure(ErrorEnum.CERT_DATA_NOT_EXIST);
		}

		// 根据证书详情获取证书内容字段信息,并添加状态等信息
		String certDataDetail = managerCertData.getData();
		Map<String, Object> certContentInfo = null;
		try {
			// Management certificates are parsed with a null extension list. Any parse failure is
			// returned as CERT_DETAIL_FORMAT_ERROR rather than thrown.
			certContentInfo = getCertContenInfo(certDataDetail, null);
		} catch (Exception e) {
			logger.info("证书详情格式读取异常", e);
			return Result.failure(ErrorEnum.CERT_DETAIL_FORMAT_ERROR);
		}
		// A null templateId skips the template lookup, so only status and statusStr are added
		// here.
		appendCertContentInfo(certContentInfo, status, null);

		// The issuing CA certificate id comes from whichever record matched. The final else can
		// only mean outdateManageCertDO, since the not-found case has already returned.
		Long caCertId = null;
		if (null != certDO)
			caCertId = certDO.getCaCertId();
		else if (null != revokCertDO)
			caCertId = revokCertDO.getCaCertId();
		else caCertId = outdateManageCertDO.getCaCertId();
		// Two chained lookups: the CA certificate by id, then the CA by that certificate's CA id.
		// The CA's name is added to the map as caName.
		CaCertDO caCertById = caCertDao.getCaCertById(caCertId);
		CaDO ca = caDao.getCaById(caCertById.getCaId());
		certContentInfo.put("caName", ca.getName());
		// 封装数据,返回给前台
		return Result.success(certContentInfo);
	}

	/**
	 * 根据sn查询证书详情
	 *
	 * @param sn
	 * @return
	 */
	public Result getUserCertDetail(String sn) {

		// Same fall-through as the management lookup, with a fourth, archived table searched last.
		CertDO cert = null;
		RevokedCertDO revokedCert = null;
		OutdateCertDO outdateCert = null;
		ArchiveCertDO archiveCert = null;
		Integer status = 0;
		Long templateId = null;
		CertDataDO certData = null;
		try {

			// 根据sn查询原证书扩展详单
			cert = certDao.getCertBySn(sn);
			if (null != cert) {
				// An active row whose validity has ended reports CertStatusEnum.EXPIRE instead of
				// its stored status.
				Date afterTime = cert.getNotAfterTime();
				if (DateTimeUtil.compare(afterTime, new Date()) == -1)
					status = CertStatusEnum.EXPIRE.getValue();
				else
					status = cert.getStatus();
				// The template id is kept from whichever record matched, so appendCertContentInfo
				// can add templateName.
				templateId = cert.getTemplateId();
				// 根据id查询证书内容
				certData = getCertDataById(cert.getId());
			} else {

				// 如果为空，根据sn查询撤销证书详单
				revokedCert = revokeCertDao.getRevokeCertBySn(sn);
				if (null != revokedCert) {
					// A revoked row reports REVOKE, or EXPIRE once its end time lies before now.
					Date afterTime = revokedCert.getAfterTime();
					if (DateTimeUtil.compare(afterTime, new Date()) == -1)
						status = CertStatusEnum.EXPIRE.getValue();
					else
						status = CertStatusEnum.REVOKE.getValue();
					templateId = revokedCert.getTemplateId();
					// 根据id查询证书内容
					certData = getCertDataById(revokedCert.getId());
				} else {

					// 如果为空，根据sn查询过期证书详单
					outdateCert = outdateCertDao.getOutDateCertBySn(sn);
					if (null != outdateCert) {
						// Outdated and archived rows both report the literal 4 without checking
						// dates.
						status = 4;
						templateId = outdateCert.getTemplateId();
						// 根据id查询证书内容
						certData = getCertDataById(outdateCert.getId());
					} else {

						// 如果为空，根据sn查询归档证书详单
						archiveCert = archiveCertDao.getArchiveCertBySn(sn);
						if (null != archiveCert) {
							status = 4;
							templateId = archiveCert.getTemplateId();
							// 根据id查询证书内容
							certData = getCertDataById(archiveCert.getId());
						}
					}
				}
			}
		} catch (DAOException e) {
			logger.error("根据sn查询用户证书证书失败，sn=[{}]", sn);
			throw new ServiceException("查询用户证书详情异常", e);
		}

		// 如果不存在
		if (null == cert && null == revokedCert && null == outdateCert && null == archiveCert) {
			logger.info("证书信息不存在,sn={}", sn);
			return Result.failure(ErrorEnum.CERT_NOT_EXIST);
		}

		// 证书内容不存在
		if (null == certData) {
			logger.info("证书内容不存在,sn={}", sn);
			return Result.failure(ErrorEnum.CERT_DATA_NOT_EXIST);
		}

		// 根据证书详情获取证书内容字段信息,并添加状态,模板名称等信息
		String certDataDetail = certData.getData();
		// Only user certificates hand the list of custom extensions in use to CertContentInfoUtil
		// along with the parsed certificate.
		List<CustomizeExtensionDO> allUsedCustomizeExten = customizeExtenDao.getAllUsedCustomizeExten();
		Map<String, Object> certContentInfo = null;
		TemplateDO templateById = null;
		try {
			certContentInfo = getCertContenInfo(certDataDetail, allUsedCustomizeExten);
		} catch (Exception e) {
			logger.info("证书详情格式读取异常", e);
			return Result.failure(ErrorEnum.CERT_DETAIL_FORMAT_ERROR);
		}
		try {
			templateById = templateDao.getTemplateById(templateId);
		} catch (DAOException e) {
			throw new ServiceException("模板信息查询失败", e);
		}
		// Adds status, its dictionary label and templateName. A null template id from the matched
		// row skips templateName.
		appendCertContentInfo(certContentInfo, status, templateId);

		// 封装数据,返回给前台
		return Result.success(certContentInfo);
	}

	/**
	 * 根据sn查询CA证书详情
	 *
	 * @param sn
	 * @return
	 */
	public Result getCaCertDetail(String sn) {

		// A single table is searched with no fall-through, and the stored status is used without a
		// date check.
		CaCertDO caCert = null;

		try {
			// 根据sn查询
			caCert = caCertDao.getCaCertBySn(sn);
		} catch (DAOException e) {
			logger.error("根据sn查询CA证书失败，sn=[{}]", sn);
			throw new ServiceException("根据sn查询CA证书详情失败", e);
		}

		// 证书不存在
		if (caCert == null) {
			return Result.failure(ErrorEnum.CERT_NOT_EXIST);
		}

		String caCertData = caCert.getCert();
		// Blank covers null, empty and whitespace-only text, all reported as CERT_DATA_NOT_EXIST.
		if (StringUtils.isBlank(caCertData)) {
			return Result.failure(ErrorEnum.CERT_DATA_NOT_EXIST);
		}

		// 根据证书详情获取证书内容字段信息
		Map<String, Object> certContentInfo = null;
		try {
			certContentInfo = getCertContenInfo(caCertData, null);
		} catch (Exception e) {
			logger.info("证书详情格式读取异常", e);
			return Result.failure(ErrorEnum.CERT_DETAIL_FORMAT_ERROR);
		}
		Integer status = caCert.getStatus();
		// No template id is passed for CA certificates, so only the status fields are added.
		appendCertContentInfo(certContentInfo, status, null);

		// 封装数据,返回给前台
		return Result.success(certContentInfo);
	}

	/**
	 * 根据sn查询子CA证书详情
	 *
	 * @param sn
	 * @return
	 */
	public Result getSubCaCertDetail(String sn) {

		SubCaCertDO subCaCert = null;

		try {
			// 根据sn查询
			subCaCert = subCaCertDao.getSubCaCert(sn);
		} catch (DAOException e) {
			logger.error("根据sn查询子CA证书失败，sn=[{}]", sn);
			throw new ServiceException("根据sn查询子CA证书详情失败", e);
		}

		// 证书不存在
		if (subCaCert == null) {
			return Result.failure(ErrorEnum.CERT_NOT_EXIST);
		}

		String subCaCertData = subCaCert.getData();
		if (StringUtils.isBlank(subCaCertData)) {
			return Result.failure(ErrorEnum.CERT_DATA_NOT_EXIST);
		}

		// 根据证书详情获取证书内容字段信息
		Map<String, Object> certContentInfo = null;
		try {
			certContentInfo = getCertContenInfo(subCaCertData, null);
		} catch (Exception e) {
			logger.info("证书详情格式读取异常", e);
			return Result.failure(ErrorEnum.CERT_DETAIL_FORMAT_ERROR);
		}
		Long templateId = subCaCert.getTemplateId();
		Integer status = subCaCert.getStatus();
		appendCertContentInfo(certContentInfo, status, templateId);
		// 封装数据,返回给前台
		return Result.success(certContentInfo);
	}

	/**
	 * 查询交叉证书详情
	 *
	 * @param sn
	 * @param keyAlg
	 * @return
	 */
	public Result getCrossCertDetail(String sn, Integer keyAlg) {

		CrossCertDO crossCert = null;

		try {
			// 根据sn查询
			crossCert = crossCertDao.getCrossCert(sn, keyAlg);
		} catch (DAOException e) {
			logger.error("根据sn查询交叉证书失败，sn=[{}],alg=[{}]", sn, keyAlg);
			throw new ServiceException("根据sn查询交叉证书失败", e);
		}

		// 证书不存在
		if (crossCert == null) {
			return Result.failure(ErrorEnum.CERT_NOT_EXIST);
		}

		String crossCertData = crossCert.getData();
		if (StringUtils.isBlank(crossCertData)) {
			return Result.failure(ErrorEnum.CERT_DATA_NOT_EXIST);
		}

		// 根据证书详情获取证书内容字段信息
		Map<String, Object> certContentInfo = null;
		try {
			certContentInfo = getCertContenInfo(crossCertData, null);
		} catch (Exception e) {
			logger.info("证书详情格式读取异常", e);
			return Result.failure(ErrorEnum.CERT_DETAIL_FORMAT_ERROR);
		}
		// Must run before status is read. It rewrites the record's status in memory: 3 for the
		// revoked type value, then 4 once the end time has passed, with the later check winning.
		handleCrossCertDO(crossCert);
		Long templateId = crossCert.getTemplateId();
		Integer status = crossCert.getStatus();
		appendCertContentInfo(certContentInfo, status, templateId);
		// 封装数据,返回给前台
		return Result.success(certContentInfo);
	}

	/**
	 * 根据SN查询外部交叉证书详情
	 *
	 * @param sn
	 * @return
	 */
	public Result getOutCrossCertDetail(String sn) {

		OuterCrossCertDO outCrossCert = null;

		try {
			// 根据sn查询
			outCrossCert = outerCrossCertDao.getOutCrossCert(sn);
		} catch (DAOException e) {
			logger.error("根据sn查询外部交叉证书失败，sn=[{}]", sn);
			throw new ServiceException("根据sn查询外部交叉证书失败", e);
		}

		// 证书不存在
		if (outCrossCert == null) {
			return Result.failure(ErrorEnum.CERT_NOT_EXIST);
		}

		String outCrossCertData = outCrossCert.getData();
		if (StringUtils.isBlank(outCrossCertData)) {
			return Result.failure(ErrorEnum.CERT_DATA_NOT_EXIST);
		}

		// 根据证书详情获取证书内容字段信息
		Map<String, Object> certContentInfo = null;
		try {
			certContentInfo = getCertContenInfo(outCrossCertData, null);
		} catch (Exception e) {
			logger.info("证书详情格式读取异常", e);
			return Result.failure(ErrorEnum.CERT_DETAIL_FORMAT_ERROR);
		}

		// 封装数据,返回给前台
		return Result.success(certContentInfo);
	}

	/**
	 * Mutates the given map in place. If a template id is given but no template is found,
	 * templateName is stored as null rather than failing. A null status skips both status keys,
	 * and statusStr is null when the dictionary lacks that code.
	 */
	private void appendCertContentInfo(Map<String, Object> certContentInfo, Integer status, Long templateId) {
		if (templateId != null) {
			TemplateDO templateById = null;
			try {
				templateById = templateDao.getTemplateById(templateId);
			} catch (DAOException e) {
				logger.error("模板信息查询失败", e);
				throw new ServiceException("模板信息查询失败", e);
			}
			certContentInfo.put("templateName", templateById != null ? templateById.getName() : null);
		}
		if (status != null) {
			certContentInfo.put("status", status);
			String statusStr = dicDataConverUtil.ConverStatusToStr(status);
			certContentInfo.put("statusStr", statusStr);
		}
	}

	/**
	 * 处理交叉证书状态：撤销状态转换为3，已过期则置为4
	 * 
	 * @param crossCertDO
	 */
	private void handleCrossCertDO(CrossCertDO crossCertDO) {
		// The order matters: the revoked mapping to 3 runs first, so an ended validity still
		// overrides a revoked record to 4. The end time is expected to be non-null.
		if (CrossCertTypeEnum.CROSSCERT_STATUS_REVOKED.getValue() == crossCertDO.getStatus()) {
			crossCertDO.setStatus(3);
		}
		// 判断交叉证书是否过期
		if (crossCertDO.getAfterTime().before(new Date())) {
			crossCertDO.setStatus(4);
		}
	}

	/*
	 * 解析证书字符串并获取证书内容字段信息
	 */
	private Map<String, Object> getCertContenInfo(String certDataStr, List<CustomizeExtensionDO> allUsedCustomizeExten)
			throws Exception {

		// 解析证书字符串
		X509Certificate certificate = CertUtil.getCertFromStr(certDataStr);

		// Any exception from parsing or from field extraction propagates to the caller, which maps
		// it to CERT_DETAIL_FORMAT_ERROR.
		return certContentInfoUtil.getCertContentInfo(certificate, allUsedCustomizeExten);
	}

	/*
	 * 查询证书详情
	 */
	private CertDataDO getCertDataById(Long id) {
		CertDataDO certDataById = null;
		try {
			// A null result is passed back unchanged, and callers report it as
			// CERT_DATA_NOT_EXIST. Only DAO failures become ServiceException.
			certDataById = certDataDao.queryCertDataById(id);

		} catch (DAOException e) {
			logger.info("查询用户证书内容异常,certId=[{}]", id);
			throw new ServiceException("service查询用户证书内容异常", e);
		}
		return certDataById;
	}

	/*
	 * 查询管理实体证书详情
	 */
	private ManageCertDataDO getManageCertDataById(Long id) {
		ManageCertDataDO manageCertDataById = null;
		try {
			// Same contract as getCertDataById, but for the management-certificate data table.
			manageCertDataById = managerCertDataDao.queryManagerCertDataById(id);

		} catch (DAOException e) {
			logger.info("查询管理实体证书内容异常,certId={}", id);
			throw new ServiceException("service查询管理实体证书内容异常", e);
		}
		return manageCertDataById;
	}
}
