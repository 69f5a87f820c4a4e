/*
 * Keeps delta_revoked_cert, one row per revoked serial number with its reason, creation time, key
 * algorithm and CRL grouping columns, and reads those rows back as CRL entries. Rows are written
 * singly or in batches and removed by serial number, by a sign and encryption serial pair, or by
 * every serial listed in a set of X509CRL objects. Every read aliases sn, revoke_reason and
 * gmt_create to userCertificateSerial, reason and revocationDate, so BeanPropertyRowMapper can
 * fill CRLEntry or CrlBeanDo. Reads filter by key algorithm, serial range, a creation-time cutoff,
 * or CRL template, segment and CA certificate. Any exception is rethrown as DAOException.
 */
package com.ralvalor.pki.ca.certmanager.dao;

import com.ralvalor.pki.ca.certmanager.dao.models.CrlBeanDo;
import com.ralvalor.pki.ca.certmanager.dao.models.DeltaRevokedCertDO;
import com.ralvalor.pki.ca.core.ca.util.gm.cert.CrlUtil;
import com.ralvalor.pki.ca.core.exception.DAOException;
import com.ralvalor.pki.dao.BaseJdbcDao;
import com.ralvalor.pki.gmssl.x509.utils.bean.CRLEntry;

import java.security.cert.X509CRL;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang3.StringUtils;
import org.springframework.jdbc.core.BeanPropertyRowMapper;
import org.springframework.jdbc.core.namedparam.MapSqlParameterSource;
import org.springframework.stereotype.Repository;

/**
 * Spring repository bean built on BaseJdbcDao; all database access goes through the inherited
 * daoTemplate.
 */
@Repository
public class DeltaRevokeCertDao extends BaseJdbcDao {
    /**
     * 保存增量吊销的证书
     */
    public void saveBatch(List<DeltaRevokedCertDO> certs) {
        try {
            daoTemplate.insert(certs);
        } catch (Exception e) {
            throw new DAOException("批量保存撤销证书信息时数据库异常", e);
        }
    }

    /**
     * 根据序列号删除证书
     */
    public void delete(String sn) {
        try {
            // Deletes every row with this serial number; when none match, nothing is deleted and
            // no error is raised.
            String sql="DELETE FROM delta_revoked_cert WHERE sn=:sn";
            MapSqlParameterSource params = new MapSqlParameterSource();
            params.addValue("sn", sn);
            daoTemplate.executeSql(sql, params);
        } catch (Exception e) {
            throw new DAOException("删除增量证书信息时数据库异常", e);
        }
    }

    /**
     * 根据签名证书和加密证书的序列号，删除证书吊销记录
     */
    public void delete(String signSn, String encSn) {
        try {
            StringBuffer stringBuffer = new StringBuffer();
            MapSqlParameterSource params = new MapSqlParameterSource();

            // The signing serial is always matched, and the encryption serial is ORed in only when
            // it is not blank; for example ("A1", "") deletes rows for A1 alone, while ("A1",
            // "B2") deletes both.
            stringBuffer.append("DELETE FROM delta_revoked_cert WHERE sn=:signSn ");

            if(StringUtils.isNotBlank(encSn)){
                stringBuffer.append("OR sn=:encSn ");
                params.addValue("encSn", encSn);
            }

            params.addValue("signSn", signSn);
            daoTemplate.executeSql(stringBuffer.toString(), params);
        } catch (Exception e) {
            throw new DAOException("删除增量证书信息时数据库异常", e);
        }
    }

    /**
     * 查询相同密钥算法下的增量CRL
     */
    public List<CRLEntry> queryDeltaCRLInfo(String alg) {
        try {
            StringBuffer sqlBuffer = new StringBuffer();
            // The aliases match the CRLEntry property names, so the row mapper can fill serial,
            // reason and revocation date.
            sqlBuffer.append("SELECT sn userCertificateSerial, revoke_reason reason, gmt_create revocationDate FROM delta_revoked_cert ");
            sqlBuffer.append("WHERE key_alg = :alg ");
            MapSqlParameterSource parameterSource = new MapSqlParameterSource();
            parameterSource.addValue("alg", alg);
            return daoTemplate.queryForList(sqlBuffer.toString(), parameterSource,
                    BeanPropertyRowMapper.newInstance(CRLEntry.class));
        } catch (Exception e) {
            throw new DAOException("查询最新的CRL时数据库异常", e);
        }
    }


    /**
     * 查询某一密钥算法下某一段范围内的增量CRL
     */
    public List<CRLEntry> queryDeltaCRLInfo(String beginSn, String endSn, String alg) {
        try {
            StringBuffer sqlBuffer = new StringBuffer();
            sqlBuffer.append("SELECT sn userCertificateSerial, revoke_reason reason, gmt_create revocationDate FROM delta_revoked_cert ");
            // Both serial bounds are inclusive, and the range is combined with the key algorithm
            // filter.
            sqlBuffer.append("WHERE sn >= :beginSn AND sn <= :endSn AND key_alg = :alg ");
            MapSqlParameterSource parameterSource = new MapSqlParameterSource();
            parameterSource.addValue("beginSn",  beginSn);
            parameterSource.addValue("endSn", endSn);
            parameterSource.addValue("alg", alg);
            return daoTemplate.queryForList(sqlBuffer.toString(), parameterSource,
                    BeanPropertyRowMapper.newInstance(CRLEntry.class));
        } catch (Exception e) {
            throw new DAOException("查询有分片的增量CRL信息时数据库异常", e);
        }
    }

    /**
     * 保存吊销的证书信息
     */
    public void save(DeltaRevokedCertDO signSnDo) {
        try {
            daoTemplate.insert(signSnDo);
        } catch (Exception e) {
            throw new DAOException("保存增量CRL信息数据库异常", e);
        }
    }

    /**
     * 从增量吊销记录中删除给定CRL所含的证书
     */
    public void deleteBatch(Map<Integer, X509CRL> x509CRLS) {
        try {
            // A single delete statement is reused, with one parameter set for each serial number.
            String sql = "DELETE FROM delta_revoked_cert WHERE sn = :sn";
            List<MapSqlParameterSource> parameterSources = new ArrayList<>();
            for (Integer integer : x509CRLS.keySet()) {
                X509CRL x509CRL = x509CRLS.get(integer);
                // The map keys are used only to look up each CRL; a CRL for which CrlUtil returns
                // a null list is skipped.
                List list = CrlUtil.getRevokeCertSnList(x509CRL);
                if(null == list){
                    continue;
                }
                for(Object o : list){
                    MapSqlParameterSource parameter = new MapSqlParameterSource();
                    // Each list element is turned into a string with toString before it is bound
                    // as sn.
                    parameter.addValue("sn", o.toString());
                    parameterSources.add(parameter);
                }
            }
            // If the CRLs list no serials, the method returns without calling the database at all.
            if (parameterSources.size() == 0) {
                return;
            }
            daoTemplate.batch(sql, parameterSources.toArray(new MapSqlParameterSource[parameterSources.size()]));
        } catch (Exception e) {
            throw new DAOException("批量从增量CRL信息中删除内容时数据库异常", e);
        }
    }

    /**
     * Like the ranged query, but it takes the algorithm as an Integer, adds a gmt_create cutoff so
     * revocations recorded after thisUpdateDate are left out, and maps the rows to CrlBeanDo.
     */
    public List<CrlBeanDo> getSnsForCrl(String tmpLastMaxSn, String tmpUpdateMaxSn, Integer alg, Date thisUpdateDate) {
        try {
            StringBuffer sqlBuffer = new StringBuffer();
            sqlBuffer.append("SELECT sn userCertificateSerial, revoke_reason reason, gmt_create revocationDate FROM delta_revoked_cert ");
            sqlBuffer.append("WHERE sn >= :tmpLastMaxSn AND sn <= :tmpUpdateMaxSn AND key_alg = :alg ");
            sqlBuffer.append("AND gmt_create <= :time");
            MapSqlParameterSource parameterSource = new MapSqlParameterSource();
            parameterSource.addValue("tmpLastMaxSn", tmpLastMaxSn);
            parameterSource.addValue("tmpUpdateMaxSn", tmpUpdateMaxSn);
            parameterSource.addValue("alg", alg);
            parameterSource.addValue("time", thisUpdateDate);
            return daoTemplate.queryForList(sqlBuffer.toString(), parameterSource,
                    BeanPropertyRowMapper.newInstance(CrlBeanDo.class));
        } catch (Exception e) {
            throw new DAOException("从增量CR中获取分片证书信息时数据库异常", e);
        }
    }

    public List<CrlBeanDo> getSnsForDrl(Integer alg, Date thisUpdateDate, int begin, int end) {
        try {
            StringBuffer sqlBuffer = new StringBuffer();
            sqlBuffer.append("SELECT sn userCertificateSerial, revoke_reason reason, gmt_create revocationDate FROM delta_revoked_cert ");
            sqlBuffer.append("WHERE key_alg = :alg ");
            sqlBuffer.append("AND gmt_create <= :time ");
            // Ordering by id makes consecutive pages follow one another without overlap.
            sqlBuffer.append("order by id limit ");

            // In MySQL, LIMIT begin,end reads end as a row count, not an end index; begin 0 with
            // end 500 returns the first 500 rows, and begin 500 with end 500 returns the next 500.
            sqlBuffer.append(begin + "," + end + " ");
            MapSqlParameterSource parameterSource = new MapSqlParameterSource();
            parameterSource.addValue("alg", alg);
            parameterSource.addValue("time", thisUpdateDate);
            return daoTemplate.queryForList(sqlBuffer.toString(), parameterSource,
                    BeanPropertyRowMapper.newInstance(CrlBeanDo.class));
        } catch (Exception e) {
            throw new DAOException("获取签发DRL所需的证书信息时数据库异常", e);
        }
    }


    /**
     * Selects the rows of one CRL template segment for one CA certificate, recorded no later than
     * thisUpdateTime; unlike the other reads, it applies no key_alg filter.
     */
    public List<CrlBeanDo> queryDrlCertList(Date thisUpdateTime,Long crlTempId, int segmentNo, Long caCertId) {
        try {
            StringBuffer sqlBuffer = new StringBuffer();
            sqlBuffer.append("SELECT r.sn userCertificateSerial, r.revoke_reason reason, r.gmt_create revocationDate  ")
                    .append("FROM delta_revoked_cert r  WHERE r.`crl_temp_id` = :crlTempId AND r.segment_no = :segmentNo ")
                    .append("AND r.gmt_create <= :time  ")
                    .append("AND r.`ca_cert_id` = :caCertId");

            MapSqlParameterSource parameterSource = new MapSqlParameterSource();
            parameterSource.addValue("time", thisUpdateTime);
            parameterSource.addValue("segmentNo", segmentNo);
            parameterSource.addValue("crlTempId", crlTempId);
            parameterSource.addValue("caCertId", caCertId);
            return daoTemplate.queryForList(sqlBuffer.toString(), parameterSource,
                    BeanPropertyRowMapper.newInstance(CrlBeanDo.class));
        } catch (Exception e) {
            throw new DAOException("获取签发DRL所需的证书信息时数据库异常", e);
        }
    }
}
