/*
 * Standalone entry point that builds a SecurityManager from IniSecurityManagerFactory's default
 * configuration and installs it as the process-wide manager.
 */
package com.ralvalor.pki.ra.security.service;

import org.apache.shiro.SecurityUtils;
import org.apache.shiro.config.IniSecurityManagerFactory;

public class serviceTest {
    public static void main(String[] args) {
        serviceTest serviceTest = new serviceTest();
        serviceTest.test();
    }
    public void test(){

        org.apache.shiro.config.IniSecurityManagerFactory shiroIniConfigFactory = new IniSecurityManagerFactory();
        org.apache.shiro.mgt.SecurityManager securityManager = (org.apache.shiro.mgt.SecurityManager) shiroIniConfigFactory.getInstance();
        // Sets the static, VM-wide manager that SecurityUtils falls back on when no manager is
        // bound to the current thread.
        SecurityUtils.setSecurityManager(securityManager);

    }
}
