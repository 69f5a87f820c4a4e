/*
 * Looks up certificate records and their stored encoded data through the inherited daoTemplate,
 * turning each caught failure into a DAOException. getUserCert finds a user's certificate by
 * serial number and key algorithm, checking the current, revoked and outdated tables in turn. It
 * passes the matched record's id and pair id to buildUserCertResult, which loads both data rows in
 * one query through getUserCertData. The returned list is ordered: CA cert id, subject, signing
 * data, then encryption data when a pair id exists.
 */
package com.ralvalor.pki.ca.certmanager.dao;

import com.ralvalor.pki.ca.certmanager.dao.models.CertDO;
import com.ralvalor.pki.ca.certmanager.dao.models.CertDataDO;
import com.ralvalor.pki.ca.certmanager.dao.models.OutdateCertDO;
import com.ralvalor.pki.ca.certmanager.dao.models.RevokedCertDO;
import com.ralvalor.pki.ca.core.Constants;
import com.ralvalor.pki.ca.core.exception.DAOException;
import com.ralvalor.pki.dao.BaseJdbcDao;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.nutz.dao.Cnd;
import org.springframework.jdbc.core.RowMapper;
import org.springframework.jdbc.core.namedparam.MapSqlParameterSource;
import org.springframework.stereotype.Repository;

@Repository
public class CertDataDao extends BaseJdbcDao {
    /**
     * 证书数据保存
     * @param certList
     */
    public void saveBatch(List<CertDataDO> certList) {
        try {
            daoTemplate.insert(certList);
        } catch (Exception e) {
            // The original exception is kept as the cause, so callers see only DAOException with
            // the batch-insert message.
            throw new DAOException("批量插入证书数据数据库异常",e);
        }
    }

    /**
     * 根据Id查询证书
     * @param id
     * @return
     */
    public CertDataDO queryCertDataById(Long id) {
        try {
            Cnd cnd = Cnd.where("id","=",id);
            return daoTemplate.fetch(CertDataDO.class,cnd);
        } catch (Exception e) {
            throw new DAOException("根据Id查询证书详情数据库异常",e);
        }
    }

    public List<String> getUserCert(String sn, int keyAlg) {
        try {
            List<String> result = new ArrayList<String>();
            int[] types = {2, 1};
            // Only the current-certificate lookup requires the issue-acknowledged confirmation
            // status; a record in any other status falls through to the revoked and outdated
            // lookups.
            Cnd cnd = Cnd.where("sn","=",sn)
                    .and("publicKeyAlg","=",keyAlg)
                    .and("type","IN",types)
                    .and("confirmationStatus", "=", Constants.ISSUE_CERT_OK_ACK);
            //查询证书表
            CertDO cert = daoTemplate.fetch(CertDO.class,cnd);
            if(null != cert) {
                result.add(String.valueOf(cert.getCaCertId()));
                result.add(cert.getSubject());
                //查询签名证书及加密证书数据
                return buildUserCertResult(cert.getId(), cert.getPairCertId(), result);
            }
            // The revoked and outdated lookups share this condition, which matches serial number,
            // algorithm and type 2 or 1 but not confirmation status.
            cnd = Cnd.where("sn","=",sn)
                    .and("publicKeyAlg","=",keyAlg)
                    .and("type","IN",types);
            //查询吊销证书表
            RevokedCertDO revokeCert = daoTemplate.fetch(RevokedCertDO.class,cnd);
            if(null != revokeCert) {
                result.add(String.valueOf(revokeCert.getCaCertId()));
                result.add(revokeCert.getSubject());
                //查询签名证书及加密证书数据
                return buildUserCertResult(revokeCert.getId(), revokeCert.getPairCertId(), result);
            }
            //查询过期证书表
            OutdateCertDO outdateCert = daoTemplate.fetch(OutdateCertDO.class,cnd);
            if(null != outdateCert) {
                result.add(String.valueOf(outdateCert.getCaCertId()));
                result.add(outdateCert.getSubject());
                //查询签名证书及加密证书数据
                return buildUserCertResult(outdateCert.getId(), outdateCert.getPairCertId(), result);
            }
            // The list is empty when no table matches, so callers should test its size rather than
            // null.
            return result;
        } catch (Exception e) {
            throw new DAOException("根据序列号、密钥算法获取用户实体证书时数据库异常",e);
        }
    }

    /**
     * For signCertId 10 and encCertId 11 the list gains the data of 10, then of 11; an id with no
     * cert_data row adds null at its position, and a null encCertId adds nothing.
     */
    private List<String> buildUserCertResult(Long signCertId, Long encCertId, List<String> result) {
        //查询证书
        List<Long> ids = new ArrayList<Long>();
        ids.add(signCertId);
        if(null != encCertId) {
            ids.add(encCertId);
        }
        Map<Long, String> certs = getUserCertData(ids);
        result.add(certs.get(signCertId));
        if(null != encCertId) {
            result.add(certs.get(encCertId));
        }

        return result;
    }

    public Map<Long, String> getUserCertData(List<Long> ids) {
        try {
            // Returns null rather than an empty map; buildUserCertResult always passes at least
            // the signing id, so it never gets this null.
            if(ids == null || ids.isEmpty()) {
                return null;
            }
            final Map<Long, String> result = new HashMap<>();
            String sql = "SELECT id, data FROM cert_data WHERE id IN (:ids)";
            daoTemplate.queryForList(sql, new MapSqlParameterSource("ids", ids), new RowMapper<Object>() {
                @Override
                public Object mapRow(ResultSet rs, int rowId) throws SQLException {
                    // The mapper advances the result set itself, so one call records the current
                    // row and every later row; the mapped values are all null and only the filled
                    // map is returned.
                    do {
                        result.put(rs.getLong("id"), rs.getString("data"));
                    } while (rs.next());
                    return null;
                }
            });
            return result;
        } catch (Exception e) {
            throw new DAOException("根据证书Id列表查询用户实体证书原文时数据库异常",e);
        }
    }
}
