/*
 * Stores and looks up configuration file records through the Nutz entity API, wrapping any failure
 * in the Nutz DaoException with the cause attached.
 */
package com.ralvalor.pki.ca.securitymanager.dao;

import com.ralvalor.pki.ca.securitymanager.dao.model.ConfigFileDO;
import com.ralvalor.pki.dao.BaseJdbcDao;

import org.nutz.dao.Cnd;
import org.nutz.dao.DaoException;
import org.springframework.stereotype.Repository;

/**
 * 配置文件Dao
 */
@Repository
public class ConfigFileDao extends BaseJdbcDao {

    /**
     * 更新配置文件存储信息
     *
     * @param configFileDO 配置文件信息
     * @throws DaoException 配置文件更新异常
     */
    public void update(ConfigFileDO configFileDO) {
        try {
            daoTemplate.update(configFileDO);
        } catch (Exception e) {
            throw new DaoException("更新配置文件信息时数据库异常", e);
        }
    }

    /**
     * 根据文件名获取配置文件信息
     *
     * @param fileName 文件名
     * @return 配置文件信息
     * @throws DaoException 获取配置文件信息异常
     */
    public ConfigFileDO getConfigFileByName(String fileName) {
        try {
            // fileName is the entity field name, which Nutz maps to its column; fetch returns a
            // single record, so the code relies on file names being distinct.
            Cnd cnd = Cnd.where("fileName", "=", fileName);
            return daoTemplate.fetch(ConfigFileDO.class, cnd);
        } catch (Exception e) {
            throw new DaoException("根据文件名获取配置文件信息时数据库异常", e);
        }
    }
}
