/*
 * Starts the Spring Boot application, scanning only the listed com.ralvalor.pki subpackages and
 * enabling scheduled tasks. It can run on its own through main or inside a servlet container
 * through the initializer.
 */
package com.ralvalor.pki;

import org.springframework.boot.SpringApplication;
import org.springframework.boot.autoconfigure.SpringBootApplication;
import org.springframework.boot.builder.SpringApplicationBuilder;
import org.springframework.boot.web.servlet.support.SpringBootServletInitializer;
import org.springframework.scheduling.annotation.EnableScheduling;

/**
 * CAMS 证书管理系统启动类
 */
@SpringBootApplication(scanBasePackages = {"com.ralvalor.pki.controller", "com.ralvalor.pki.aop",
        "com.ralvalor.pki.handler", "com.ralvalor.pki.filter", "com.ralvalor.pki.service", "com.ralvalor.pki.dao",
        "com.ralvalor.pki.common", "com.ralvalor.pki.security"})
@EnableScheduling
public class CamsApplication extends SpringBootServletInitializer {

    public static void main(String[] args) {
        SpringApplication.run(CamsApplication.class, args);
    }

    @Override
    protected SpringApplicationBuilder configure(SpringApplicationBuilder builder) {
        // A servlet container calls this instead of main, so this class must be the source here
        // too, or the scan and scheduling setup would not apply.
        return builder.sources(CamsApplication.class);
    }
}
