/*
 * Holds the master database URL and decrypted user name, which Spring injects into static fields,
 * and splits the JDBC URL into host, port and schema name.
 */
package com.ralvalor.pki.common.config;

import com.ralvalor.pki.dao.EncryptUtils;

import java.net.URI;
import java.util.LinkedHashMap;
import java.util.Map;

import org.springframework.beans.factory.annotation.Value;
import org.springframework.stereotype.Component;

/**
 * 当前数据库连接信息（配置项 db.master.*）
 */
@Component
public class DbConfigInfoConstant {

    private static String url;

    private static String userName;

    @Value("${db.master.url}")
    public void setUrl(String dbUrl) {
        url = dbUrl;
    }

    @Value("${db.master.username}")
    public void setUserName(String dbUserName) {
        userName = EncryptUtils.decrypt(dbUserName);
    }

    /**
     * 解析 jdbc:mysql://ip:port/dbName?... 得到数据库地址、端口、库名及用户名
     */
    public static Map<String, Object> getDbConfigInfo() {
        URI uri = URI.create(url.substring("jdbc:".length()));
        Map<String, Object> info = new LinkedHashMap<>();
        info.put("ip", uri.getHost());
        info.put("port", uri.getPort());
        info.put("dbName", uri.getPath().substring(1));
        info.put("userName", userName);
        return info;
    }
}
