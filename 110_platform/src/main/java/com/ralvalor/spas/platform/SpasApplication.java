/*
 * Boots the Spring application with Dubbo services and discovery-client registration enabled, and
 * scans every package under com.ralvalor.spas so beans outside this package load too.
 */
package com.ralvalor.spas.platform;

import org.apache.dubbo.config.spring.context.annotation.EnableDubbo;
import org.springframework.boot.SpringApplication;
import org.springframework.boot.autoconfigure.SpringBootApplication;
import org.springframework.cloud.client.discovery.EnableDiscoveryClient;
import org.springframework.context.annotation.ComponentScan;

@EnableDubbo
@EnableDiscoveryClient
@SpringBootApplication
@ComponentScan({"com.ralvalor.spas"})
public class SpasApplication {

    public static void main(String[] args) {
        SpringApplication.run(SpasApplication.class, args);
    }
}
