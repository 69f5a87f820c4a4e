/*
 * Serves files from the directory in ConfigConstant.static_file_path under request paths beginning
 * with static.
 */
package com.ralvalor.pki.handler;

import com.ralvalor.pki.common.config.ConfigConstant;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.context.annotation.Configuration;
import org.springframework.web.servlet.config.annotation.ResourceHandlerRegistry;
import org.springframework.web.servlet.config.annotation.WebMvcConfigurerAdapter;

/**
 * 静态资源访问路径配置
 */
@Configuration
public class StaticResourcesHandler extends WebMvcConfigurerAdapter {
    private static final Logger logger = LoggerFactory.getLogger(StaticResourcesHandler.class);

    /**
     * 设置静态文件访问路径
     * @param registry
     */
    @Override
    public void addResourceHandlers(ResourceHandlerRegistry registry) {
        // The file: prefix makes Spring resolve a filesystem directory, and the trailing slash
        // keeps relative paths inside it, so static/a/b.png maps to the configured directory's
        // a/b.png.
        String resourceLocation = "file:"+ ConfigConstant.static_file_path+"/";
        registry.addResourceHandler("static/**").addResourceLocations(resourceLocation);
        super.addResourceHandlers(registry);
        logger.debug("加载静态文件访问路径：{}",resourceLocation);
    }

}
