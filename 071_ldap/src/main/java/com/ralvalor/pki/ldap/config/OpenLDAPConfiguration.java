/*
 * Holds the openldap.* settings that Spring Boot binds through the setters at startup. Because the
 * class is a component, other beans receive the filled instance by injection. The publication test
 * reads openldap.host, openldap.port and openldap.containerName directly with @Value, so it builds
 * URLs against the same directory.
 */
package com.ralvalor.pki.ldap.config;

import org.springframework.boot.context.properties.ConfigurationProperties;
import org.springframework.stereotype.Component;

/**
 * LDAP目录服务器的连接参数（openldap.*）
 * containerName 为存放证书、CRL的容器节点dn；发布的dn不在其下时，在其后接上它，如 c=CN
 */
@Component
@ConfigurationProperties(prefix = "openldap")
public class OpenLDAPConfiguration {

    private String host;
    /**
     * The port is an int, so it stays 0 when openldap.port is not configured.
     */
    private int port;
    /**
     * The root DN and password are stored exactly as configured; nothing here checks or derives
     * them.
     */
    private String rootDn;
    private String rootPassword;
    private String containerName;

    public String getHost() {
        return host;
    }

    public void setHost(String host) {
        this.host = host;
    }

    public int getPort() {
        return port;
    }

    public void setPort(int port) {
        this.port = port;
    }

    public String getRootDn() {
        return rootDn;
    }

    public void setRootDn(String rootDn) {
        this.rootDn = rootDn;
    }

    public String getRootPassword() {
        return rootPassword;
    }

    public void setRootPassword(String rootPassword) {
        this.rootPassword = rootPassword;
    }

    public String getContainerName() {
        return containerName;
    }

    public void setContainerName(String containerName) {
        this.containerName = containerName;
    }
}
