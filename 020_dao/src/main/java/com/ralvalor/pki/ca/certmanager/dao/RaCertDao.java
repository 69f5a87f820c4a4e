/*
 * Stores RA-to-certificate links in ra_cert and reads RA server certificate details. saveBatch
 * sends one parameterised insert per list element in a single batch. queryServerCertInfoBySignSn
 * joins a manage certificate with its data and its owning server mapping. Failures become
 * DAOException, except an empty lookup, which returns null.
 */
package com.ralvalor.pki.ca.certmanager.dao;

import com.ralvalor.pki.ca.certmanager.dao.models.RaCertDO;
import com.ralvalor.pki.ca.core.exception.DAOException;
import com.ralvalor.pki.dao.BaseJdbcDao;

import java.util.List;
import java.util.Map;

import org.nutz.dao.DaoException;
import org.springframework.dao.EmptyResultDataAccessException;
import org.springframework.jdbc.core.namedparam.MapSqlParameterSource;
import org.springframework.stereotype.Repository;

@Repository
public class RaCertDao extends BaseJdbcDao {
    public void saveBatch(List<RaCertDO> certList) {
        try {
            StringBuffer sqlBuffer = new StringBuffer();
            sqlBuffer.append("INSERT INTO ra_cert (ra_id, cert_id, gmt_create) VALUES (")
                    .append(":ra_id, :cert_id, :gmt_create)");
            // One parameter source per element, in list order; an empty list yields an empty
            // batch.
            MapSqlParameterSource [] mapSqlParameterSources = new MapSqlParameterSource[certList.size()];
            MapSqlParameterSource mapSqlParameterSource = null;
            for (int i = 0; i < certList.size(); i++) {
                RaCertDO raCertDO = certList.get(i);
                mapSqlParameterSource = new MapSqlParameterSource();
                mapSqlParameterSource.addValue("ra_id", raCertDO.getRaId());
                mapSqlParameterSource.addValue("cert_id", raCertDO.getCertId());
                mapSqlParameterSource.addValue("gmt_create", raCertDO.getGmtCreate());
                mapSqlParameterSources[i] = mapSqlParameterSource;
            }
            daoTemplate.batch(sqlBuffer.toString(), mapSqlParameterSources);
        } catch (Exception e) {
            throw new DAOException("批量插入ra证书关系映射表数据库异常", e);
        }
    }

    /**
     * 根据签名证书序列号查询服务器证书信息
     * @param signSn
     * @return
     */
    public Map<String, Object> queryServerCertInfoBySignSn(String signSn, Integer alg) {
        try {
            StringBuffer sqlBuffer = new StringBuffer();
            // Left joins keep the manage_cert row even with no data row or no server mapping, so
            // certData or raId can be null in the result.
            sqlBuffer.append("SELECT manageCert.status status, certData.data certData, serverCert.ra_id raId FROM manage_cert manageCert LEFT JOIN manage_cert_data certData ON  ")
                    .append("manageCert.id = certData.id LEFT JOIN ra_server_cert serverCert ON manageCert.id = serverCert.manage_cert_id ")
                    .append("WHERE manageCert.sn =:signSn AND public_key_alg =:alg");
            MapSqlParameterSource parameterSource = new MapSqlParameterSource();
            parameterSource.addValue("signSn", signSn);
            parameterSource.addValue("alg", alg);
            // The result map is keyed by the column aliases status, certData and raId.
            return daoTemplate.queryForMap(sqlBuffer.toString(), parameterSource);
        } catch (EmptyResultDataAccessException emptyResultDataAccessException) {
            // No matching serial and algorithm is reported as null rather than as an exception;
            // any other failure goes to the DAOException branch.
            return null;
        } catch (Exception e) {
            throw new DAOException("获取RA服务器证书信息失败", e);
        }
    }
}
