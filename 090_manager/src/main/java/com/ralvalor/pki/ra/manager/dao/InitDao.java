/*
 * Resets registration-authority setup data by truncating the RA certificate, CA certificate, admin
 * certificate and admin-role tables, and inserts a new RA certificate record.
 */
package com.ralvalor.pki.ra.manager.dao;

import com.ralvalor.pki.dao.BaseJdbcDao;
import com.ralvalor.pki.ra.manager.dao.model.RaCertDO;

import org.springframework.stereotype.Repository;

/**
 * 初始化
 */
@Repository
public class InitDao extends BaseJdbcDao {
    /**
     * 清空ra证书数据表
     */
    public int deleteRaCert() {
        // TRUNCATE takes no parameters, hence the null parameter source. In MySQL it commits
        // implicitly and cannot be rolled back within a transaction.
        String sql = "truncate ra_cert";

        return daoTemplate.executeSql(sql, null);
    }

    /**
     * 清空ca证书数据表
     */
    public int deleteCACert() {
        String sql = "truncate ca_cert";
        return daoTemplate.executeSql(sql, null);
    }

    /**
     * 清空管理员证书表
     */
    public int deleteAdminCert() {
        String sql = "truncate admin_cert";

        return daoTemplate.executeSql(sql, null);
    }

    /**
     * 清空角色管理员表
     */
    public int deleteAdminRole() {
        String sql = "truncate admin_role";

        return daoTemplate.executeSql(sql, null);
    }

    /**
     * 插入ra证书信息
     */
    public RaCertDO insertRaCertInfo(RaCertDO raCertDO) {
        return daoTemplate.insert(raCertDO);
    }
}
