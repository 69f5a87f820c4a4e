/*
 * Stores and reads the raw text of management-class certificates in the manage_cert_data table
 * through the inherited daoTemplate. getManageCert finds a signing certificate by serial number
 * and key algorithm. It checks the in-use records first, then the revoked table, then the outdated
 * table. The first match goes to buildManageCertResult, which loads the signing and paired
 * encryption certificate texts by id through getManageCertData. Every public method wraps any
 * exception, including a NullPointerException from null input, in a DAOException.
 */
package com.ralvalor.pki.ca.certmanager.dao;

import com.ralvalor.pki.ca.certmanager.dao.models.ManageCertDO;
import com.ralvalor.pki.ca.certmanager.dao.models.ManageCertDataDO;
import com.ralvalor.pki.ca.certmanager.dao.models.OutdateManageCertDO;
import com.ralvalor.pki.ca.certmanager.dao.models.RevokedManageCertDO;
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
public class ManagerCertDataDao extends BaseJdbcDao{

    /**
     * 保存管理类，实体证书data
     *
     * @param certList
     */
    public void batchSave(List<ManageCertDataDO> certList) {
        try {
            // The statement has no column list, so the three placeholders bind by the table's own
            // column order: id, data, gmt_create.
            StringBuffer sqlBuffer = new StringBuffer();
            sqlBuffer.append("INSERT manage_cert_data VALUES (").append(":id, :data, :gmt_create )");
            MapSqlParameterSource[] mapSqlParameterSources = new MapSqlParameterSource[certList.size()];
            MapSqlParameterSource mapSqlParameterSource = null;
            ManageCertDataDO manageCertDataDO = null;
            // Each element gets its own parameter set at the same index, so the batch runs one
            // insert per list entry in list order.
            for (int i = 0; i < certList.size(); i++) {
                manageCertDataDO = certList.get(i);
                mapSqlParameterSource = new MapSqlParameterSource();
                mapSqlParameterSource.addValue("id", manageCertDataDO.getId());
                mapSqlParameterSource.addValue("data", manageCertDataDO.getData());
                mapSqlParameterSource.addValue("gmt_create", manageCertDataDO.getGmtCreate());
                mapSqlParameterSources[i] = mapSqlParameterSource;
            }
            daoTemplate.batch(sqlBuffer.toString(), mapSqlParameterSources);
        } catch (Exception e) {
            throw new DAOException("批量插入证书数据数据库异常", e);
        }
    }

    /**
     * 根据序列号、密钥算法获取管理实体证书
     *
     * @param sn 序列号
     * @param keyAlg 密钥算法
     * @return List(0=管理类CA证书、1=管理类签名证书、2=管理类加密证书、3=管理类证书DN)
     */
    public List<String> getManageCert(String sn, int keyAlg) {
        try {
            // The result is filled in a fixed order: CA certificate id, signing certificate text,
            // encryption certificate text, then subject DN. If no table has a match, the list
            // stays empty.
            List<String> result = new ArrayList<String>();
            // 先查询在用管理类证书，无则查询已经不再用的管理类证书
            Cnd cnd = Cnd.where("sn", "=", sn).and("publicKeyAlg", "=", keyAlg)
                    .and("type", "=", Constants.SIGN_CERT).and("confirmationStatus", "=", Constants.ISSUE_CERT_OK_ACK);
            ManageCertDO manageCert = daoTemplate.fetch(ManageCertDO.class, cnd);
            if (null != manageCert) {
                result.add(String.valueOf(manageCert.getCaCertId()));
                return buildManageCertResult(manageCert.getId(), manageCert.getPairCertId(), manageCert.getSubject(), result);
            }

            // This condition drops the confirmation-status filter and is reused unchanged for the
            // outdated-table lookup below.
            cnd = Cnd.where("sn", "=", sn).and("publicKeyAlg", "=", keyAlg)
                    .and("type", "=", Constants.SIGN_CERT);
            RevokedManageCertDO revokeCert = daoTemplate.fetch(RevokedManageCertDO.class, cnd);
            if (null != revokeCert) {
                result.add(String.valueOf(revokeCert.getCaCertId()));
                return buildManageCertResult(revokeCert.getId(), revokeCert.getPairCertId(), revokeCert.getSubject(), result);
            }

            OutdateManageCertDO outdateCert = daoTemplate.fetch(OutdateManageCertDO.class, cnd);
            if (null == outdateCert) {
                return result;
            }
            result.add(String.valueOf(outdateCert.getCaCertId()));
            return buildManageCertResult(outdateCert.getId(), outdateCert.getPairCertId(), outdateCert.getSubject(), result);
        } catch (Exception e) {
            throw new DAOException("根据序列号、密钥算法获取管理实体证书时数据库异常", e);
        }
    }

    /**
     * The pair certificate id is used as the encryption certificate id. If either id has no row in
     * manage_cert_data, the map lookup yields null and null is added at that position. If both ids
     * are equal, the same text appears twice.
     */
    private List<String> buildManageCertResult(long signCertId, long encCertId, String dn, List<String> result) {
        List<Long> ids = new ArrayList<Long>();
        ids.add(signCertId);
        ids.add(encCertId);
        Map<Long, String> certs = getManageCertData(ids);
        result.add(certs.get(signCertId));
        result.add(certs.get(encCertId));
        result.add(dn);
        return result;
    }

    /**
     * 根据证书Id列表查询管理实体证书原文
     *
     * @param ids 证书Id列表
     * @return Map(Key=证书Id，Value=证书原文)
     */
    public Map<Long, String> getManageCertData(List<Long> ids) {
        try {
            // Null or empty input gives null rather than an empty map; buildManageCertResult
            // always passes two ids, so it never gets this null.
            if (ids == null || ids.isEmpty()) {
                return null;
            }
            final Map<Long, String> result = new HashMap<Long, String>();
            String sql = "SELECT id, data FROM manage_cert_data WHERE id IN (:ids)";
            // The mapper walks the ResultSet itself with rs.next() and fills the outer map as a
            // side effect, returning null. The list that queryForList returns is ignored, and the
            // map is the real output. For example, ids [5, 9] with only row 5 stored yields
            // {5=text}.
            daoTemplate.queryForList(sql, new MapSqlParameterSource("ids", ids), new RowMapper<Object>(){
                @Override
                public Object mapRow(ResultSet rs, int rowId) throws SQLException {
                    do{
                        result.put(rs.getLong("id"), rs.getString("data"));
                    }while(rs.next());
                    return null;
                }
            });
            return result;
        } catch (Exception e) {
            throw new DAOException("根据证书Id列表查询管理实体证书原文时数据库异常", e);
        }
    }

    /**
     * 查询管理类证书对象在数据库里面的数据
     * @param id
     * @return
     */
    public ManageCertDataDO queryManagerCertDataById(Long id) {
        try {
            // A null id throws on longValue(), and that is reported as a DAOException.
            return daoTemplate.fetch(ManageCertDataDO.class, id.longValue());
        } catch (Exception e) {
            throw new DAOException("根据Id查询管理证书数据数据库异常", e);
        }
    }

    /**
     * 保存管理类证书对象到数据库
     * @param data
     */
    public void save(ManageCertDataDO data) {
        try {
            // Unlike batchSave, this inserts through the entity mapping of ManageCertDataDO rather
            // than hand-written SQL.
            daoTemplate.insert(data);
        } catch (Exception e) {
            throw new DAOException("保存管理类证书对象数据库异常", e);
        }

    }

}
