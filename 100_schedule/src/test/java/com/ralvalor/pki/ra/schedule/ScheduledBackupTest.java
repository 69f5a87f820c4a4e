/*
 * Starts a Spring context with the backup DAO, service and util packages plus
 * ApplicationInitServiceImpl. The context runs against a freshly recreated local MySQL schema,
 * local Redis and a temp directory holding backup.json. The first test counts the tasks held by
 * CronTaskRegistrar after enabling auto backup and after a manual backup. It then polls pki_backup
 * until the manual backup row reports status 1. The second test runs SubscriberThread on a named
 * Redis connection and kills that connection. It then publishes until a message arrives again,
 * which shows the thread subscribes again after losing its connection.
 */
package com.ralvalor.pki.ra.schedule;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.ralvalor.pki.cache.RedisClient;
import com.ralvalor.pki.core.utils.SpringBeanUtils;
import com.ralvalor.pki.dao.DynamicDaoTemplate;
import com.ralvalor.pki.dao.DynamicDaoTemplateImpl;
import com.ralvalor.pki.dao.SpringDaoRunner;
import com.ralvalor.pki.dynamic.task.CronTaskRegistrar;
import com.ralvalor.pki.ra.core.constant.RaRedisKey;
import com.ralvalor.pki.ra.schedule.service.ApplicationInitService;
import com.ralvalor.pki.ra.schedule.service.impl.ApplicationInitServiceImpl;
import com.ralvalor.pki.ra.schedule.subscriber.Subscriber;
import com.ralvalor.pki.ra.schedule.subscriber.SubscriberThread;
import com.ralvalor.pki.ra.service.manager.system.SystemService;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Map;
import java.util.Properties;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import javax.sql.DataSource;

import org.apache.commons.pool2.impl.GenericObjectPoolConfig;
import org.junit.jupiter.api.Test;
import org.mockito.Mockito;
import org.nutz.dao.impl.NutDao;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.ComponentScan;
import org.springframework.context.annotation.Configuration;
import org.springframework.context.annotation.Import;
import org.springframework.context.support.PropertySourcesPlaceholderConfigurer;
import org.springframework.jdbc.core.JdbcTemplate;
import org.springframework.jdbc.core.namedparam.NamedParameterJdbcTemplate;
import org.springframework.jdbc.datasource.DriverManagerDataSource;
import org.springframework.scheduling.concurrent.ThreadPoolTaskScheduler;
import org.springframework.test.context.junit.jupiter.SpringJUnitConfig;
import org.springframework.test.util.ReflectionTestUtils;

import redis.clients.jedis.Jedis;
import redis.clients.jedis.JedisPool;

/**
 * 定时备份：开启自动备份时登记全量、增量、清理三个定时任务；手工备份登记为两秒后执行一次的定时任务并完成全量备份
 */
@SpringJUnitConfig(ScheduledBackupTest.Config.class)
class ScheduledBackupTest {

    static final String URL = "jdbc:mysql://127.0.0.1:3306/%s?useSSL=false&useUnicode=true&characterEncoding=utf8";
    /**
     * Set once in the static block, before the context starts, so the static placeholder bean can
     * build its paths from it.
     */
    static final File ROOT;

    static {
        try {
            ROOT = Files.createTempDirectory("ra-100-test").toFile();
            File conf = new File(ROOT, "conf");
            // Creates the directory named by backup.tomcat.conf.path, so that path exists before
            // any backup runs.
            new File(ROOT, "tomcat/conf").mkdirs();
            conf.mkdirs();
            // Auto backup is switched on here, so initBackupConfig is expected to register three
            // tasks. The backup and recover folders live under the temp directory.
            Files.write(new File(conf, "backup.json").toPath(), ("{\"backupPath\":\"" + new File(ROOT, "backup").getAbsolutePath()
                    + "\",\"recoverPath\":\"" + new File(ROOT, "recover").getAbsolutePath() + "\",\"isOpenAutoBackup\":1,"
                    + "\"fileRetentionPeriod\":30,\"incBackupPeriod\":1,\"totalBackupPeriod\":7}").getBytes(StandardCharsets.UTF_8));
        } catch (Exception e) {
            // A static initializer cannot throw checked exceptions, so the IOException is wrapped.
            throw new IllegalStateException(e);
        }
    }

    @Configuration
    @ComponentScan(basePackages = {"com.ralvalor.pki.backup.dao", "com.ralvalor.pki.backup.service", "com.ralvalor.pki.backup.util"})
    @Import(ApplicationInitServiceImpl.class)
    static class Config {

        // Declared static so Spring can create this BeanFactoryPostProcessor early and resolve
        // ${...} placeholders in the scanned beans.
        @Bean
        static PropertySourcesPlaceholderConfigurer placeholderConfigurer() {
            Properties properties = new Properties();
            properties.setProperty("system.database.type", "1");
            properties.setProperty("cluster.deployment.type", "0");
            properties.setProperty("db.master.url", String.format(URL, "t_100_schedule"));
            properties.setProperty("db.master.username", "pki");
            properties.setProperty("db.master.password", "pki");
            properties.setProperty("config.path", new File(ROOT, "conf").getAbsolutePath() + "/");
            properties.setProperty("backup.tomcat.conf.path", new File(ROOT, "tomcat/conf").getAbsolutePath());
            PropertySourcesPlaceholderConfigurer configurer = new PropertySourcesPlaceholderConfigurer();
            configurer.setProperties(properties);
            return configurer;
        }

        @Bean
        DataSource dataSource() {
            JdbcTemplate root = new JdbcTemplate(new DriverManagerDataSource(String.format(URL, ""), "pki", "pki"));
            // Dropping and recreating the schema whenever the context starts means no old backup
            // rows remain. Without this, the status and remark queries could match rows from
            // earlier runs.
            root.execute("DROP DATABASE IF EXISTS t_100_schedule");
            root.execute("CREATE DATABASE t_100_schedule DEFAULT CHARACTER SET utf8mb4");
            DriverManagerDataSource dataSource = new DriverManagerDataSource(String.format(URL, "t_100_schedule"), "pki", "pki");
            // Only pki_backup is created. The scanned backup DAO must find these column names.
            new JdbcTemplate(dataSource).execute("CREATE TABLE pki_backup (id bigint NOT NULL AUTO_INCREMENT, parent_id bigint, "
                    + "backup_name varchar(64), backup_type tinyint, backup_mode tinyint, backup_status tinyint, "
                    + "backup_file_size decimal(10,2), config_file_hash varchar(32), sql_file_hash varchar(32), "
                    + "each_config_file_hash text, remark varchar(60), backup_file_path varchar(1024), file_expired tinyint, "
                    + "gmt_create datetime, gmt_modified datetime, fail_msg varchar(128), PRIMARY KEY (id))");
            return dataSource;
        }

        @Bean
        JdbcTemplate jdbcTemplate(DataSource dataSource) {
            return new JdbcTemplate(dataSource);
        }

        // Both the NamedParameterJdbcTemplate and the NutDao use the same data source, so they
        // work on the same schema.
        @Bean
        DynamicDaoTemplate dynamicDaoTemplate(DataSource dataSource) {
            NutDao nutDao = new NutDao(dataSource);
            nutDao.setRunner(new SpringDaoRunner());
            return new DynamicDaoTemplateImpl(new NamedParameterJdbcTemplate(dataSource), nutDao);
        }

        // close is run when the context shuts down, releasing the pool's connections.
        @Bean(destroyMethod = "close")
        JedisPool jedisPool() {
            return new JedisPool("127.0.0.1", 6379);
        }

        @Bean
        RedisClient redisClient(JedisPool jedisPool) {
            return new RedisClient(jedisPool);
        }

        @Bean
        ThreadPoolTaskScheduler taskScheduler() {
            ThreadPoolTaskScheduler scheduler = new ThreadPoolTaskScheduler();
            scheduler.setPoolSize(2);
            return scheduler;
        }

        @Bean
        CronTaskRegistrar cronTaskRegistrar() {
            return new CronTaskRegistrar();
        }

        @Bean
        SpringBeanUtils springBeanUtils() {
            return new SpringBeanUtils();
        }

        /** 定时备份用不到系统配置（归档、周期审计才用） */
        @Bean
        SystemService systemService() {
            // The mock returns default values for every call.
            return Mockito.mock(SystemService.class);
        }
    }

    @Autowired
    ApplicationInitService applicationInitService;

    @Autowired
    CronTaskRegistrar cronTaskRegistrar;

    @Autowired
    JdbcTemplate jdbc;

    /**
     * Reads CronTaskRegistrar's private scheduledTasks map by reflection. Its size is the number
     * of registered tasks.
     */
    private int scheduledTasks() throws Exception {
        Field field = CronTaskRegistrar.class.getDeclaredField("scheduledTasks");
        field.setAccessible(true);
        return ((Map<?, ?>) field.get(cronTaskRegistrar)).size();
    }

    @Test
    void scheduledBackupIsRegisteredAndRuns() throws Exception {
        // With isOpenAutoBackup set to 1, three tasks are expected.
        applicationInitService.initBackupConfig();
        assertEquals(3, scheduledTasks());

        // backupType 0 plus a remark. The manual backup adds one more registered task, making
        // four.
        applicationInitService.artificialBackup("{\"backupType\":0,\"remark\":\"定时任务测试\"}");
        assertEquals(4, scheduledTasks());
        Integer status = null;
        // Polls at most 40 times, 500 ms apart, about 20 seconds. Writing the check as
        // Integer.valueOf(1).equals(status) keeps it safe while status is still null because no
        // row exists yet.
        for (int i = 0; i < 40 && !Integer.valueOf(1).equals(status); i++) {
            Thread.sleep(500);
            // The extractor returns null when there is no backup_mode = 1 row, which keeps the
            // loop going.
            status = jdbc.query("SELECT backup_status FROM pki_backup WHERE backup_mode = 1 ORDER BY id DESC LIMIT 1",
                    rs -> rs.next() ? rs.getInt(1) : null);
        }
        assertEquals(Integer.valueOf(1), status);
        // queryForObject expects exactly one row. That holds because the schema is recreated and
        // only this test starts a manual backup.
        assertEquals("定时任务测试", jdbc.queryForObject("SELECT remark FROM pki_backup WHERE backup_mode = 1", String.class));
    }

    @Test
    void subscriberSubscribesAgainAfterItsConnectionIsLost() throws Exception {
        // A thread-safe queue, because onMessage runs on the subscriber thread while the test
        // thread polls.
        BlockingQueue<String> received = new LinkedBlockingQueue<>();
        Subscriber subscriber = new Subscriber() {
            @Override
            public void onMessage(String channel, String message) {
                received.add(message);
            }
        };
        SubscriberThread thread = new SubscriberThread();
        // The client name tags the subscriber's connection so it can be found in CLIENT LIST. The
        // separate Jedis connection is used for admin commands and publishing.
        try (JedisPool pool = new JedisPool(new GenericObjectPoolConfig(), "127.0.0.1", 6379, 2000, null, 0, "ra-subscriber-test");
             Jedis jedis = new Jedis("127.0.0.1", 6379)) {
            // The thread is created outside Spring, so its dependencies are injected by
            // reflection.
            ReflectionTestUtils.setField(thread, "redisClient", new RedisClient(pool));
            ReflectionTestUtils.setField(thread, "subscriber", subscriber);
            thread.start();
            String line = null;
            // Waits up to 50 × 100 ms for a connection with this name and cmd=subscribe. Only then
            // is the subscription live and worth killing.
            for (int i = 0; i < 50 && line == null; i++) {
                Thread.sleep(100);
                for (String client : jedis.clientList().split("\n")) {
                    line = client.contains("name=ra-subscriber-test") && client.contains("cmd=subscribe") ? client : line;
                }
            }
            jedis.clientKill(line.split("addr=")[1].split(" ")[0]);
            boolean again = false;
            // Publishes again on each try, because a message sent before the new subscription
            // exists is lost. The loop allows up to 30 tries of 500 ms each.
            for (int i = 0; i < 30 && !again; i++) {
                jedis.publish(RaRedisKey.CHANNEL_BACKUP_ACTIFICIAL, "again");
                again = "again".equals(received.poll(500, TimeUnit.MILLISECONDS));
            }
            assertTrue(again);
            // Unsubscribes before join, so the thread can finish. join waits at most five seconds.
            subscriber.unsubscribe();
            thread.join(5000);
        }
    }
}
