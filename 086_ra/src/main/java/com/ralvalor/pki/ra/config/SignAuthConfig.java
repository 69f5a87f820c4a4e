package com.ralvalor.pki.ra.config;

import org.springframework.context.annotation.ComponentScan;
import org.springframework.context.annotation.Configuration;

/**
 * Registers beans from every package under com.ralvalor.pki.ca in this application context.
 */
@Configuration
@ComponentScan(value="com.ralvalor.pki.ca.**")
public class SignAuthConfig {
	
}
