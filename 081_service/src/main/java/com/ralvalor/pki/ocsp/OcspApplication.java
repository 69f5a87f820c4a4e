/*
 * Starts the OCSP responder, scanning components only in the init and certmanager packages. It
 * imports the shared DataSourceConfig and enables @Scheduled methods.
 */
package com.ralvalor.pki.ocsp;

import com.ralvalor.pki.dao.config.DataSourceConfig;

import org.springframework.boot.SpringApplication;
import org.springframework.boot.autoconfigure.SpringBootApplication;
import org.springframework.context.annotation.Import;
import org.springframework.scheduling.annotation.EnableScheduling;

/**
 * OCSP服务（响应者）启动类
 */
@SpringBootApplication(scanBasePackages = {"com.ralvalor.pki.ocsp.init", "com.ralvalor.pki.ocsp.certmanager"})
@Import(DataSourceConfig.class)
@EnableScheduling
public class OcspApplication {

    public static void main(String[] args) {
        SpringApplication.run(OcspApplication.class, args);
    }
}
