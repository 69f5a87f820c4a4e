package com.ralvalor.pki.ra.manager.dao;

import com.ralvalor.pki.dao.BaseJdbcDao;
import com.ralvalor.pki.ra.manager.dao.model.ConfigFileDO;

import org.springframework.dao.EmptyResultDataAccessException;
import org.springframework.jdbc.core.BeanPropertyRowMapper;
import org.springframework.jdbc.core.namedparam.MapSqlParameterSource;
import org.springframework.stereotype.Repository;

@Repository
public class SystemDao extends BaseJdbcDao{

    /**
     * 获取配置文本内容
     *
     * @return
     */
    public String getConfigFileString(String fileName) {
        // A lookup that finds no row returns null; any other DataAccessException propagates to the
        // caller.
        try {
            String sql = "SELECT file_value FROM config_file  WHERE file_name = :fileName";
            MapSqlParameterSource params = new MapSqlParameterSource();
            params.addValue("fileName", fileName);
            return daoTemplate.queryForString(sql, params);
        } catch (EmptyResultDataAccessException e) {
            return null;
        }
    }

    /**
     * 保存配置文件
     *
     * @param configFileDO
     */
    public ConfigFileDO saveConfigFile(ConfigFileDO configFileDO) {
        return daoTemplate.insert(configFileDO);

    }

    /**
     * 更新配置文件
     *
     * @param configFileDO
     */
    public int updateConfigFile(ConfigFileDO configFileDO) {
        return daoTemplate.updateIgnoreNull(configFileDO);

    }

    /**
     * 获取配置文件参数
     *
     * @param fileName
     * @return
     */
    public ConfigFileDO getConfigFile(String fileName) {
        // As in getConfigFileString, only a lookup that finds no row returns null.
        try {
            String sql = "SELECT * FROM config_file  WHERE file_name = :fileName";
            MapSqlParameterSource params = new MapSqlParameterSource();
            params.addValue("fileName", fileName);
            return daoTemplate.queryForObject(sql, params, BeanPropertyRowMapper.newInstance(ConfigFileDO.class));
        } catch (EmptyResultDataAccessException e) {
            return null;
        }
    }
}
