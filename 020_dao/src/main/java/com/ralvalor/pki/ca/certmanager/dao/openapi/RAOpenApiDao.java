/*
 * Runs named-parameter SQL lookups of certificates, templates and RA records through the inherited
 * daoTemplate and logger. Each certificate lookup joins the cert, revoked_cert or outdate_cert
 * table to ra_cert on the certificate id, so a row is found only when the serial number is linked
 * to the given RA. Methods differ on an empty result: getCertConfirmStatusBySN and the check
 * methods return null, while the detail and RA lookups throw DAOException.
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
 * @Description: 为RA代码对外提供一些dao查询接口
 */
@Repository
public class RAOpenApiDao extends BaseJdbcDao {

    /**
     * 根据证书序列号查询证书的确认状态
     *
     * @param raId 系统id
     * @param sn   证书序列号
     * @return 证书的确认状态
     */
    public Integer getCertConfirmStatusBySN(Long raId, String sn) {
        // The RA and serial-number filters sit in the ON clause of an inner join, which here acts
        // like a WHERE clause: a cert with this sn that is linked only to another RA yields no
        // row.
        String sql = "select cert.confirmation_status from cert inner join ra_cert on cert.id=ra_cert.cert_id and ra_cert.ra_id=:raId and cert.sn = :sn";
        SqlParameterSource sqlParam = new MapSqlParameterSource()
                .addValue("sn", sn)
                .addValue("raId", raId);
        Integer certStatus = null;
        try {
            // An empty result is caught below and leaves certStatus null, so callers must tell
            // null apart from a real status value.
            certStatus = daoTemplate.queryForInt(sql, sqlParam);
        } catch (EmptyResultDataAccessException e) {
            logger.info("RAOpenApiDao查询证书确认状态状无返回值,sn={}", sn);
            logger.debug(sql);
        } catch (Exception e) {
            // Any other failure is wrapped in DAOException; the empty case above never reaches
            // this branch.
            throw new DAOException("查询证书确认状态，", e);
        }
        return certStatus;
    }

    /**
     * 通过证书sn查询证书详情
     *
     * @param raId 系统ID
     * @param sn   证书序列号
     * @return 证书对象
     */
    public CertDO getCertDetailBySn(Long raId, String sn, int keyAlg) {
        String sql = "select cert.* from cert join ra_cert on cert.id=ra_cert.cert_id and ra_cert.ra_id=:raId and cert.sn = :sn and cert.public_key_alg= :keyAlg";
        SqlParameterSource sqlParam = new MapSqlParameterSource()
                .addValue("sn", sn)
                .addValue("raId", raId)
                .addValue("keyAlg", keyAlg);
        CertDO cert = null;
        try {
            // Only the empty-result exception is caught; it is logged with the sn and rethrown as
            // DAOException, so a missing row surfaces as an exception rather than null.
            cert = daoTemplate.queryForObject(sql, sqlParam, new CertRowMapper());
        } catch (EmptyResultDataAccessException e) {
            logger.info("RAOpenApiDao查询证书sn不存在，sn={}", sn);
            logger.debug(sql);
            throw new DAOException("查询证书详情，", e);
        }
        return cert;
    }


    /**
     * 查询生效中正常证书
     *
     * @param raId
     * @param sn
     * @param keyAlg
     * @return
     */
    public CertDO checkNormalCert(Long raId, String sn, int keyAlg) {
        // Uses the same RA, serial-number and key-algorithm filters as getCertDetailBySn, plus a
        // condition on not_after_time compared with the database clock through now().
        String sql = "select cert.* from cert join ra_cert on cert.id=ra_cert.cert_id and ra_cert.ra_id=:raId and " +
                "cert.sn = :sn and cert.public_key_alg= :keyAlg and not_after_time < now()";
        SqlParameterSource sqlParam = new MapSqlParameterSource()
                .addValue("sn", sn)
                .addValue("raId", raId)
                .addValue("keyAlg", keyAlg);
        CertDO cert = null;
        try {
            cert = daoTemplate.queryForObject(sql, sqlParam, new CertRowMapper());
        } catch (EmptyResultDataAccessException e) {
            // No match returns null without logging, so the result can serve as an existence test.
            return null;
        }
        return cert;
    }


    /**
     * 根据证书sn查询注销证书详情
     *
     * @param raId
     * @param sn
     * @param keyAlg
     * @return
     */
    public RevokedCertDO getRevokedCertDetailBySn(Long raId, String sn, int keyAlg) {
        // A revoked record is found only if its id appears as a cert_id in ra_cert for this raId.
        String sql = "select revoked_cert.* from revoked_cert join ra_cert on revoked_cert.id=ra_cert.cert_id " +
                "and ra_cert.ra_id=:raId and revoked_cert.sn = :sn and revoked_cert.public_key_alg= :keyAlg";
        SqlParameterSource sqlParam = new MapSqlParameterSource()
                .addValue("sn", sn)
                .addValue("raId", raId)
                .addValue("keyAlg", keyAlg);
        RevokedCertDO revokCert = null;
        try {
            revokCert = daoTemplate.queryForObject(sql, sqlParam, new RevokedCertRowMapper());
        } catch (EmptyResultDataAccessException e) {
            logger.error("RAOpenApiDao查询撤销证书sn不存在，sn={}", sn);
            logger.debug(sql);
            // Logged at error level, unlike the info level used for a missing active certificate.
            throw new DAOException("查询撤销证书详情，", e);
        }
        return revokCert;
    }


    /**
     * 只查询生效中的 注销证书
     *
     * @param raId
     * @param sn
     * @param keyAlg
     * @return
     */
    public RevokedCertDO checkRevokeCert(Long raId, String sn, int keyAlg) {
        // Adds a condition on after_time compared with now() to the filters of
        // getRevokedCertDetailBySn.
        String sql = "select revoked_cert.* from revoked_cert join ra_cert on revoked_cert.id=ra_cert.cert_id " +
                "and ra_cert.ra_id=:raId and revoked_cert.sn = :sn and revoked_cert.public_key_alg= :keyAlg and after_time < now() ";
        SqlParameterSource sqlParam = new MapSqlParameterSource()
                .addValue("sn", sn)
                .addValue("raId", raId)
                .addValue("keyAlg", keyAlg);
        RevokedCertDO revokCert = null;
        try {
            revokCert = daoTemplate.queryForObject(sql, sqlParam, new RevokedCertRowMapper());
        } catch (EmptyResultDataAccessException e) {
            return null;
        }
        return revokCert;
    }

    /**
     * 根据证书sn查询过期证书详情
     *
     * @param raId
     * @param sn
     * @param keyAlg
     * @return
     */
    public OutdateCertDO getOutdateCertDetailBySn(Long raId, String sn, int keyAlg) {
        // outdate_cert rows are tied to the RA the same way: their id must appear as cert_id in
        // ra_cert for raId.
        String sql = "select outdate_cert.* from outdate_cert join ra_cert on outdate_cert.id=ra_cert.cert_id and ra_cert.ra_id=:raId and outdate_cert.sn = :sn and outdate_cert.public_key_alg= :keyAlg";
        SqlParameterSource sqlParam = new MapSqlParameterSource()
                .addValue("sn", sn)
                .addValue("raId", raId)
                .addValue("keyAlg", keyAlg);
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
     * 查询当前ra所关联的各种模板code
     *
     * @param id
     * @return
     */
    public List<TemplateDO> getRaTemplateCodes(Long id, Integer type) {
        // ra_template.status is aliased to bound so TemplateRowMapper reads the link status
        // separately from template.status, which template.* still supplies.
        String sql = "select ra_template.status as bound, template.*  from ra_template join  template on " +
                "template.id = ra_template.template_id and template.is_inner =:isInner and template.type=:type and ra_template.ra_id = :raId";
        SqlParameterSource sqlParam = new MapSqlParameterSource()
                .addValue("raId", id)
                .addValue("isInner", TemplateDO.InnerTypeEnum.NO.value)
                .addValue("type", type);
        // Nothing is caught here, so database errors reach the caller unwrapped.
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
            // A null id makes id.longValue() throw NullPointerException inside the try, so it also
            // comes back wrapped in DAOException.
            return daoTemplate.fetch(TemplateDO.class, id.longValue());
        } catch (Exception e) {
            throw new DAOException("根据ID查询模板信息异常，", e);
        }
    }

    /**
     * 根据SN查询对应的RA信息
     * @param sn
     * @return
     */
    public TRA getRAInfoBySN(String sn) {
        // Chains scalar subqueries: sn selects manage_cert.id, that id selects
        // ra_server_cert.ra_id, which selects the ra row. If no manage_cert has the sn, the inner
        // subquery yields NULL, id = NULL matches nothing, and the empty result raises
        // DAOException below; a subquery returning more than one row makes the database reject the
        // query.
        String sql = "select * from ra where id = " +
                "(select ra_id from ra_server_cert where manage_cert_id = " +
                "(select id from manage_cert where sn = :sn))";
        SqlParameterSource sqlParam = new MapSqlParameterSource()
                .addValue("sn", sn);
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
