/*
 * Starts the Spring Boot application standalone through main or deployed in a servlet container,
 * using this class as the configuration source both ways.
 */
package com.ralvalor.pki.ldap;

import org.springframework.boot.SpringApplication;
import org.springframework.boot.autoconfigure.SpringBootApplication;
import org.springframework.boot.builder.SpringApplicationBuilder;
import org.springframework.boot.web.servlet.support.SpringBootServletInitializer;

@SpringBootApplication
public class LDAPApplication extends SpringBootServletInitializer {

	/**
	 * A servlet container calls this when it deploys the application as a WAR, because main does
	 * not run there.
	 */
	@Override
	protected SpringApplicationBuilder configure(SpringApplicationBuilder builder) {
		return builder.sources(LDAPApplication.class);
	}

	public static void main(String[] args) {
		SpringApplication.run(LDAPApplication.class, args);
	}

}
