/*
 * Integration tests against a MySQL-protocol server on localhost. They assemble DataSourceConfig
 * from dynamic properties and recreate table t_demo before each test. They then check entity CRUD,
 * paging and named-parameter SQL through DynamicDaoTemplate, rollback of mixed nutz and JDBC
 * writes inside DemoServiceImpl, and routing of read-only transactions to the slave. The routing
 * test reads back the database names t_045_dao and t_045_dao_slave set in the properties.
 */
package com.ralvalor.pki.dao;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;

import com.ralvalor.pki.dao.config.DataSourceConfig;
import com.ralvalor.pki.dao.service.demo.DemoServiceImpl;
import com.ralvalor.pki.dao.service.demo.DemoServiceImpl.DemoDO;

import java.util.Arrays;
import java.util.List;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.nutz.dao.Chain;
import org.nutz.dao.Cnd;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;
import org.springframework.context.annotation.EnableAspectJAutoProxy;
import org.springframework.context.annotation.Import;
import org.springframework.jdbc.core.namedparam.MapSqlParameterSource;
import org.springframework.test.context.DynamicPropertyRegistry;
import org.springframework.test.context.DynamicPropertySource;
import org.springframework.test.context.junit.jupiter.SpringJUnitConfig;
import org.springframework.transaction.support.TransactionTemplate;

/**
 * DataSourceConfig装配的数据访问与事务，连接本机MariaDB：主库t_045_dao，从库t_045_dao_slave
 */
@SpringJUnitConfig(DynamicDaoTemplateTest.TestConfig.class)
class DynamicDaoTemplateTest {

    /**
     * %s takes the database name, and createDatabaseIfNotExist lets the driver create that
     * database on first connect.
     */
    private static final String URL = "jdbc:mysql://127.0.0.1:3306/%s?createDatabaseIfNotExist=true&useSSL=false&characterEncoding=utf8";

    /**
     * proxyTargetClass=true makes Spring proxy DemoServiceImpl by subclassing, since it is
     * injected by its concrete class and implements no interface.
     */
    @Configuration
    @EnableAspectJAutoProxy(proxyTargetClass = true)
    @Import(DataSourceConfig.class)
    static class TestConfig {
        @Bean
        DemoServiceImpl demoServiceImpl() {
            return new DemoServiceImpl();
        }
    }

    /**
     * These properties are registered before the context starts, so DataSourceConfig sees them
     * when it builds the pools.
     */
    @DynamicPropertySource
    static void properties(DynamicPropertyRegistry registry) {
        // "1" is the type code of DatabaseTypeEnum.MYSQL.
        registry.add("system.database.type", () -> "1");
        // Names the single slave, whose settings use the db.slave1. prefix built in the loop
        // below.
        registry.add("db.slaves", () -> "slave1");
        for (String[] db : new String[][]{{"master", "t_045_dao"}, {"slave1", "t_045_dao_slave"}}) {
            // Each pair gives a pool prefix and its database, so master points at t_045_dao and
            // slave1 at t_045_dao_slave.
            registry.add("db." + db[0] + ".url", () -> String.format(URL, db[1]));
            // 配置中的用户名密码为加密存储
            registry.add("db." + db[0] + ".username", () -> EncryptUtils.encrypt("pki"));
            registry.add("db." + db[0] + ".password", () -> EncryptUtils.encrypt("pki"));
            registry.add("db." + db[0] + ".driverClass", () -> "com.mysql.jdbc.Driver");
            // Keeps both pools small: one initial and idle connection, at most four, and a
            // ten-second wait.
            registry.add("db." + db[0] + ".initialSize", () -> "1");
            registry.add("db." + db[0] + ".minIdle", () -> "1");
            registry.add("db." + db[0] + ".maxActive", () -> "4");
            registry.add("db." + db[0] + ".maxWaitMillis", () -> "10000");
        }
    }

    @Autowired
    private DynamicDaoTemplate daoTemplate;

    @Autowired
    private DemoServiceImpl demoServiceImpl;

    /**
     * Injected by concrete type so the read-only test can build its own TransactionTemplate on the
     * routing manager.
     */
    @Autowired
    private DynamicDataSourceTransactionManager transactionManager;

    @BeforeEach
    void createTable() {
        // Dropping and recreating before each test gives every test an empty t_demo whose ids
        // restart at 1.
        daoTemplate.executeSql("DROP TABLE IF EXISTS t_demo", null);
        daoTemplate.executeSql("CREATE TABLE t_demo (id BIGINT AUTO_INCREMENT PRIMARY KEY, name VARCHAR(32), score INT)", null);
    }

    @Test
    void entityAndNamedParameterOperations() {
        DemoDO a = demo("a", 10);
        // a keeps its reference because insert fills in its generated id, which the fetch and
        // delete below use.
        daoTemplate.insert(Arrays.asList(a, demo("b", 20), demo("c", 30)));
        assertEquals("a", daoTemplate.fetch(DemoDO.class, a.getId()).getName());

        a.setScore(15);
        assertEquals(1, daoTemplate.update(a));
        // Chain sets name=b2 only on rows matching the condition, here the single row b.
        assertEquals(1, daoTemplate.update(DemoDO.class, Chain.make("name", "b2"), Cnd.where("name", "=", "b")));
        DemoDO partial = daoTemplate.fetch(DemoDO.class, Cnd.where("name", "=", "c"));
        partial.setName(null);
        partial.setScore(31);
        // updateIgnoreNull skips the null name, so only score changes and the row keeps name c, as
        // the fetch by score 31 shows.
        daoTemplate.updateIgnoreNull(partial);
        assertEquals("c", daoTemplate.fetch(DemoDO.class, Cnd.where("score", "=", 31)).getName());

        // Rows are now a(15), b2(20) and c(31).
        Cnd byScore = Cnd.where("score", ">", 0);
        byScore.asc("score");
        // With two rows per page ordered by score, page 1 holds 15 and 20 and page 2 holds only
        // 31.
        List<DemoDO> page2 = daoTemplate.query(DemoDO.class, byScore, daoTemplate.createPager(2, 2));
        assertEquals(1, page2.size());
        assertEquals(31, page2.get(0).getScore());
        // count ignores paging and sees all three matches.
        assertEquals(3, daoTemplate.count(DemoDO.class, byScore));

        // minScore 16 keeps b2(20) and c(31) and excludes a(15).
        MapSqlParameterSource params = new MapSqlParameterSource("minScore", 16);
        String sql = "SELECT name FROM t_demo WHERE score >= :minScore ORDER BY score";
        assertEquals(Arrays.asList("b2", "c"), daoTemplate.queryColumnForList(sql, params, "name"));
        assertEquals(2, daoTemplate.queryForInt("SELECT COUNT(*) FROM t_demo WHERE score >= :minScore", params));
        // A null parameter source works for SQL without named parameters.
        assertEquals("b2", daoTemplate.queryForString("SELECT name FROM t_demo WHERE score = 20", null));

        // Removing a leaves b2 and c, the SQL delete then removes c, and one row remains.
        assertEquals(1, daoTemplate.delete(a));
        assertNull(daoTemplate.fetch(DemoDO.class, a.getId()));
        assertEquals(1, daoTemplate.deleteBySql("DELETE FROM t_demo WHERE name = :name", new MapSqlParameterSource("name", "c")));
        // A null condition counts every row.
        assertEquals(1, daoTemplate.count(DemoDO.class, null));
    }

    @Test
    void serviceImplTransactionRollsBackNutzAndJdbcWrites() throws Exception {
        // addTwo(true) writes two rows and then throws a checked Exception. A count of 0 shows
        // that both the nutz insert and the JDBC insert were rolled back together.
        assertThrows(Exception.class, () -> demoServiceImpl.addTwo(true));
        assertEquals(0, daoTemplate.count(DemoDO.class, null));

        // Without the exception, both rows commit.
        demoServiceImpl.addTwo(false);
        assertEquals(2, daoTemplate.count(DemoDO.class, null));
    }

    @Test
    void readOnlyTransactionUsesSlave() {
        // Driving the routing manager directly makes doBegin select the slave pool for this
        // transaction only.
        TransactionTemplate readOnly = new TransactionTemplate(transactionManager);
        readOnly.setReadOnly(true);
        String database = "SELECT DATABASE()";
        // The query inside the callback runs on the slave connection bound at begin, so DATABASE()
        // names the slave database.
        assertEquals("t_045_dao_slave", readOnly.execute(status -> daoTemplate.queryForString(database, null)));
        // Outside any transaction, routing is back on the master.
        assertEquals("t_045_dao", daoTemplate.queryForString(database, null));
    }

    /**
     * Builds an unsaved entity whose id stays null until insert assigns it.
     */
    private static DemoDO demo(String name, int score) {
        DemoDO demo = new DemoDO();
        demo.setName(name);
        demo.setScore(score);
        return demo;
    }
}
