/*
 * Answers RA open-API lookups by serial number. Each certificate query joins a certificate table
 * (cert, revoked_cert or outdate_cert) to ra_cert on the caller's raId, so a certificate held by
 * another RA looks absent. Rows are turned into model objects by the openapi row mappers. A
 * missing row, caught as EmptyResultDataAccessException, is handled in three ways: the
 * confirmation status comes back null, the check methods return null, and the detail and RA
 * lookups throw DAOException.
 */
package com.ralvalor.pki.ca.certmanager.dao.openapi;

import com.ralvalor.pki.ca.certmanager.dao.models.CertDO;
import com.ralvalor.pki.ca.certmanager.dao.models.OutdateCertDO;
import com.ralvalor.pki.ca.certmanager.dao.models.RevokedCertDO;
import com.ralvalor.pki.ca.certmanager.dao.models.TemplateDO;
import com.ralvalor.pki.ca.certmanager.dao.models.openapi.CertRowMapper;
import com.ralvalor.pki.ca.certmanager.dao.models.openapi.OutdateCertRowMapper;
import com.ralvalor.pki.ca.certmanager.dao.models.openapi.RARowMapper;
import com.ralvalor.pki.ca.certmanager.dao.models.openapi.RevokedCertRowMapper;
import com.ralvalor.pki.ca.certmanager.dao.models.openapi.TemplateRowMapper;
import com.ralvalor.pki.ca.certmanager.dao.models.ra.TRA;
import com.ralvalor.pki.ca.core.exception.DAOException;
import com.ralvalor.pki.dao.BaseJdbcDao;

import java.util.List;

import org.springframework.dao.EmptyResultDataAccessException;
import org.springframework.jdbc.core.namedparam.MapSqlParameterSource;
import org.springframework.jdbc.core.namedparam.SqlParameterSource;
import org.springframework.stereotype.Repository;

/**
* @Description RA openApi相关DAO
*/
@Repository
public class RAOpenApiDao extends BaseJdbcDao {
	/**
	 * 根据SN查询证书确认状态
	 * @param raId
	 * @param sn
	 * @return
	 */
	public Integer getCertConfirmStatusBySN(Long raId, String sn) {
		String sql = "select cert.confirmation_status from cert inner join ra_cert " +
				"on cert.id=ra_cert.cert_id and ra_cert.ra_id=:raId and cert.sn = :sn";

		SqlParameterSource sqlParam =  new MapSqlParameterSource()
				.addValue("sn", sn)
				.addValue("raId", raId);
		// Stays null when no row is found, so callers must read null as "unknown sn for this RA",
		// not as a status value.
		Integer certStatus = null;
		try {
			certStatus = daoTemplate.queryForInt(sql, sqlParam);
		} catch (EmptyResultDataAccessException e) {
			logger.info("RAOpenApiDao查询证书确认状态状无返回值,sn={}", sn);
            logger.debug(sql);
		} catch (Exception e) {
			// Any other failure is wrapped in DAOException, so only the empty case reaches the
			// caller as null.
			throw new DAOException("查询证书确认状态，", e);
		}
		return certStatus;
	}

	/**
	 * 根据SN查询证书详情
	 * @param raId
	 * @param sn
	 * @return
	 */
	public CertDO getCertDetailBySn(Long raId, String sn){
		// cert.* supplies every column CertRowMapper reads, along with others it ignores, such as
		// confirmation_status.
		String sql = "select cert.* from cert join ra_cert "
				+ "on cert.id=ra_cert.cert_id and ra_cert.ra_id=:raId and cert.sn = :sn ";
		SqlParameterSource sqlParam = new MapSqlParameterSource()
				.addValue("sn", sn)
				.addValue("raId", raId);
		CertDO cert = null;
		try {
			cert = daoTemplate.queryForObject(sql, sqlParam, new CertRowMapper());
		} catch (EmptyResultDataAccessException e) {
			logger.info("RAOpenApiDao查询证书sn不存在，sn={}", sn);
            logger.debug(sql);
			// Unlike checkNormalCert, an unknown sn is an error here: the empty result is logged
			// and rethrown as DAOException rather than returned as null.
			throw new DAOException("查询证书详情，", e);
		}
		return cert;
	}
	/**
	 * 根据SN查询not_after_time早于当前时间的证书，不存在时返回null
	 * @param raId
	 * @param sn
	 * @return
	 */
	public CertDO checkNormalCert(Long raId, String sn) {
		// Keeps only certificates whose not_after_time has already passed. With now() at noon
		// today, a row ending yesterday is returned and a row ending tomorrow gives null.
		String sql = "select cert.* from cert join ra_cert "
				+ "on cert.id=ra_cert.cert_id and ra_cert.ra_id=:raId and cert.sn = :sn"
				+ "  and not_after_time < now()";
		SqlParameterSource sqlParam = new MapSqlParameterSource()
				.addValue("sn", sn)
				.addValue("raId", raId);
		CertDO cert = null;
		try {
			cert = daoTemplate.queryForObject(sql, sqlParam, new CertRowMapper());
		} catch (EmptyResultDataAccessException e) {
			// Only the empty case is caught; other data access errors propagate unwrapped, unlike
			// in getCertConfirmStatusBySN.
			return null;
		}
		return cert;
	}
	public RevokedCertDO getRevokedCertDetailBySn(Long raId, String sn) {
		// revoked_cert.id is matched against ra_cert.cert_id, so a revoked row is found only when
		// it carries the id recorded in ra_cert.
		String sql = "select revoked_cert.* from revoked_cert join ra_cert "
				+ "on revoked_cert.id=ra_cert.cert_id and ra_cert.ra_id=:raId and revoked_cert.sn = :sn ";
		SqlParameterSource sqlParam = new MapSqlParameterSource()
				.addValue("sn", sn)
				.addValue("raId", raId);
		RevokedCertDO revokCert = null;
		try {
			revokCert = daoTemplate.queryForObject(sql, sqlParam, new RevokedCertRowMapper());
		} catch (EmptyResultDataAccessException e) {
			logger.error("RAOpenApiDao查询撤销证书sn不存在，sn={}", sn);
			logger.debug(sql);
			throw new DAOException("查询撤销证书详情，", e);
		}
		return revokCert;
	}
	/**
	 * 根据SN查询after_time早于当前时间的撤销证书，不存在时返回null
	 * @param raId
	 * @param sn
	 * @return
	 */
	public RevokedCertDO checkRevokeCert(Long raId, String sn) {
		// Applies the same expiry test as checkNormalCert, but to the revoked row's after_time.
		String sql = "select revoked_cert.* from revoked_cert join ra_cert "
				+ "on revoked_cert.id=ra_cert.cert_id and ra_cert.ra_id=:raId and revoked_cert.sn = :sn "
				+ " and after_time < now() ";
		SqlParameterSource sqlParam = new MapSqlParameterSource()
				.addValue("sn", sn)
				.addValue("raId", raId);
		RevokedCertDO revokCert = null;
		try {
			revokCert = daoTemplate.queryForObject(sql, sqlParam, new RevokedCertRowMapper());
		} catch (EmptyResultDataAccessException e) {
			return null;
		}
		return revokCert;
	}
	
	public OutdateCertDO getOutdateCertDetailBySn(Long raId, String sn) {
		// Follows the same pattern for outdate_cert. An sn missing under this RA ends in
		// DAOException, and this table has no null-returning variant.
		String sql = "select outdate_cert.* from outdate_cert join ra_cert "
				+ "on outdate_cert.id=ra_cert.cert_id and ra_cert.ra_id=:raId and outdate_cert.sn = :sn ";
		SqlParameterSource sqlParam = new MapSqlParameterSource()
				.addValue("sn", sn)
				.addValue("raId", raId);
		OutdateCertDO outdateCert = null;
		try {
			outdateCert = daoTemplate.queryForObject(sql, sqlParam, new OutdateCertRowMapper());
		} catch (EmptyResultDataAccessException e) {
			logger.error("RAOpenApiDao查询过期证书sn不存在，sn={}", sn);
			logger.debug(sql);
			throw new DAOException("查询过期证书异常，", e);
		}
		return outdateCert;
	}

	/**
	 * 根据RA id和模板类型获取证书模版信息
	 * @param id
	 * @param type
	 * @return
	 */
	public List<TemplateDO> getRaTemplateCodes(Long id, Integer type) {
		// ra_template.status is aliased to bound so that TemplateRowMapper can read it. is_inner
		// is pinned to InnerTypeEnum.NO, so inner templates are left out whatever the type.
		String sql = "select ra_template.status as bound, template.*  "
				+ "from ra_template join  template on "
				+ "template.id = ra_template.template_id and "
				+ "template.is_inner =:isInner and "
				+ "template.type=:type and "
				+ "ra_template.ra_id = :raId";
		SqlParameterSource sqlParam = new MapSqlParameterSource()
				.addValue("raId", id)
				.addValue("isInner", TemplateDO.InnerTypeEnum.NO.getValue())
				.addValue("type",type);
		return daoTemplate.queryForList(sql, sqlParam, new TemplateRowMapper());
	}

	/**
	 * 根据ID查询模板信息
	 *
	 * @param id
	 * @return
	 */
	public TemplateDO getTemplateById(Long id) {
		try {
			// A null id fails at longValue() inside the try, so it also reaches the caller as
			// DAOException.
			return daoTemplate.fetch(TemplateDO.class, id.longValue());
		} catch (Exception e) {
			throw new DAOException("根据ID查询模板信息异常，", e);
		}
	}

	/**
	 * 根据管理员证书SN查询对应的RA信息
	 * @param sn
	 * @return
	 */

	public TRA getRAInfoBySN(String sn) {
		// Resolves sn to a manage_cert id, then to the ra_id in ra_server_cert, then reads the ra
		// row. For an unknown sn the inner selects yield NULL, and id = NULL matches nothing, so
		// the empty result is rethrown as DAOException below.
		String sql = "select * from ra where id = "
				+ "(select ra_id from ra_server_cert where manage_cert_id = "
				+ "(select id from manage_cert where sn = :sn))";
		SqlParameterSource sqlParam = new MapSqlParameterSource().addValue("sn", sn);
		TRA ra = null;
		try {
			ra = daoTemplate.queryForObject(sql, sqlParam, new RARowMapper());
		} catch (EmptyResultDataAccessException e) {
			logger.info("查询RA信息不存在sn={},", sn);
			logger.debug(sql);
			throw new DAOException("根据SN查询对应的RA信息异常，", e);
		}
		return ra;
	}
}
