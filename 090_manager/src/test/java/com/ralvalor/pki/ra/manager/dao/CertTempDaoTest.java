/*
 * Rebuilds the cert_template table in a local MySQL database with seven known rows, then checks
 * paging and filtering on CertTempDao.listPageAppUserCert. There is no Spring context, so the DAO
 * gets its DynamicDaoTemplateImpl through reflection on a private field of BaseJdbcDao. The data
 * source behind that template is the same one the seed rows were written through. Each assertion
 * depends on the exact seven rows inserted in setUp.
 */
package com.ralvalor.pki.ra.manager.dao;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.ralvalor.pki.dao.BaseJdbcDao;
import com.ralvalor.pki.dao.DynamicDaoTemplateImpl;
import com.ralvalor.pki.ra.manager.dao.model.CertTempDO;
import com.ralvalor.pki.ra.manager.page.PageInfo;

import java.lang.reflect.Field;
import java.util.List;
import java.util.stream.Collectors;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.nutz.dao.impl.NutDao;
import org.springframework.jdbc.core.JdbcTemplate;
import org.springframework.jdbc.core.namedparam.NamedParameterJdbcTemplate;
import org.springframework.jdbc.datasource.DriverManagerDataSource;

/**
 * 证书模板的分页查询（MariaDB，库 t_090_manager）
 */
class CertTempDaoTest {

    /**
     * Holds a %s for the database name. Formatting it with an empty string connects to the server
     * without picking a schema.
     */
    private static final String URL = "jdbc:mysql://127.0.0.1:3306/%s?useSSL=false&useUnicode=true&characterEncoding=utf8";

    private static CertTempDao certTempDao;

    @BeforeAll
    static void setUp() throws Exception {
        // Uses a connection with no schema, because t_090_manager may not exist yet. The
        // schema-bound data source on the next line would fail to connect without it.
        new JdbcTemplate(new DriverManagerDataSource(String.format(URL, ""), "pki", "pki"))
                .execute("CREATE DATABASE IF NOT EXISTS t_090_manager DEFAULT CHARACTER SET utf8mb4");
        DriverManagerDataSource dataSource = new DriverManagerDataSource(String.format(URL, "t_090_manager"), "pki", "pki");
        JdbcTemplate jdbc = new JdbcTemplate(dataSource);
        // Dropping and recreating the table keeps the row counts fixed at seven. Without it, each
        // run would add seven more rows and the count assertions would fail.
        jdbc.execute("DROP TABLE IF EXISTS cert_template");
        jdbc.execute("CREATE TABLE cert_template (id BIGINT PRIMARY KEY AUTO_INCREMENT, temp_no VARCHAR(64), "
                + "temp_name VARCHAR(64), temp_type INT, check_strategy INT, sign_alg VARCHAR(32), cert_patterm INT, "
                + "temp_status INT, temp_bound INT, is_newest_temp INT, user_ca VARCHAR(64))");
        // Example: i=4 gives T04, 模板4, status 2, newest 1, ca-a. i=7 gives T07, status 1, newest
        // 0, ca-b. Even i gives status 2, and only T01–T05 belong to ca-a.
        for (int i = 1; i <= 7; i++) {
            jdbc.update("INSERT INTO cert_template (temp_no, temp_name, temp_status, temp_bound, is_newest_temp, user_ca) "
                    + "VALUES (?, ?, ?, 1, ?, ?)", String.format("T%02d", i), "模板" + i, i % 2 == 0 ? 2 : 1,
                    i == 7 ? 0 : 1, i <= 5 ? "ca-a" : "ca-b");
        }
        certTempDao = new CertTempDao();
        // The daoTemplate field is declared on BaseJdbcDao, not on CertTempDao, so the lookup
        // targets the superclass.
        Field field = BaseJdbcDao.class.getDeclaredField("daoTemplate");
        field.setAccessible(true);
        field.set(certTempDao, new DynamicDaoTemplateImpl(new NamedParameterJdbcTemplate(dataSource), new NutDao(dataSource)));
    }

    private static List<String> tempNos(PageInfo<CertTempDO> page) {
        return page.getList().stream().map(CertTempDO::getTempNo).collect(Collectors.toList());
    }

    @Test
    void pagesNewestTemplatesOfOneUserCaInTempNoOrder() {
        // Rows T01–T05 match ca-a, so the count is 5. In descending tempNo order with two rows per
        // page, page 1 is T05,T04 and page 2 is T03,T02.
        PageInfo<CertTempDO> page = certTempDao.listPageAppUserCert(null, 0, 2, 2, "ca-a");
        assertEquals(5, page.getRecordCount());
        assertEquals(java.util.Arrays.asList("T03", "T02"), tempNos(page));
        assertEquals("ca-a", page.getList().get(0).getUserCA());

        // Status 2 matches the even rows T02, T04 and T06. T06 belongs to ca-b, so the null user
        // CA is expected to apply no user-CA filter.
        PageInfo<CertTempDO> filtered = certTempDao.listPageAppUserCert("模板", 2, 1, 10, null);
        assertEquals(java.util.Arrays.asList("T06", "T04", "T02"), tempNos(filtered));
        assertEquals(3, filtered.getRecordCount());
    }
}
