/*
 * Reads and writes rows of the manage_cert table for management-class certificates. Most methods
 * pass Nutz Cnd conditions to the inherited daoTemplate, while the pair-id update and the
 * update-info join use named-parameter SQL. Lookups filter on confirmation_status to separate
 * acknowledged issues (Constants.ISSUE_CERT_OK_ACK) from unacknowledged ones (ISSUE_CERT_NO_ACK).
 * Several lookups match a serial in either sn or pair_cert_sn, so a certificate and the
 * certificate that records it as its pair come back together. Every method wraps any exception in
 * a DAOException with a Chinese message except getCertUpdateBaseInfo, which returns null when no
 * row matches and rethrows DAOException as ServiceException.
 */
package com.ralvalor.pki.ca.certmanager.dao;

import com.ralvalor.pki.ca.certmanager.dao.models.CertUpdateBaseInfoDO;
import com.ralvalor.pki.ca.certmanager.dao.models.ManageCertDO;
import com.ralvalor.pki.ca.certmanager.dao.models.ManageCertDataDO;
import com.ralvalor.pki.ca.core.Constants;
import com.ralvalor.pki.ca.core.exception.DAOException;
import com.ralvalor.pki.ca.core.exception.ServiceException;
import com.ralvalor.pki.dao.BaseJdbcDao;

import java.util.Date;
import java.util.List;

import org.nutz.dao.Cnd;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.dao.EmptyResultDataAccessException;
import org.springframework.jdbc.core.BeanPropertyRowMapper;
import org.springframework.jdbc.core.RowMapper;
import org.springframework.jdbc.core.namedparam.MapSqlParameterSource;
import org.springframework.stereotype.Repository;

@Repository
public class ManagerCertDao extends BaseJdbcDao {

    /**
     * Used only by getCertUpdateBaseInfo, to record a lookup that found no row.
     */
    private Logger logger = LoggerFactory.getLogger(this.getClass());

    /**
     * <p>保存证书信息</p>
     */
    public ManageCertDO save(ManageCertDO manageCertDO) {
        try {
            return daoTemplate.insert(manageCertDO);
        } catch (Exception e) {
            throw new DAOException("保存管理类证书到数据库时异常", e);
        }
    }

    /**
     * 更新原加密证书的配对证书
     */
    public int updatePairCertId(Long id, Long pairCertId) {
        try {
            StringBuffer sqlBuffer = new StringBuffer();
            // :pairCertId and :id are bound as named parameters below rather than written into the
            // SQL text. The returned count is the number of rows changed, which is 0 when no row
            // has this id.
            sqlBuffer.append("UPDATE manage_cert SET pair_cert_id = :pairCertId WHERE ")
                    .append("id = :id ");
            MapSqlParameterSource parameterSource = new MapSqlParameterSource();
            parameterSource.addValue("pairCertId", pairCertId);
            parameterSource.addValue("id",id);
            return daoTemplate.update(sqlBuffer.toString(), parameterSource);
        } catch (Exception e) {
            throw new DAOException("更新加密证书配对的证书Id到数据库时异常", e);
        }
    }

    /**
     * 根据证书id查询证书
     *
     * @param id 证书id
     */
    public ManageCertDataDO queryCertDataNoById(Long id) {
        try {
            Cnd cnd = Cnd.where("id", "=", id);
            return daoTemplate.fetch(ManageCertDataDO.class, cnd);
        } catch (Exception e) {
            throw new DAOException("根据证书ID查询证书时数据库出现异常", e);
        }
    }

    /**
     * 根据证书的序列号和算法来获取已确认的证书信息
     */
    public List<ManageCertDO> getCertsBySignSn(String sn, Integer alg) {
        try {
            // Cnd.exps brackets the OR group before the two AND terms. A row matches when sn or
            // pair_cert_sn equals the serial, and in either case the key algorithm and the
            // acknowledged status must also match.
            Cnd cnd = Cnd.where(Cnd.exps("sn", "=", sn).or("pair_cert_sn", "=", sn))
                    .and("public_key_alg", "=", alg)
                    .and("confirmation_status", "=", Constants.ISSUE_CERT_OK_ACK);
            return daoTemplate.query(ManageCertDO.class, cnd);
        } catch (Exception e) {
            throw new DAOException("根据证书SN和算法查询证书信息时数据库异常", e);
        }
    }

    /**
     * 根据证书的序列号和算法来获取证书信息
     * 包括未确认的管理类证书
     */
    public List<ManageCertDO> getCertsByNotAclSignSn(String sn, String alg) {
        try {
            // Uses the same serial-or-pair match as getCertsBySignSn but has no
            // confirmation_status term, so unacknowledged certificates are returned too; here alg
            // is a String rather than an Integer.
            Cnd cnd = Cnd.where(Cnd.exps("sn", "=", sn).or("pair_cert_sn", "=", sn))
                    .and("public_key_alg", "=", alg);
            return daoTemplate.query(ManageCertDO.class, cnd);
        } catch (Exception e) {
            throw new DAOException("根据DN和算法信息查询证书信息时数据库异常", e);
        }
    }

    /**
     * <p>
     * 批量删除证书
     * </p>
     *
     */
    public void deleteBatch(List<ManageCertDO> certs) {
        try {
            daoTemplate.delete(certs);
        } catch (Exception e) {
            throw new DAOException("批量删除证书信息时数据库异常", e);
        }

    }

    /**
     * 根据证书sn号获取证书的基本信息，未找到时返回null
     */
    public CertUpdateBaseInfoDO getCertUpdateBaseInfo(String signSn) {
        try {
            StringBuffer sqlBuffer = new StringBuffer();
            // The LEFT JOIN keeps the certificate row when template_id matches no template, and
            // maxValidity is then null. Each column is aliased to a CertUpdateBaseInfoDO property
            // name so that BeanPropertyRowMapper can fill it.
            sqlBuffer.append("SELECT mc.subject certDn, mc.sign_alg signAlg, mc.public_key_alg keyAlg, mc.private_key_size keyAlgLength, mc.before_time beforeTime, mc.after_time afterTime, t.max_validity maxValidity ")
                    .append("FROM manage_cert mc LEFT JOIN template t ")
                    .append("ON mc.template_id = t.id ")
                    .append("WHERE mc.sn = :signSn ");
            MapSqlParameterSource parameterSource = new MapSqlParameterSource();
            parameterSource.addValue("signSn", signSn);

            CertUpdateBaseInfoDO updateBaseInfoDO = (CertUpdateBaseInfoDO) daoTemplate.queryForObject(sqlBuffer.toString(), parameterSource, (RowMapper) new BeanPropertyRowMapper(CertUpdateBaseInfoDO.class));
            return updateBaseInfoDO;
        } catch (EmptyResultDataAccessException ede){
            logger.info("根据序列号和sn查询证书基本算法信息为空，没有找到对应的证书信息,signSn="+signSn);
            return null;
        } catch (DAOException e) {
            throw new ServiceException("根据序列号和sn查询证书基本算法信息异常", e);
        }
    }


    public ManageCertDO getManagerCertsBySn(String sn) {
        try {
            // Only a row whose issue has been acknowledged matches; getManagerCertsBySnNotAck
            // below is the same lookup restricted to the unacknowledged status.
            Cnd cnd = Cnd.where("sn", "=", sn).and("confirmation_status", "=", Constants.ISSUE_CERT_OK_ACK);
            return daoTemplate.fetch(ManageCertDO.class, cnd);
        } catch (Exception e) {
            throw new DAOException("根据SN和算法那信息查询管理类证书失败", e);
        }
    }

    public ManageCertDO getManagerCertsBySnNotAck(String sn) {
        try {
            Cnd cnd = Cnd.where("sn", "=", sn).and("confirmation_status", "=", Constants.ISSUE_CERT_NO_ACK);
            return daoTemplate.fetch(ManageCertDO.class, cnd);
        } catch (Exception e) {
            throw new DAOException("根据SN和算法那信息查询管理类证书失败", e);
        }
    }

    /**
     * 获取所有过期的管理证书
     */
    public List<ManageCertDO> getExpiredManageCerts() {
        try {
            // Compares afterTime with the clock at the moment of the call using a strict
            // less-than, so a certificate whose afterTime equals that instant is not included.
            Cnd cnd = Cnd.where("afterTime", "<", new Date());
            return daoTemplate.query(ManageCertDO.class, cnd);
        } catch (Exception e) {
            throw new DAOException("获取过期的管理证书列表时异常", e);
        }
    }

    public List<ManageCertDO> queryCertByIds(List<Long> ids) {
        try {
            // Returns the listed certificates plus any certificate whose pairCertId points at one
            // of them, so a batch lookup also gathers their paired partners.
            return daoTemplate.query(ManageCertDO.class, Cnd.where("id", "IN", ids).or("pairCertId", "IN", ids));
        } catch (Exception e) {
            throw new DAOException("根据证书数据库Id列表查询对应证书及配对证书时数据库异常", e);
        }
    }

    public ManageCertDO getManagerCertById(Long oldCertId) {
        try {
            // Unboxing a null oldCertId throws inside the try, so it surfaces as a DAOException
            // just like a database error.
            return daoTemplate.fetch(ManageCertDO.class, oldCertId.longValue());
        } catch (Exception e) {
            throw new DAOException("根据证书ID查询管理类证书信息", e);
        }
    }
}
