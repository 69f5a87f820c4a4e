/*
 * Spring Boot entry point that scans this package and its subpackages and starts the application
 * context.
 */
package com.ralvalor.pki.oas;

import org.springframework.boot.SpringApplication;
import org.springframework.boot.autoconfigure.SpringBootApplication;

/**
 * 客户端注册与 SM2 签名 JWT 颁发服务
 */
@SpringBootApplication
public class OasApplication {

    public static void main(String[] args) {
        SpringApplication.run(OasApplication.class, args);
    }
}
