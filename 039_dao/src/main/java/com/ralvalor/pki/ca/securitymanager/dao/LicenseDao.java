/*
 * Manages license records in which IS_CURRENT marks the active license: saving demotes all
 * existing rows before inserting, and lookups fetch the current record, optionally matched by file
 * hash; it also counts issued certificates.
 */
package com.ralvalor.pki.ca.securitymanager.dao;

import com.ralvalor.pki.ca.core.exception.DAOException;
import com.ralvalor.pki.ca.securitymanager.dao.model.LicenseDO;
import com.ralvalor.pki.dao.BaseJdbcDao;

import org.nutz.dao.Cnd;
import org.springframework.jdbc.core.namedparam.MapSqlParameterSource;
import org.springframework.stereotype.Repository;

@Repository
public class LicenseDao extends BaseJdbcDao {

    /**
     * 保存许可信息，并将已有许可全部置为非当前
     *
     * @param licenseDO 许可信息
     * @return 数据库记录信息
     * @throws DAOException 保存许可信息失败
     */
    public LicenseDO save(LicenseDO licenseDO) {
        try {
            // No WHERE clause, so every existing license row is set to NO; running it before the
            // insert keeps the new row out of the reset.
            String sql = "update license set IS_CURRENT = :isCurrent";
            MapSqlParameterSource parms = new MapSqlParameterSource();
            parms.addValue("isCurrent", LicenseDO.IsCurrentEnum.NO.value);
            daoTemplate.executeSql(sql, parms);
            return daoTemplate.insert(licenseDO);
        } catch (Exception e) {
            throw new DAOException("保存CA证书信息数据库异常", e);
        }
    }

    /**
     * 获取证书个数
     * @return 证书个数
     */
    public Integer queryCountCert() {
        try {
            String sql = "select count(*) from cert_data";
            // Counts every row in cert_data with no filter; the query takes no named parameters,
            // so null is passed as the parameter source.
            return daoTemplate.queryForInt(sql, null);
        } catch (Exception e) {
            throw new DAOException("获取已签发证书数量时数据库异常", e);
        }
    }

    /**
     * 根据文件哈希获取当前licence信息
     * @param fileHash 文件哈希
     * @return 许可信息
     */
    public LicenseDO queryByFileHash(String fileHash) {
        try {
            // Both conditions must hold, so a hash matching only a superseded license yields no
            // current record.
            return daoTemplate.fetch(LicenseDO.class, Cnd.where("fileHash", "=", fileHash)
                    .and("isCurrent", "=", LicenseDO.IsCurrentEnum.YES.value));
        } catch (Exception e) {
            throw new DAOException("获取许可信息时数据库异常", e);
        }
    }

    /**
     * 获取当前许可证信息
     * @return 当前许可证书
     */
    public LicenseDO queryCurrent() {
        try {
            return daoTemplate.fetch(LicenseDO.class, Cnd.where("isCurrent", "=", LicenseDO.IsCurrentEnum.YES.value));
        } catch (Exception e) {
            throw new DAOException("获取当前许可信息时数据库异常", e);
        }
    }

}
