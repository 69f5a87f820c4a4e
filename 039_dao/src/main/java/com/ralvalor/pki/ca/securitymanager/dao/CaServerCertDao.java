/*
 * Reads and updates the CA server certificate records, where ca_server_cert marks the current
 * manage_cert row through is_current. Most queries filter on that flag and then join manage_cert
 * for serial number and key algorithm, or manage_cert_data for encoded certificate data. The
 * signing certificate is the manage_cert row itself, and the encryption certificate is reached
 * through its pair_cert_sn or pair_cert_id columns. updateIsCurrent clears the flag for one
 * certificate, and the paged history query lists certificates whose row no longer carries it. Most
 * failures are wrapped in DAOException, but the paged query and updateIsCurrent throw the Nutz
 * DaoException.
 */
package com.ralvalor.pki.ca.securitymanager.dao;

import com.ralvalor.pki.ca.core.bean.CertDTO;
import com.ralvalor.pki.ca.core.common.PageInfo;
import com.ralvalor.pki.ca.core.exception.DAOException;
import com.ralvalor.pki.ca.securitymanager.dao.model.CaServerCertDo;
import com.ralvalor.pki.dao.BaseJdbcDao;

import java.util.Date;
import java.util.Map;

import org.nutz.dao.Cnd;
import org.nutz.dao.DaoException;
import org.springframework.dao.EmptyResultDataAccessException;
import org.springframework.jdbc.core.BeanPropertyRowMapper;
import org.springframework.jdbc.core.namedparam.MapSqlParameterSource;
import org.springframework.stereotype.Repository;

@Repository
public class CaServerCertDao extends BaseJdbcDao {

    /**
     * 保存CA服务器证书信息到数据库
     *
     * @param caServerCertDo CA服务器证书信息
     * @return 数据库记录信息
     * @throws DAOException 保存CA服务器证书信息失败
     */
    public CaServerCertDo save(CaServerCertDo caServerCertDo) {
        try {
            return daoTemplate.insert(caServerCertDo);
        } catch (Exception e) {
            throw new DAOException("保存CA服务器证书时数据库异常", e);
        }
    }

    /**
     * 获取当前CA服务器证书信息
     * @return CA服务器证书信息
     * @throws DAOException 获取CA服务器证书信息失败
     */
    public CaServerCertDo getCurrentCaServerCert() {
        try {
            // Only the row flagged with YES matches, and fetch yields one entity, so the code
            // relies on at most one row carrying the flag.
            Cnd cnd = Cnd.where("is_current", "=", CaServerCertDo.CaServerMasterEnum.YES.value);
            return daoTemplate.fetch(CaServerCertDo.class, cnd);
        } catch (Exception e) {
            throw new DAOException("获取当前CA服务器证书信息时数据库异常", e);
        }
    }

    /**
     * 获取当前CA服务器证书的SN
     * @return SN和密钥算法
     * @throws DAOException 获取当前CA服务器证书的SN异常
     */
    public Map<String, Object> getCurrentCaServerCertSn() {
        try {
            StringBuffer sqlBuffer = new StringBuffer();
            // LEFT JOIN keeps the current row even without a matching manage_cert, in which case
            // sn and keyAlg come back null; these aliases are the map keys callers read.
            sqlBuffer.append("SELECT cert.sn sn, cert.public_key_alg keyAlg FROM ca_server_cert caServerCert LEFT JOIN ")
                    .append("manage_cert cert ON caServerCert.manage_cert_id = cert.id ")
                    .append("WHERE caServerCert.is_current = :isCurrent ");

            MapSqlParameterSource parameterSource = new MapSqlParameterSource();
            parameterSource.addValue("isCurrent", CaServerCertDo.CaServerMasterEnum.YES.value);
            // Whatever queryForMap throws is wrapped as DAOException; this method has no separate
            // empty-result branch, unlike getCurrentCaSignServerCert.
            return queryForMap(sqlBuffer.toString(), parameterSource);
        } catch (Exception e) {
            throw new DAOException("获取当前服务器证书证书的SN时数据库异常", e);
        }
    }

    /**
     * 分页查询管理员历史证书信息
     * @param pageNo   页码
     * @param pageSize 每页条数
     * @return 分页结果
     */
    public PageInfo querySubSystemList(int pageNo, int pageSize) {
        try {
            StringBuilder selectSql = new StringBuilder();

            StringBuilder managerFreezeSql = new StringBuilder();
            StringBuilder managerOutdateSql = new StringBuilder();
            StringBuilder revokeSql = new StringBuilder();
            StringBuilder revokeOutdateSql = new StringBuilder();
            StringBuilder outdateSql = new StringBuilder();

            // 管理员正常冻结证书
            managerFreezeSql.append(" SELECT subject AS CertDn ,sn AS signSn,pair_cert_sn AS encSn,sign_alg AS signAlg,before_time AS notBeforeTime,after_time AS notAfterTime, 2 AS status FROM manage_cert WHERE type=1 AND after_time > NOW() AND status=2 AND id IN(SELECT manage_cert_id FROM ca_server_cert WHERE is_current = :isCurrent) ");

            // 管理员正常过期证书
            managerOutdateSql.append(" SELECT subject AS CertDn ,sn AS signSn,pair_cert_sn AS encSn,sign_alg AS signAlg,before_time AS notBeforeTime,after_time AS notAfterTime,4 AS status FROM manage_cert WHERE type=1 AND after_time <NOW() AND id IN(SELECT manage_cert_id FROM ca_server_cert WHERE is_current = :isCurrent) ");

            // 管理员吊销未过期证书
            revokeSql.append(" SELECT subject AS CertDn ,sn AS signSn,pair_cert_sn AS encSn,sign_alg AS signAlg,before_time AS notBeforeTime,after_time AS notAfterTime, 3 AS status FROM revoked_manage_cert WHERE type=1 AND after_time > NOW() AND id IN(SELECT manage_cert_id FROM ca_server_cert WHERE is_current = :isCurrent) ");

            // 管理员吊销已过期证书
            revokeOutdateSql.append(" SELECT subject AS CertDn ,sn AS signSn,pair_cert_sn AS encSn,sign_alg AS signAlg,before_time AS notBeforeTime,after_time AS notAfterTime, 4 AS status FROM revoked_manage_cert WHERE type=1 AND after_time <NOW() AND id IN(SELECT manage_cert_id FROM ca_server_cert WHERE is_current = :isCurrent) ");

            // 管理员过期证书
            outdateSql.append(" SELECT subject AS CertDn ,sn AS signSn,pair_cert_sn AS encSn,sign_alg AS signAlg,before_time AS notBeforeTime,after_time AS notAfterTime, 4 AS status FROM outdate_manage_cert WHERE type=1 AND id IN(SELECT manage_cert_id FROM ca_server_cert WHERE is_current = :isCurrent) ");

            // Every branch yields the same seven columns in the same order, as UNION requires, and
            // UNION ALL keeps duplicates, so a certificate found in two source tables is listed
            // twice.
            selectSql.append(managerFreezeSql)
                    .append(" UNION ALL ")
                    .append(managerOutdateSql)
                    .append(" UNION ALL ")
                    .append(revokeSql)
                    .append(" UNION ALL ")
                    .append(revokeOutdateSql)
                    .append(" UNION ALL ")
                    .append(outdateSql);


            // StringBuilder.append copies selectSql's text now, before ORDER BY and LIMIT are
            // added below, so the total counts all matching rows rather than one page.
            StringBuilder countSql = new StringBuilder();
            countSql.append("SELECT COUNT(0) FROM (")
                    .append(selectSql).append(") AS result");

            MapSqlParameterSource parms = new MapSqlParameterSource();
            // Although the parameter is named isCurrent, it is bound to the NO value, so each
            // branch picks only certificates whose ca_server_cert row is no longer current; one
            // binding serves every :isCurrent in the union.
            parms.addValue("isCurrent", CaServerCertDo.CaServerMasterEnum.NO.value);
            PageInfo pageInfo = new PageInfo(pageNo, pageSize, daoTemplate.queryForInt(countSql.toString(), parms));

            selectSql.append(" ORDER BY notBeforeTime DESC " )
                    .append("LIMIT :offset, :pageSize");
            // pageNo is 1-based: pageNo 3 with pageSize 10 gives offset 20, returning rows 21 to
            // 30 of the union sorted newest notBeforeTime first; LIMIT offset, count is MySQL
            // syntax.
            parms.addValue("offset", (pageNo - 1) * pageSize);
            parms.addValue("pageSize", pageSize);

            // BeanPropertyRowMapper fills CertDTO by matching the column aliases, such as signSn
            // and notBeforeTime, to its properties.
            pageInfo.setDatas(daoTemplate.queryForList(selectSql.toString(), parms,
                    BeanPropertyRowMapper.newInstance(CertDTO.class)));
            return pageInfo;
        } catch (Exception e) {
            // Failures here become the Nutz DaoException, so callers catching DAOException will
            // not see them.
            throw new DaoException("分页查询管理员历史证书失败", e);
        }

    }

    /**
     * 将指定的CA服务器证书标记为非当前证书
     *
     * @param oldSignCertId 原签名证书ID
     * @throws DaoException 更新当前CA服务器证书标识异常
     */
    public void updateIsCurrent(Long oldSignCertId) {
        try {
            // Matches on manage_cert_id, not the table's own id, and also stamps gmt_modified with
            // the current time; if no row matches, nothing changes and no error is raised, and a
            // null id binds = NULL, which matches no row in SQL.
            String sql = "UPDATE ca_server_cert SET is_current = :isCurrent, gmt_modified = :gmtModified WHERE manage_cert_id = :certId ";
            MapSqlParameterSource parms = new MapSqlParameterSource();
            parms.addValue("isCurrent", CaServerCertDo.CaServerMasterEnum.NO.value);
            parms.addValue("gmtModified", new Date());
            parms.addValue("certId", oldSignCertId);
            daoTemplate.update(sql, parms);
        } catch (Exception e) {
            throw new DaoException("更新当前CA服务器证书失败", e);
        }
    }


    /**
     * 获取当前CA服务器加密证书的SN
     * @return SN和密钥算法
     * @throws DAOException 获取当前CA服务器加密证书的SN异常
     */
    public Map<String, Object> getCurrentCaServerCertEncSn() {
        try {
            StringBuffer sqlBuffer = new StringBuffer();
            // Same as getCurrentCaServerCertSn except sn comes from pair_cert_sn, the paired
            // certificate's serial; keyAlg still comes from the signing row, and the alias sn lets
            // callers read both maps alike.
            sqlBuffer.append("SELECT cert.pair_cert_sn sn, cert.public_key_alg keyAlg FROM ca_server_cert caServerCert LEFT JOIN ")
                    .append("manage_cert cert ON caServerCert.manage_cert_id = cert.id ")
                    .append("WHERE caServerCert.is_current = :isCurrent ");

            MapSqlParameterSource parameterSource = new MapSqlParameterSource();
            parameterSource.addValue("isCurrent", CaServerCertDo.CaServerMasterEnum.YES.value);
            return queryForMap(sqlBuffer.toString(), parameterSource);
        } catch (Exception e) {
            throw new DAOException("获取当前服务器证书证书的SN时数据库异常", e);
        }
    }

    /**
     * 获取当前CA服务器证书实体
     * @return CA签名证书实体，无记录时返回null
     * @throws DAOException 获取证书实体异常
     */
    public Map<String, Object> getCurrentCaSignServerCert() {
        try {
            StringBuffer sqlBuffer = new StringBuffer();
            // manage_cert_data is joined on its id equal to manage_cert_id, so the signing
            // certificate's data row shares the manage_cert id; the map holds one key, data.
            sqlBuffer.append("SELECT cert.data data FROM ca_server_cert caServerCert LEFT JOIN ")
                    .append("manage_cert_data cert ON caServerCert.manage_cert_id = cert.id ")
                    .append("WHERE caServerCert.is_current = :isCurrent ");

            MapSqlParameterSource parameterSource = new MapSqlParameterSource();
            parameterSource.addValue("isCurrent", CaServerCertDo.CaServerMasterEnum.YES.value);
            return queryForMap(sqlBuffer.toString(), parameterSource);
        } catch (EmptyResultDataAccessException ere) {
            return null;
        } catch (Exception e) {
            throw new DAOException("获取当前CA签名服务器证书实体信息异常", e);
        }
    }

    /**
     * 获取当前CA加密服务器证书实体
     * @return CA加密证书实体
     * @throws DAOException 获取证书实体异常
     */
    public Map<String, Object> getCurrentCaEncServerCert() {
        try {
            StringBuffer sqlBuffer = new StringBuffer();

            // Two LEFT JOINs walk from the current row to its manage_cert and then to the
            // manage_cert_data row whose id is that certificate's pair_cert_id, so data holds the
            // paired encryption certificate; a missing link gives null data.
            sqlBuffer.append("SELECT data.data data FROM ca_server_cert caServerCert LEFT JOIN ")
                    .append("manage_cert cert ON caServerCert.manage_cert_id = cert.id LEFT JOIN manage_cert_data data ")
                    .append("ON cert.pair_cert_id = data.id ")
                    .append("WHERE caServerCert.is_current = :isCurrent ");

            MapSqlParameterSource parameterSource = new MapSqlParameterSource();
            parameterSource.addValue("isCurrent", CaServerCertDo.CaServerMasterEnum.YES.value);
            return queryForMap(sqlBuffer.toString(), parameterSource);
        } catch (Exception e) {
            throw new DAOException("获取当前CA签名服务器证书实体信息异常", e);
        }
    }

}
