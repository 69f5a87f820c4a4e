/*
 * Reads and writes the delta_revoked_cert table, which holds the serial numbers, revocation
 * reasons and creation times of revoked certificates for delta revocation lists. Rows are added
 * one at a time or in batches. They are removed by serial number, or by the serials listed in
 * issued X509CRL objects. They are read back filtered by key algorithm, serial range, creation
 * time, CRL template id and segment. Every query aliases sn, revoke_reason and gmt_create to
 * userCertificateSerial, reason and revocationDate so that BeanPropertyRowMapper can fill CRLEntry
 * or CrlBeanDo beans by property name. Each method wraps any exception in a DAOException with a
 * message for that operation.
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

@Repository
public class DeltaRevokeCertDao extends BaseJdbcDao {


    /**
     * Inserts the whole list through one daoTemplate call; any failure comes back as a single
     * DAOException for the batch.
     */
    public void saveBatch(List<DeltaRevokedCertDO> certs) {
        try {
            daoTemplate.insert(certs);
        } catch (Exception e) {
            throw new DAOException("批量保存撤销证书信息时数据库异常", e);
        }
    }

    /**
     * Removes every row whose sn equals the given serial, whatever its key_alg, so the same serial
     * stored under two algorithms is removed from both.
     */
    public void delete(String sn) {
        try {
            String sql = "DELETE FROM delta_revoked_cert WHERE sn=:sn";
            MapSqlParameterSource params = new MapSqlParameterSource();
            params.addValue("sn", sn);
            daoTemplate.executeSql(sql, params);
        } catch (Exception e) {
            throw new DAOException("删除增量证书信息时数据库异常", e);
        }
    }

    /**
     * Removes the signing serial and, when encSn is not blank, the paired encryption serial in one
     * statement. For example, signSn A with encSn B gives WHERE sn=:signSn OR sn=:encSn, while a
     * null or whitespace encSn leaves only the signSn condition, so no encSn parameter is bound.
     */
    public void delete(String signSn, String encSn) {
        try {
            StringBuffer stringBuffer = new StringBuffer();
            MapSqlParameterSource params = new MapSqlParameterSource();

            stringBuffer.append("DELETE FROM delta_revoked_cert WHERE sn=:signSn ");
            if (StringUtils.isNotBlank(encSn)) {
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
     * Returns every delta entry for one key algorithm, with no serial range or time bound, mapped
     * to CRLEntry through the column aliases.
     */
    public List<CRLEntry> queryDeltaCRLInfo(String alg) {
        try {
            StringBuffer sqlBuffer = new StringBuffer();
            sqlBuffer.append("SELECT sn userCertificateSerial, revoke_reason reason, gmt_create revocationDate FROM delta_revoked_cert ")
                    .append("WHERE key_alg = :alg ");
            MapSqlParameterSource parameterSource = new MapSqlParameterSource();
            parameterSource.addValue("alg", alg);
            return this.daoTemplate.queryForList(sqlBuffer.toString(), parameterSource, BeanPropertyRowMapper.newInstance(CRLEntry.class));
        } catch (Exception e) {
            throw new DAOException("查询最新的CRL时数据库异常", e);
        }
    }

    /**
     * Same query as the single-argument version, narrowed to serials from beginSn to endSn, with
     * both ends included.
     */
    public List<CRLEntry> queryDeltaCRLInfo(String beginSn, String endSn, String alg) {
        try {

            StringBuffer sqlBuffer = new StringBuffer();
            sqlBuffer.append("SELECT sn userCertificateSerial, revoke_reason reason, gmt_create revocationDate FROM delta_revoked_cert ")
                    .append("WHERE sn >= :beginSn AND sn <= :endSn AND key_alg = :alg ");
            MapSqlParameterSource parameterSource = new MapSqlParameterSource();
            parameterSource.addValue("beginSn", beginSn);
            parameterSource.addValue("endSn", endSn);
            parameterSource.addValue("alg", alg);
            return this.daoTemplate.queryForList(sqlBuffer.toString(), parameterSource, BeanPropertyRowMapper.newInstance(CRLEntry.class));
        } catch (Exception e) {
            throw new DAOException("查询有分片的增量CRL信息时数据库异常", e);

        }
    }

    /**
     * Inserts a single delta entry; failures are wrapped in DAOException like the batch insert.
     */
    public void save(DeltaRevokedCertDO signSnDo) {
        try {
            this.daoTemplate.insert(signSnDo);
        } catch (Exception e) {
            throw new DAOException("保存增量CRL信息数据库异常", e);
        }
    }

    /**
     * Deletes, under key algorithm alg, every serial listed in the given CRLs, using one parameter
     * set per serial in a single JDBC batch. The map keys serve only to reach each CRL. For
     * example, two CRLs listing 3 and 2 serials produce 5 parameter sets, all with the same
     * keyAlg.
     */
    public void deleteBatch(Map<Integer, X509CRL> x509CRLS, Integer alg) {
        try {
            String sql = "DELETE FROM delta_revoked_cert WHERE sn = :sn AND key_alg = :keyAlg";
            List<MapSqlParameterSource>  parameterSources = new ArrayList<MapSqlParameterSource>();
            for (Integer integer : x509CRLS.keySet()) {
                X509CRL x509CRL = x509CRLS.get(integer);
                List list = CrlUtil.getRevokeCertSnList(x509CRL);
                // A CRL for which CrlUtil returns no list contributes nothing and the loop moves
                // on to the next CRL.
                if (null == list) {
                    continue;
                }
                for (Object o : list) {
                    MapSqlParameterSource parameter = new MapSqlParameterSource();
                    // The raw list's elements are turned into strings with toString so they can be
                    // compared with the sn column.
                    parameter.addValue("sn", o.toString());
                    parameter.addValue("keyAlg", alg);
                    parameterSources.add(parameter);
                }

            }
            // When no CRL lists any serial, the method returns before batch is called, so an empty
            // batch is never sent.
            if (parameterSources.size() == 0) {
                return;
            }
            daoTemplate.batch(sql,parameterSources.toArray(new MapSqlParameterSource[parameterSources.size()]));
        } catch (Exception e) {
            throw new DAOException("批量从增量CRL信息中删除内容时数据库异常", e);
        }
    }

    /**
     * Reads entries for one algorithm whose serials lie from tmpLastMaxSn to tmpUpdateMaxSn, both
     * included, and whose gmt_create is at or before thisUpdateDate. The time bound keeps rows
     * added after thisUpdateDate out of the result, and the aliases fill CrlBeanDo.
     */
    public List<CrlBeanDo> getSnsForCrl(String tmpLastMaxSn, String tmpUpdateMaxSn, Integer alg, Date thisUpdateDate) {
        try {
            StringBuffer sqlBuffer = new StringBuffer();
            sqlBuffer.append("SELECT sn userCertificateSerial, revoke_reason reason, gmt_create revocationDate FROM delta_revoked_cert ")
                    .append("WHERE sn >= :tmpLastMaxSn AND sn <= :tmpUpdateMaxSn AND key_alg = :alg ")
                    .append("AND gmt_create <= :time");
            MapSqlParameterSource parameterSource = new MapSqlParameterSource();
            parameterSource.addValue("tmpLastMaxSn", tmpLastMaxSn);
            parameterSource.addValue("tmpUpdateMaxSn", tmpUpdateMaxSn);
            parameterSource.addValue("alg", alg);
            parameterSource.addValue("time", thisUpdateDate);
            return this.daoTemplate.queryForList(sqlBuffer.toString(), parameterSource, BeanPropertyRowMapper.newInstance(CrlBeanDo.class));
        } catch (Exception e) {
            throw new DAOException("从增量CR中获取分片证书信息时数据库异常", e);
        }
    }

    /**
     * Pages through the entries for one algorithm created at or before thisUpdateDate, ordered by
     * id so successive pages do not overlap. begin and end are appended as LIMIT begin,end, which
     * in the MySQL form means skip begin rows and return at most end rows. For example, begin 100
     * and end 50 yield the 101st to 150th rows.
     */
    public List<CrlBeanDo> getSnsForDrl(Integer alg, Date thisUpdateDate,int begin,int end) {
        try {
            StringBuffer sqlBuffer = new StringBuffer();
            sqlBuffer.append("SELECT sn userCertificateSerial, revoke_reason reason, gmt_create revocationDate FROM delta_revoked_cert ")
                    .append("WHERE key_alg = :alg ")
                    .append("AND gmt_create <= :time ")
                    .append("order by id limit ")
                    .append(begin+","+end+" ");
            MapSqlParameterSource parameterSource = new MapSqlParameterSource();
            parameterSource.addValue("alg", alg);
            parameterSource.addValue("time", thisUpdateDate);
            return this.daoTemplate.queryForList(sqlBuffer.toString(), parameterSource, BeanPropertyRowMapper.newInstance(CrlBeanDo.class));
        } catch (Exception e) {
            throw new DAOException("获取签发DRL所需的证书信息时数据库异常", e);
        }
    }

    /**
     * Selects the entries for one algorithm created at or before thisUpdateTime that carry the
     * given crl_temp_id and segment_no, so each call returns the rows of exactly one segment under
     * one CRL template id.
     */
    public List<CrlBeanDo> queryDrlCertList(Integer baseAlgType, Date thisUpdateTime, Long crlTempId,int segmentNo) {
        try {
            StringBuffer sqlBuffer = new StringBuffer();
            sqlBuffer.append("SELECT sn userCertificateSerial, revoke_reason reason, gmt_create revocationDate FROM delta_revoked_cert ")
                    .append("WHERE key_alg = :alg ")
                    .append("AND gmt_create <= :time ")
                    .append("and crl_temp_id = :crlTempId ")
                    .append("AND segment_no = :segmentNo");
            MapSqlParameterSource parameterSource = new MapSqlParameterSource();
            parameterSource.addValue("alg", baseAlgType);
            parameterSource.addValue("time", thisUpdateTime);
            parameterSource.addValue("segmentNo", segmentNo);
            parameterSource.addValue("crlTempId", crlTempId);
            return this.daoTemplate.queryForList(sqlBuffer.toString(), parameterSource, BeanPropertyRowMapper.newInstance(CrlBeanDo.class));
        } catch (Exception e) {
            throw new DAOException("获取签发DRL所需的证书信息时数据库异常", e);
        }
    }
}
