package com.ralvalor.pki.monitor;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.ralvalor.pki.core.bean.CoreResult;
import com.ralvalor.pki.dao.DynamicDaoTemplate;
import com.ralvalor.pki.dao.DynamicDaoTemplateImpl;
import com.ralvalor.pki.dao.SpringDaoRunner;
import com.ralvalor.pki.monitor.bean.DiskData;
import com.ralvalor.pki.monitor.bean.MemoryData;
import com.ralvalor.pki.monitor.bean.NicData;
import com.ralvalor.pki.monitor.dao.MonitorCpuDao;
import com.ralvalor.pki.monitor.service.MonitorService;
import com.ralvalor.pki.monitor.service.MonitorServiceImpl;
import com.ralvalor.pki.monitor.service.bean.MonitorCpuVO;

import java.util.List;
import java.util.Map;
import java.util.Properties;

import javax.sql.DataSource;

import org.junit.jupiter.api.Test;
import org.nutz.dao.impl.NutDao;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;
import org.springframework.context.annotation.Import;
import org.springframework.context.support.PropertySourcesPlaceholderConfigurer;
import org.springframework.jdbc.core.JdbcTemplate;
import org.springframework.jdbc.core.namedparam.NamedParameterJdbcTemplate;
import org.springframework.jdbc.datasource.DriverManagerDataSource;
import org.springframework.test.context.junit.jupiter.SpringJUnitConfig;

/**
 * 本机运行情况（/proc）：内存、磁盘、网卡、运行时长，CPU 利用率采集入库后按近三小时查出
 */
@SpringJUnitConfig(MonitorServiceTest.Config.class)
class MonitorServiceTest {

    /**
     * The %s is filled with an empty string for the server-level connection and with the test
     * database name for the data source.
     */
    static final String URL = "jdbc:mysql://127.0.0.1:3306/%s?useSSL=false&useUnicode=true&characterEncoding=utf8";

    @Configuration
    @Import({MonitorServiceImpl.class, MonitorCpuDao.class})
    static class Config {

        // Declared static so that Spring registers the placeholder configurer before other beans
        // are processed; any ${system.database.type} placeholder in the imported beans resolves to
        // "1".
        @Bean
        static PropertySourcesPlaceholderConfigurer placeholderConfigurer() {
            Properties properties = new Properties();
            properties.setProperty("system.database.type", "1");
            PropertySourcesPlaceholderConfigurer configurer = new PropertySourcesPlaceholderConfigurer();
            configurer.setProperties(properties);
            return configurer;
        }

        @Bean
        DataSource dataSource() {
            // Connects without a schema so the test database can be dropped and recreated, which
            // gives every run an empty monitor_cpu table. The one-row assertion at the end depends
            // on this.
            JdbcTemplate root = new JdbcTemplate(new DriverManagerDataSource(String.format(URL, ""), "pki", "pki"));
            root.execute("DROP DATABASE IF EXISTS t_078_monitor");
            root.execute("CREATE DATABASE t_078_monitor DEFAULT CHARACTER SET utf8mb4");
            DriverManagerDataSource dataSource = new DriverManagerDataSource(String.format(URL, "t_078_monitor"), "pki", "pki");
            // The columns mirror MonitorCpuDO: an auto-increment id, a decimal(10,5) utilization
            // and a datetime gmt_create.
            new JdbcTemplate(dataSource).execute("CREATE TABLE monitor_cpu (id bigint NOT NULL AUTO_INCREMENT, "
                    + "utilization decimal(10,5) DEFAULT NULL, gmt_create datetime DEFAULT NULL, PRIMARY KEY (id))");
            return dataSource;
        }

        @Bean
        DynamicDaoTemplate dynamicDaoTemplate(DataSource dataSource) {
            // NutDao and the named-parameter template handed to DynamicDaoTemplateImpl share one
            // data source, so both see the same test database.
            NutDao nutDao = new NutDao(dataSource);
            nutDao.setRunner(new SpringDaoRunner());
            return new DynamicDaoTemplateImpl(new NamedParameterJdbcTemplate(dataSource), nutDao);
        }
    }

    @Autowired
    MonitorService monitorService;

    @Test
    void readMachineFigures() {
        long now = System.currentTimeMillis();
        // getInfo is read as Object, so each result is cast to the bean type expected in that
        // slot; a different type fails the test with ClassCastException.
        MemoryData memory = (MemoryData) monitorService.monitorMemoryData(now).getInfo();
        // Usage must be a percentage above 0 and at most 100.
        assertTrue(memory.getTotal() > 0 && memory.getUsed() > 0 && memory.getUsage() > 0 && memory.getUsage() <= 100);
        DiskData disk = (DiskData) monitorService.monitorDiskData(now).getInfo();
        assertTrue(disk.getTotal() > 0 && disk.getTotal() >= disk.getUsed());
        NicData nic = (NicData) monitorService.monitorNickData(now).getInfo();
        assertNotNull(nic.getList());
        // Uptime is returned as a map with the key "runTime", not as a SystemRuntimeData bean.
        Map<?, ?> runtime = (Map<?, ?>) monitorService.monitorSystemRunTimeData(now).getInfo();
        assertNotNull(runtime.get("runTime"));

        // monitorCpu must report SUCCESS after storing one sample. getCpuData, queried with the
        // current time, must then return exactly that one entry.
        assertEquals(CoreResult.SUCCESS, monitorService.monitorCpu().getCode());
        @SuppressWarnings("unchecked")
        List<MonitorCpuVO> cpu = (List<MonitorCpuVO>) monitorService.getCpuData(System.currentTimeMillis()).getInfo();
        assertEquals(1, cpu.size());
    }
}
