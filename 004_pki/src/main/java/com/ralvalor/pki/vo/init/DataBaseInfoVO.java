/*
 * Database connection settings: address, port, database name, user name and password. Every field
 * except password must be present under bean validation, so an empty password is accepted.
 */
package com.ralvalor.pki.vo.init;

import javax.validation.constraints.NotNull;

import org.hibernate.validator.constraints.NotBlank;

/**
 * 数据库连接信息
 */
public class DataBaseInfoVO {

    /** 数据库地址 */
    @NotBlank
    private String ip;

    /** 数据库端口 */
    @NotNull
    private Integer port;

    /** 数据库名 */
    @NotBlank
    private String dbName;

    /** 用户名 */
    @NotBlank
    private String userName;

    /** 口令 */
    private String password;

    public String getIp() {
        return ip;
    }

    public void setIp(String ip) {
        this.ip = ip;
    }

    public Integer getPort() {
        return port;
    }

    public void setPort(Integer port) {
        this.port = port;
    }

    public String getDbName() {
        return dbName;
    }

    public void setDbName(String dbName) {
        this.dbName = dbName;
    }

    public String getUserName() {
        return userName;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    public String getPassword() {
        return password;
    }

    public void setPassword(String password) {
        this.password = password;
    }
}
