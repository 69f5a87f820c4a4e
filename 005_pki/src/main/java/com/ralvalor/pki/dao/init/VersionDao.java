/*
 * Reads the stored service version number from the version table as a Long.
 */
package com.ralvalor.pki.dao.init;

import com.ralvalor.pki.config.BaseDao;

import org.springframework.stereotype.Repository;

/**
 * @Description: 服务版本
 */
@Repository
public class VersionDao extends BaseDao {

    public Long queryCurrentVersion(){
        String sql = "select version from version";
        return daoTemplate.queryForLong(sql,null);
    }
}
