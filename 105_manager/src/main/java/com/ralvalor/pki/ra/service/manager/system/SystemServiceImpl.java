/*
 * Keeps the system configuration as JSON text in a single database row named config.json,
 * converting with JsonUtils. getConfigFile reads any row by name, while updateConfigFile and
 * saveConfigFile always write the config.json row. updateConfigFile updates the existing row, or
 * inserts a new one through saveConfigFile when none exists.
 */
package com.ralvalor.pki.ra.service.manager.system;

import com.ralvalor.pki.ra.core.common.Result;
import com.ralvalor.pki.ra.core.config.Config;
import com.ralvalor.pki.ra.core.util.json.JsonUtils;
import com.ralvalor.pki.ra.manager.dao.SystemDao;
import com.ralvalor.pki.ra.manager.dao.model.ConfigFileDO;

import java.sql.Timestamp;

import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

/**
 * 系统配置服务：config.json 以JSON文本存于 config_file 表
 */
@Service
public class SystemServiceImpl implements SystemService {

    private static final String CONFIG_FILE_NAME = "config.json";

    private Logger logger = LoggerFactory.getLogger(this.getClass());

    @Autowired
    SystemDao systemDao;

    /**
     * 读取配置，库中没有该配置时返回null
     */
    @Override
    public Config getConfigFile(final String cfgFileName) throws Exception {
        // A missing row or blank text both give null, which callers such as saveHsmType treat as
        // an error.
        String content = systemDao.getConfigFileString(cfgFileName);
        if (StringUtils.isBlank(content)) {
            return null;
        }
        // JSON parse errors propagate to the caller as exceptions.
        return JsonUtils.json2Object(content, Config.class);
    }

    /**
     * 更新配置，库中没有该配置时新增
     */
    @Override
    public Result updateConfigFile(Config config) throws Exception {
        // Always targets config.json, whatever name the Config was read under.
        ConfigFileDO configFileDO = systemDao.getConfigFile(CONFIG_FILE_NAME);
        if (null == configFileDO) {
            saveConfigFile(config);
            return Result.success();
        }
        configFileDO.setFileValue(JsonUtils.object2Json(config));
        // Only the modified time changes; the creation time stays as stored.
        configFileDO.setGmtModified(new Timestamp(System.currentTimeMillis()));
        systemDao.updateConfigFile(configFileDO);
        logger.debug("更新config.json配置：{}", config);
        return Result.success();
    }

    @Override
    public void saveConfigFile(Config config) throws Exception {
        Timestamp now = new Timestamp(System.currentTimeMillis());
        ConfigFileDO configFileDO = new ConfigFileDO();
        configFileDO.setFileName(CONFIG_FILE_NAME);
        configFileDO.setFileValue(JsonUtils.object2Json(config));
        // Both timestamps share one instant so that a new row shows no modification yet.
        configFileDO.setGmtCreate(now);
        configFileDO.setGmtModified(now);
        systemDao.saveConfigFile(configFileDO);
    }
}
