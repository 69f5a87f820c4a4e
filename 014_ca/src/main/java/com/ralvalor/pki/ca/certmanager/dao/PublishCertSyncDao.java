/*
 * Manages the publish_cert_sync table, which holds certificate ids awaiting publication in one
 * column per certificate kind. Rows are added in bulk, read back as one comma-joined id string per
 * kind, deleted per kind and id list, or cleared entirely. A further lookup returns the
 * issue_cert_type values recorded for one certificate.
 */
package com.ralvalor.pki.ca.certmanager.dao;

import com.ralvalor.pki.ca.certmanager.dao.models.PublishCertSyncDO;
import com.ralvalor.pki.ca.core.exception.DAOException;
import com.ralvalor.pki.dao.BaseJdbcDao;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.springframework.jdbc.core.RowMapper;
import org.springframework.jdbc.core.namedparam.MapSqlParameterSource;
import org.springframework.stereotype.Repository;

@Repository
public class PublishCertSyncDao extends BaseJdbcDao {

    /**
     * 批量保存待发布证书信息
     *
     * @param list
     */
    public void saveBatchPublishCert(List<PublishCertSyncDO> list) {
        try {
            daoTemplate.insert(list);
        } catch (Exception e) {
            throw new DAOException("批量保存待发布证书信息时数据库异常", e);
        }
    }

    public Map<String, Object> queryPublishCertForList() {
        // The inner DISTINCT removes duplicate id tuples among rows with issue_cert_type 1 or 2.
        // The outer GROUP_CONCAT aggregates have no GROUP BY, so they yield one row in which each
        // column holds that kind's ids joined by commas, or null when there are none.
        final String sql = "SELECT GROUP_CONCAT(cert_id) AS certId, GROUP_CONCAT(manage_cert_id) AS manageCertId, GROUP_CONCAT(ca_cert_id) AS caCertId, GROUP_CONCAT(cross_cert_id) AS crossCertId, GROUP_CONCAT(outer_cross_cert_id) AS outCrossCertId, GROUP_CONCAT(sub_ca_id) AS subCaCertId FROM (SELECT DISTINCT cert_id, manage_cert_id, ca_cert_id, cross_cert_id, outer_cross_cert_id, sub_ca_id FROM publish_cert_sync where issue_cert_type in (1,2)) publish_cert";
        try {
            final Map<String, Object> result = new HashMap<>();
            daoTemplate.queryForList(sql, null, new RowMapper<Object>() {
                @Override
                public Object mapRow(ResultSet rs, int rowId) throws SQLException {
                    // Walks the remaining rows itself and overwrites the same six keys each time,
                    // so the map ends up with the last row's values; with the single aggregate
                    // row, that is the only row.
                    do {
                        result.put("certId", rs.getString("certId"));
                        result.put("manageCertId", rs.getString("manageCertId"));
                        result.put("caCertId", rs.getString("caCertId"));
                        result.put("crossCertId", rs.getString("crossCertId"));
                        result.put("outCrossCertId", rs.getString("outCrossCertId"));
                        result.put("subCaCertId", rs.getString("subCaCertId"));
                    } while (rs.next());
                    return null;
                }
            });
            return result;
        } catch (Exception e) {
            throw new DAOException("PublishCertSyncDao查询证书发布列表异常，", e);
        }
    }

    public void clearPublishCert() {
        try {
            // Removes every row of the table, whatever its issue_cert_type.
            daoTemplate.clear(PublishCertSyncDO.class);
        } catch (Exception e) {
            throw new DAOException("清空证书发布同步表时数据库异常", e);
        }
    }

    /**
     * 删除待发布表数据
     *
     * @param certType 待删除的证书类型
     * @param certIds  待删除的证书id
     */
    public void deletePublishCertSyncByCertType(String certType, List<Long> certIds) {
        // certType is written into the SQL text as the column name, so it must name an id column
        // of publish_cert_sync such as cert_id or sub_ca_id; only the id list is a bound
        // parameter.
        String sql = "DELETE FROM publish_cert_sync WHERE " + certType + " IN (:certIds) ";
        MapSqlParameterSource paramSource = new MapSqlParameterSource();
        paramSource.addValue("certIds", certIds);
        logger.debug("certType：" + certType + "== certIds:" + certIds);
        try {
            int deleteBySql = daoTemplate.deleteBySql(sql, paramSource);
            logger.debug("publish_cert_sync本次删除行数：" + deleteBySql);
        } catch (Exception e) {
            throw new DAOException("删除同步证书数据异常", e);
        }
    }


    public List<Long> getIssueCertTypeByCertId( int certType ,Long certId) {
        try {
            StringBuffer sqlBuffer = new StringBuffer();
            // WHERE 1=1 lets the certificate-type branch below append its own and term.
            sqlBuffer.append("SELECT issue_cert_type FROM publish_cert_sync WHERE 1=1 ");
            // 按证书类型选择对应的证书ID列
            switch (certType){
                case 1: sqlBuffer.append("and ca_cert_id = :certId ");break;
                case 2: sqlBuffer.append("and sub_ca_id = :certId ");break;
                case 3: sqlBuffer.append("and cross_cert_id = :certId ");break;
                case 5: sqlBuffer.append("and cert_id = :certId ");break;
                // Any other certType, such as 4, adds no condition, so the query returns
                // issue_cert_type for every row and certId is bound but unused.
                default: break;
            }
            MapSqlParameterSource parameterSource = new MapSqlParameterSource();
            parameterSource.addValue("certId",certId);
            return this.queryColumnLongForList(sqlBuffer.toString(), parameterSource, "issue_cert_type");
        } catch (Exception e) {
            // Any failure, including a database error, yields null here instead of a DAOException.
            return null;
        }

    }
}
