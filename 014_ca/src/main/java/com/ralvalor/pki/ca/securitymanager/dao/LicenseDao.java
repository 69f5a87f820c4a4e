/*
 * Keeps license records and reads the current one: save clears IS_CURRENT on every existing row
 * before inserting the given record, and the readers select on the YES value of IsCurrentEnum. It
 * also counts all rows of cert_data for the issued-certificate total.
 */
package com.ralvalor.pki.ca.securitymanager.dao;

import com.ralvalor.pki.ca.core.exception.DAOException;
import com.ralvalor.pki.ca.securitymanager.dao.model.LicenseDO;
import com.ralvalor.pki.dao.BaseJdbcDao;

import org.nutz.dao.Cnd;
import org.springframework.jdbc.core.namedparam.MapSqlParameterSource;
import org.springframework.stereotype.Repository;

/**
 * @Package: com.ralvalor.pki.ca.securitymanager.dao
 * <p>
 * @Description:  许可信息dao操作
 */
@Repository
public class LicenseDao extends BaseJdbcDao{

    /**
     * 保存许可信息
     * @param licenseDO
     * @return
     */
    public LicenseDO save(LicenseDO licenseDO) {
        try {
            // With no WHERE clause, every existing row becomes NO; the inserted record's own
            // isCurrent is whatever the caller set on licenseDO.
            String sql = "update license set IS_CURRENT = :isCurrent";
            MapSqlParameterSource parms = new MapSqlParameterSource();
            parms.addValue("isCurrent", LicenseDO.IsCurrentEnum.NO.getValue());
            daoTemplate.executeSql(sql, parms);

            return daoTemplate.insert(licenseDO);
        } catch (Exception e) {
            throw new DAOException("保存CA证书信息数据库异常", e);
        }
    }


    /**
     * 获取已签发证书数量
     * @return
     */
    public Integer queryCountCert() {
        try {
            String sql = "select count(*) from cert_data";
            // Counts every row of cert_data with no filter; null goes in as the parameter source
            // because the SQL has no placeholders.
            return daoTemplate.queryForInt(sql, null);
        } catch (Exception e) {
            throw new DAOException("获取已签发证书数量时数据库异常", e);
        }
    }

    /**
     * 查询 license 信息
     *
     * @param fileHash
     * @return
     */
    public LicenseDO queryByFileHash(String fileHash) {
        try {
            // Only a current license matches, so the hash of a superseded file is not matched.
            return daoTemplate.fetch(LicenseDO.class, Cnd.where("fileHash", "=", fileHash)
                    .and("isCurrent","=",LicenseDO.IsCurrentEnum.YES.getValue()));
        } catch (Exception e) {
            throw new DAOException("获取许可信息时数据库异常", e);
        }
    }


    /**
     * 获取当前有效的许可文件
     *
     * @return
     */
    public LicenseDO queryCurrent() {
        try {
            return daoTemplate.fetch(LicenseDO.class, Cnd.where("isCurrent", "=", LicenseDO.IsCurrentEnum.YES.getValue()));
        } catch (Exception e) {
            throw new DAOException("获取当前许可信息时数据库异常", e);
        }
    }

}
