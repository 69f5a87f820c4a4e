/*
 * Holds fixed constants and, through Spring, copies the configured paths into static fields.
 */
package com.ralvalor.pki.common.config;

import com.ralvalor.pki.common.enums.AlgTypeEnum;

import java.io.File;

import org.springframework.beans.factory.annotation.Value;
import org.springframework.stereotype.Component;

/**
 * 系统常量及启动时读取的路径配置
 */
@Component
public class ConfigConstant {

    /**
     * 管理体系（管理员证书）CA所用算法
     */
    public static final int innerAdminSystemAlg = AlgTypeEnum.SM2.alg;

    /**
     * 配置文件目录：config.json、CA密钥库、授权文件
     */
    public static String config_path;

    /**
     * 静态文件目录
     */
    public static String static_file_path;

    /**
     * Spring calls this setter once when it creates the bean, so code reading config_path before
     * then sees null. mkdirs creates any missing directories and ignores failure.
     */
    @Value("${cams.config.path}")
    public void setConfigPath(String configPath) {
        config_path = configPath;
        new File(configPath).mkdirs();
    }

    /**
     * Unlike the config path, this directory is not created here.
     */
    @Value("${cams.static.path}")
    public void setStaticFilePath(String staticFilePath) {
        static_file_path = staticFilePath;
    }
}
