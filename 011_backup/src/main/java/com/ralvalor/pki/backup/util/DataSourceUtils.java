/*
 * Gives the backup code the master database connection settings. The URL is returned as
 * configured, while the username and password pass through EncryptUtils.decrypt on every getter
 * call. dbUrlSplit breaks a JDBC URL into host, port and database name.
 */
package com.ralvalor.pki.backup.util;

import com.ralvalor.pki.dao.EncryptUtils;

import java.net.URI;

import org.springframework.beans.factory.annotation.Value;
import org.springframework.stereotype.Component;

/**
 * 主库连接信息（db.master.*，用户名与口令可为SM4密文）
 */
@Component
public class DataSourceUtils {

    @Value("${db.master.url}")
    private String dbUrl;

    @Value("${db.master.username}")
    private String dbUsername;

    @Value("${db.master.password}")
    private String dbPassword;

    public String getDbUrl() {
        return dbUrl;
    }

    public String getDbUsername() {
        return EncryptUtils.decrypt(dbUsername);
    }

    public String getDbPassword() {
        return EncryptUtils.decrypt(dbPassword);
    }

    /**
     * 拆分JDBC地址，如 jdbc:mysql://127.0.0.1:3306/ra?useSSL=false 得到 {127.0.0.1, 3306, ra}
     *
     * @param url JDBC地址
     * @return {主机, 端口, 库名}
     */
    public String[] dbUrlSplit(String url) {
        URI uri = URI.create(url.substring("jdbc:".length()));
        // URI.getPort returns -1 when the URL names no port, so the MySQL default 3306 is used
        // instead.
        String port = uri.getPort() == -1 ? "3306" : String.valueOf(uri.getPort());
        return new String[]{uri.getHost(), port, uri.getPath().substring(1)};
    }
}
