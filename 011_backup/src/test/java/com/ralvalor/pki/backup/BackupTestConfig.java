package com.ralvalor.pki.backup;

import com.ralvalor.pki.cache.RedisClient;
import com.ralvalor.pki.core.utils.SpringBeanUtils;
import com.ralvalor.pki.dao.DynamicDaoTemplate;
import com.ralvalor.pki.dao.DynamicDaoTemplateImpl;
import com.ralvalor.pki.dao.SpringDaoRunner;
import com.ralvalor.pki.dynamic.task.CronTaskRegistrar;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Properties;

import javax.sql.DataSource;

import org.nutz.dao.impl.NutDao;
import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.ComponentScan;
import org.springframework.context.annotation.Configuration;
import org.springframework.context.support.PropertySourcesPlaceholderConfigurer;
import org.springframework.core.io.ClassPathResource;
import org.springframework.jdbc.core.JdbcTemplate;
import org.springframework.jdbc.core.namedparam.NamedParameterJdbcTemplate;
import org.springframework.jdbc.datasource.DriverManagerDataSource;
import org.springframework.jdbc.datasource.init.ResourceDatabasePopulator;
import org.springframework.scheduling.concurrent.ThreadPoolTaskScheduler;

import redis.clients.jedis.JedisPool;

/**
 * 备份测试的上下文：011 的 DAO、服务与工具，047 的定时任务注册；MariaDB 库 t_011_backup（每次启动时重建），
 * 配置目录、Tomcat 配置目录（含带 HTTPS 连接器的 server.xml）、密码机配置目录、备份与恢复目录都在临时目录中
 * （阿里云密码机配置目录由 backup.hsm.ali.conf.path 设在配置目录之外）。
 */
@Configuration
@ComponentScan(basePackages = {"com.ralvalor.pki.backup.dao", "com.ralvalor.pki.backup.service", "com.ralvalor.pki.backup.util"})
public class BackupTestConfig {

    public static final String DB = "t_011_backup";
    static final String URL = "jdbc:mysql://127.0.0.1:3306/%s?useSSL=false&useUnicode=true&characterEncoding=utf8";

    /** 临时根目录 */
    public static final File ROOT;

    static {
        try {
            ROOT = Files.createTempDirectory("ra-011-test").toFile();
            File conf = new File(ROOT, "conf");
            File tomcat = new File(ROOT, "tomcat/conf");
            tomcat.mkdirs();
            new File(conf, "hsm/sanc").mkdirs();
            new File(conf, "hsm/yun").mkdirs();
            new File(ROOT, "hsm/ali").mkdirs();
            Files.write(new File(conf, "config.json").toPath(), "{\"isInit\":1}".getBytes(StandardCharsets.UTF_8));
            Files.write(new File(conf, "hsm/sanc/swsds.ini").toPath(), "[ServerInfo]".getBytes(StandardCharsets.UTF_8));
            Files.write(new File(tomcat, "server.xml").toPath(), ("<Server port=\"-1\"><Service name=\"Catalina\">"
                    + "<Connector port=\"8090\" protocol=\"HTTP/1.1\"/>"
                    + "<Connector port=\"8490\" protocol=\"org.apache.coyote.http11.Http11NioProtocol\" SSLEnabled=\"true\" "
                    + "scheme=\"https\" secure=\"true\"/></Service></Server>").getBytes(StandardCharsets.UTF_8));
            Files.write(new File(conf, "backup.json").toPath(), ("{\"backupPath\":\"" + new File(ROOT, "backup").getAbsolutePath()
                    + "\",\"recoverPath\":\"" + new File(ROOT, "recover").getAbsolutePath() + "\",\"isOpenAutoBackup\":0,"
                    + "\"fileRetentionPeriod\":30,\"incBackupPeriod\":1,\"totalBackupPeriod\":7}").getBytes(StandardCharsets.UTF_8));
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    @Bean
    public static PropertySourcesPlaceholderConfigurer placeholderConfigurer() {
        Properties properties = new Properties();
        properties.setProperty("system.database.type", "1");
        properties.setProperty("db.master.url", String.format(URL, DB));
        properties.setProperty("db.master.username", "pki");
        properties.setProperty("db.master.password", "pki");
        properties.setProperty("config.path", new File(ROOT, "conf").getAbsolutePath() + "/");
        properties.setProperty("backup.tomcat.conf.path", new File(ROOT, "tomcat/conf").getAbsolutePath());
        properties.setProperty("backup.hsm.ali.conf.path", new File(ROOT, "hsm/ali").getAbsolutePath());
        PropertySourcesPlaceholderConfigurer configurer = new PropertySourcesPlaceholderConfigurer();
        configurer.setProperties(properties);
        return configurer;
    }

    @Bean
    public DataSource dataSource() {
        JdbcTemplate root = new JdbcTemplate(new DriverManagerDataSource(String.format(URL, ""), "pki", "pki"));
        root.execute("DROP DATABASE IF EXISTS " + DB);
        root.execute("CREATE DATABASE " + DB + " DEFAULT CHARACTER SET utf8mb4");
        DriverManagerDataSource dataSource = new DriverManagerDataSource(String.format(URL, DB), "pki", "pki");
        new ResourceDatabasePopulator(new ClassPathResource("backup-test-schema.sql")).execute(dataSource);
        return dataSource;
    }

    @Bean
    public JdbcTemplate jdbcTemplate(DataSource dataSource) {
        return new JdbcTemplate(dataSource);
    }

    @Bean
    public DynamicDaoTemplate dynamicDaoTemplate(DataSource dataSource) {
        NutDao nutDao = new NutDao(dataSource);
        nutDao.setRunner(new SpringDaoRunner());
        return new DynamicDaoTemplateImpl(new NamedParameterJdbcTemplate(dataSource), nutDao);
    }

    @Bean(destroyMethod = "close")
    public JedisPool jedisPool() {
        return new JedisPool("127.0.0.1", 6379);
    }

    @Bean
    public RedisClient redisClient(JedisPool jedisPool) {
        return new RedisClient(jedisPool);
    }

    @Bean
    public ThreadPoolTaskScheduler taskScheduler() {
        ThreadPoolTaskScheduler scheduler = new ThreadPoolTaskScheduler();
        scheduler.setPoolSize(2);
        return scheduler;
    }

    @Bean
    public CronTaskRegistrar cronTaskRegistrar() {
        return new CronTaskRegistrar();
    }

    @Bean
    public SpringBeanUtils springBeanUtils() {
        return new SpringBeanUtils();
    }
}
