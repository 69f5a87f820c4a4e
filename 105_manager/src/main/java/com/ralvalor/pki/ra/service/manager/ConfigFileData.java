/*
 * Builds the Config bean at startup. It prefers the config.json that systemService returns;
 * otherwise it loads the global config file, fills in the default container and an empty RA base
 * DN, and saves the result. Either way the config is published through CommonVariable.
 */
package com.ralvalor.pki.ra.service.manager;

import com.ralvalor.pki.ra.core.common.CommonVariable;
import com.ralvalor.pki.ra.core.config.Config;
import com.ralvalor.pki.ra.core.constant.PathConstants;
import com.ralvalor.pki.ra.core.util.file.FileUtils;
import com.ralvalor.pki.ra.service.manager.system.SystemService;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;

/**
 * 系统启动时初始化缓存配置文件到内存
 */
@Configuration
public class ConfigFileData {

    private Logger logger = LoggerFactory.getLogger(getClass());
    @Autowired
    private SystemService systemService;

    @Bean
    public Config configFile() {
        try {
            Config config = systemService.getConfigFile("config.json");
            if(null == config) {
                config = Config.getConfig(PathConstants.GLOBAL_CONF_FILE_PATH);
                String content = FileUtils.read(PathConstants.DEFAULT_CONTAINER_PATH);
                // Keeps the characters from index 21 up to two before the end; content shorter
                // than 23 characters throws here and surfaces as the IllegalStateException below.
                config.setDefaultContainer(content.substring(21,content.length()-2));
                config.setRaBaseDn("");
                systemService.saveConfigFile(config);
            }
            logger.info("系统启动加载config.json配置文件：{}",config);
            CommonVariable.setConfig(config);
            return config;
        } catch (Exception e) {
            logger.error("加载config.json配置文件失败",e);
            // Rethrowing fails bean creation, so the Spring context does not start without a
            // config.
            throw new IllegalStateException("加载config.json配置文件失败", e);
        }
    }
}
