/*
 * Stores and looks up management certificates in manage_cert. Entity queries use Nutz Cnd
 * conditions, while the pair-id update and the template join use named-parameter SQL. Signing and
 * encryption certificates are linked through pair_cert_id and pair_cert_sn, so several lookups
 * return a certificate together with its pair. Serial lookups filter on public_key_alg, and some
 * of them also filter on confirmation_status equal to ISSUE_CERT_OK_ACK or ISSUE_CERT_NO_ACK.
 * Errors are rethrown as DAOException, except in getCertUpdateBaseInfo.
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
import org.springframework.jdbc.core.namedparam.MapSqlParameterSource;
import org.springframework.stereotype.Repository;

@Repository
public class ManagerCertDao extends BaseJdbcDao {
    /**
     * Used only to log the empty result in getCertUpdateBaseInfo.
     */
    private Logger logger = LoggerFactory.getLogger(this.getClass());

    /**
     * Returns the entity given back by daoTemplate.insert; if the insert throws, a DAOException
     * propagates and nothing is returned.
     */
    public ManageCertDO save(ManageCertDO manageCertDO) {
        ManageCertDO manageCert = null;
        try {
            manageCert = daoTemplate.insert(manageCertDO);
        } catch (Exception e) {
            throw new DAOException("保存管理类证书到数据库时异常", e);
        }
        return manageCert;
    }

    /**
     * Sets pair_cert_id on the row with the given id and returns the affected row count, which is
     * 0 when no row has that id.
     */
    public int updatePairCertId(Long id, Long pairCertId) {
        int rows = 0;
        try {
            StringBuffer sqlBuffer = new StringBuffer();
            sqlBuffer.append("UPDATE manage_cert SET pair_cert_id = :pairCertId WHERE ")
                    .append("id = :id ");
            MapSqlParameterSource parameterSource = new MapSqlParameterSource();
            parameterSource.addValue("pairCertId", pairCertId);
            parameterSource.addValue("id", id);
            rows = daoTemplate.update(sqlBuffer.toString(), parameterSource);
        } catch (Exception e) {
            throw new DAOException("更新加密证书配对的证书Id到数据库时异常", e);
        }
        return rows;
    }

    /**
     * Fetches by primary key into ManageCertDataDO rather than ManageCertDO; Nutz fetch yields
     * null when no row matches.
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
     * Finds certificates whose own sn or pair_cert_sn equals the serial, so a signing serial also
     * returns its paired certificate. Cnd.exps groups the OR before the algorithm and
     * ISSUE_CERT_OK_ACK conditions are ANDed.
     */
    public List<ManageCertDO> getCertsBySignSn(String sn, Integer alg) {
        try {
            Cnd cnd = Cnd.where(Cnd.exps("sn", "=", sn).or("pair_cert_sn", "=", sn))
                    .and("public_key_alg", "=", alg).and("confirmation_status", "=", Constants.ISSUE_CERT_OK_ACK);
            return daoTemplate.query(ManageCertDO.class, cnd);
        } catch (Exception e) {
            throw new DAOException("根据证书SN和算法查询证书信息时数据库异常",e);
        }
    }

    /**
     * Same own-or-pair serial lookup as getCertsBySignSn, but with no confirmation_status filter
     * and with alg passed as a String.
     */
    public List<ManageCertDO> getCertsByNotAclSignSn(String sn, String alg) {
        try {
            Cnd cnd = Cnd.where(Cnd.exps("sn", "=", sn).or("pair_cert_sn", "=", sn))
                    .and("public_key_alg", "=", alg);
            return daoTemplate.query(ManageCertDO.class, cnd);
        } catch (Exception e) {
            throw new DAOException("根据DN和算法信息查询证书信息时数据库异常",e);
        }
    }

    /**
     * Deletes the given entities through Nutz, which matches each row by its primary key.
     */
    public void deleteBatch(List<ManageCertDO> certs) {
        try {
            daoTemplate.delete(certs);
        } catch (Exception e) {
            throw new DAOException("批量删除证书信息时数据库异常",e);
        }
    }

    /**
     * Joins the certificate with its template to read the DN, algorithms, key length, validity
     * dates and the template's max_validity. The LEFT JOIN keeps the row when template_id has no
     * matching template, leaving maxValidity null. An empty result is logged and turned into null,
     * a DAOException becomes a ServiceException, and other exceptions propagate unchanged.
     */
    public CertUpdateBaseInfoDO getCertUpdateBaseInfo(String signSn, String alg) {
        try {
            StringBuffer sqlBuffer = new StringBuffer();
            sqlBuffer.append("SELECT mc.subject certDn, mc.sign_alg signAlg, mc.public_key_alg keyAlg, mc.private_key_size keyAlgLength, mc.before_time beforeTime, mc.after_time afterTime, t.max_validity maxValidity ")
                    .append("FROM manage_cert mc LEFT JOIN template t ")
                    .append("ON mc.template_id = t.id ")
                    .append("WHERE mc.sn = :signSn AND mc.public_key_alg = :alg ");
            MapSqlParameterSource parameterSource = new MapSqlParameterSource();
            parameterSource.addValue("signSn", signSn);
            parameterSource.addValue("alg", alg);
            return (CertUpdateBaseInfoDO) this.daoTemplate.queryForObject(sqlBuffer.toString(), parameterSource, new BeanPropertyRowMapper(CertUpdateBaseInfoDO.class));
        } catch (EmptyResultDataAccessException ede) {
            logger.info("根据序列号和sn查询证书基本算法信息为空，没有找到对应的证书信息,signSn="+signSn);
            return null;
        } catch (DAOException e) {
            throw new ServiceException("根据序列号和sn查询证书基本算法信息异常", e);
        }
    }

    /**
     * Fetches one certificate with status ISSUE_CERT_OK_ACK by serial and algorithm; unlike
     * getCertsBySignSn it matches sn only, not pair_cert_sn.
     */
    public ManageCertDO getManagerCertsBySn(String sn, int alg) {
        try {
            Cnd cnd = Cnd.where("sn", "=", sn)
                    .and("public_key_alg", "=", alg).and("confirmation_status", "=", Constants.ISSUE_CERT_OK_ACK);
            return daoTemplate.fetch(ManageCertDO.class, cnd);
        } catch (Exception e) {
            throw new DAOException("根据SN和算法那信息查询管理类证书失败",e);
        }
    }

    /**
     * Counterpart of getManagerCertsBySn for certificates whose confirmation_status is
     * ISSUE_CERT_NO_ACK.
     */
    public ManageCertDO getManagerCertsBySnNotAck(String sn, int alg) {
        try {
            Cnd cnd = Cnd.where("sn", "=", sn)
                    .and("public_key_alg", "=", alg).and("confirmation_status", "=", Constants.ISSUE_CERT_NO_ACK);
            return daoTemplate.fetch(ManageCertDO.class, cnd);
        } catch (Exception e) {
            throw new DAOException("根据SN和算法那信息查询管理类证书失败",e);
        }
    }

    /**
     * Selects certificates whose afterTime is strictly before the current time, read once when the
     * condition is built, with no algorithm or status filter.
     */
    public List<ManageCertDO> getExpiredManageCerts() {
        try {
            Cnd cnd = Cnd.where("afterTime", "<", new Date());
            return daoTemplate.query(ManageCertDO.class, cnd);
        } catch (Exception e) {
            throw new DAOException("获取过期的管理证书列表时异常", e);
        }
    }

    /**
     * Returns the certificates whose id is in the list plus those whose pairCertId is in it, so
     * each certificate comes back with its pair. For example, ids [5] with certificate 6 paired to
     * 5 return rows 5 and 6.
     */
    public List<ManageCertDO> queryCertByIds(List<Long> ids) {
        try {
            return daoTemplate.query(ManageCertDO.class, Cnd.where("id", "IN", ids).or("pairCertId", "IN", ids));
        } catch (Exception e) {
            throw new DAOException("根据证书数据库Id列表查询对应证书及配对证书时数据库异常", e);
        }
    }

    /**
     * Fetches by primary key; a null oldCertId makes longValue() throw, and that exception is
     * wrapped as DAOException.
     */
    public ManageCertDO getManagerCertById(Long oldCertId) {
        try {
            return daoTemplate.fetch(ManageCertDO.class, oldCertId.longValue());
        } catch (Exception e) {
            throw new DAOException("根据证书ID查询管理类证书信息", e);
        }
    }
}
