/*
 * Builds the Spring context that the manager service tests share. A static block writes
 * config.json and container.json to a new temporary directory and sets the config.path system
 * property. The dataSource bean drops and recreates database t_105_manager and loads the RA server
 * schema. jedisPool deletes the ra:* keys in Redis database 9. JdbcTemplate, the nutz-based
 * DynamicDaoTemplate and the transaction manager all use that one DataSource. TestCa is registered
 * as the bean that implements the CA life-cycle and business interfaces.
 */
package com.ralvalor.pki.ra.service.manager.support;

import com.ralvalor.pki.cache.RedisClient;
import com.ralvalor.pki.dao.DynamicDaoTemplate;
import com.ralvalor.pki.dao.DynamicDaoTemplateImpl;
import com.ralvalor.pki.dao.SpringDaoRunner;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Set;

import javax.sql.DataSource;

import org.nutz.dao.impl.NutDao;
import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.ComponentScan;
import org.springframework.context.annotation.Configuration;
import org.springframework.context.annotation.PropertySource;
import org.springframework.context.support.PropertySourcesPlaceholderConfigurer;
import org.springframework.core.io.FileSystemResource;
import org.springframework.jdbc.core.JdbcTemplate;
import org.springframework.jdbc.core.namedparam.NamedParameterJdbcTemplate;
import org.springframework.jdbc.datasource.DataSourceTransactionManager;
import org.springframework.jdbc.datasource.DriverManagerDataSource;
import org.springframework.jdbc.datasource.init.ResourceDatabasePopulator;
import org.springframework.transaction.PlatformTransactionManager;
import org.springframework.transaction.annotation.EnableTransactionManagement;

import redis.clients.jedis.Jedis;
import redis.clients.jedis.JedisPool;
import redis.clients.jedis.JedisPoolConfig;

/**
 * 105 服务测试的 Spring 上下文：090 的 DAO、087 的缓存、105 的服务、009 的审计日志 DAO，
 * MariaDB 库 t_105_manager（每次启动时重建）、本机 Redis 库 9；CA 由 {@link TestCa} 代替（不走 CMP 往返）。
 */
@Configuration
@EnableTransactionManagement
@PropertySource("classpath:ra-test.properties")
@ComponentScan(basePackages = {"com.ralvalor.pki.ra.manager.dao", "com.ralvalor.pki.ra.cache", "com.ralvalor.pki.ra.core",
        "com.ralvalor.pki.ra.service.manager", "com.ralvalor.pki.ra.security.service", "com.ralvalor.pki.auditlog.dao"})
public class RaTestConfig {

    // %s takes the database name; an empty name connects to the server with no default database,
    // which the DROP and CREATE statements need.
    static final String URL = "jdbc:mysql://127.0.0.1:3306/%s?useSSL=false&useUnicode=true&characterEncoding=utf8";

    /** 测试的 config.path（以 / 结尾），内有 config.json、container.json */
    public static final String CONFIG_PATH;

    static {
        try {
            // createTempDirectory makes a new directory on each run, so files from an earlier run
            // are never picked up.
            File dir = Files.createTempDirectory("ra-105-test").toFile();
            // The whole configuration is this one literal; change a value here to change what the
            // tests run with.
            Files.write(new File(dir, "config.json").toPath(), ("{\"initStep\":9,\"isInit\":1,\"isHsm\":0,"
                    + "\"keyAlgName\":\"RSA\",\"sigAlgName\":\"SHA256withRSA\",\"raBaseDn\":\"\",\"defaultContainer\":\"0\","
                    + "\"caServerConf\":{\"caServerIp\":\"127.0.0.1\",\"caServerPort\":0},\"raServerConfig\":{\"keyIndex\":0},"
                    + "\"archiveConfigBean\":{\"maxAuditLogLimit\":100000,\"autoArchiveFlag\":0,"
                    + "\"autoArchiveCron\":\"0 0 21 1 * ?\",\"autoArchivePeriod\":1,\"autoArchiveAgo\":30}}")
                    .getBytes(StandardCharsets.UTF_8));
            Files.write(new File(dir, "container.json").toPath(),
                    "{\"defaultContainer\":\"0\"}".getBytes(StandardCharsets.UTF_8));
            // Set inside the static initializer, so it is in place once the class is initialized,
            // which happens before any of its @Bean methods run.
            CONFIG_PATH = dir.getAbsolutePath() + "/";
            System.setProperty("config.path", CONFIG_PATH);
        } catch (Exception e) {
            // Any I/O failure becomes an unchecked exception, which fails class initialization and
            // with it the whole context.
            throw new IllegalStateException(e);
        }
    }

    @Bean
    public static PropertySourcesPlaceholderConfigurer placeholderConfigurer() {
        return new PropertySourcesPlaceholderConfigurer();
    }

    @Bean
    public DataSource dataSource() {
        // Dropping and then recreating the database means every context start begins from an empty
        // schema, which RaTestBase's seeding relies on.
        new JdbcTemplate(new DriverManagerDataSource(String.format(URL, ""), "pki", "pki"))
                .execute("DROP DATABASE IF EXISTS t_105_manager");
        new JdbcTemplate(new DriverManagerDataSource(String.format(URL, ""), "pki", "pki"))
                .execute("CREATE DATABASE t_105_manager DEFAULT CHARACTER SET utf8mb4");
        // Only this data source, bound to the new database, is returned; the schema script path is
        // resolved against the working directory, so ra-server must sit beside the directory the
        // tests run from.
        DriverManagerDataSource dataSource = new DriverManagerDataSource(String.format(URL, "t_105_manager"), "pki", "pki");
        // the RA server's own schema
        new ResourceDatabasePopulator(new FileSystemResource("../ra-server/src/main/resources/schema.sql")).execute(dataSource);
        return dataSource;
    }

    @Bean
    public JdbcTemplate jdbcTemplate(DataSource dataSource) {
        return new JdbcTemplate(dataSource);
    }

    /** 与 045 的 DataSourceConfig 相同：nutz 经 SpringDaoRunner 取连接，加入 Spring 管理的事务 */
    @Bean
    public DynamicDaoTemplate dynamicDaoTemplate(DataSource dataSource) {
        NutDao nutDao = new NutDao(dataSource);
        nutDao.setRunner(new SpringDaoRunner());
        // The named-parameter template and NutDao wrap the same DataSource, so both reach the
        // freshly built database.
        return new DynamicDaoTemplateImpl(new NamedParameterJdbcTemplate(dataSource), nutDao);
    }

    @Bean
    public PlatformTransactionManager transactionManager(DataSource dataSource) {
        // Gives @EnableTransactionManagement a manager over the same DataSource that the DAOs use.
        return new DataSourceTransactionManager(dataSource);
    }

    /**
     * Redis 库 9：RA 的键名（ra:*）是代码中固定的，不能另加前缀，故用单独的库；
     * 启动时删去其中的 ra:* 键，因库表每次重建，缓存的模板、序号等不能留到下一次
     */
    @Bean(destroyMethod = "close")
    public JedisPool jedisPool() {
        // Default pool settings, local host, port 6379, a 5000 ms timeout, no password, and
        // database index 9.
        JedisPool pool = new JedisPool(new JedisPoolConfig(), "127.0.0.1", 6379, 5000, null, 9);
        // try-with-resources returns the connection to the pool before the pool is handed to
        // Spring.
        try (Jedis jedis = pool.getResource()) {
            Set<String> keys = jedis.keys("ra:*");
            // Redis DEL needs at least one key, so the empty case is skipped.
            if (!keys.isEmpty()) {
                jedis.del(keys.toArray(new String[0]));
            }
        }
        return pool;
    }

    @Bean
    public RedisClient redisClient(JedisPool jedisPool) {
        return new RedisClient(jedisPool);
    }

    @Bean
    public TestCa testCa() {
        // A single TestCa per context, whose keys, certificates and recorded maps are shared by
        // RaTestBase and every test.
        return new TestCa();
    }
}
