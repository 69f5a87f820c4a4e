/*
 * Tests TemplateDao paging and the template code sequence against a local MySQL-protocol database,
 * t_014_ca. A small Spring context supplies the data source, NutDao, the dynamic DAO template and
 * the DAO. @BeforeAll recreates three tables and seeds five templates one second apart in creation
 * time, an order the paging test depends on. The context is closed after all tests.
 */
package com.ralvalor.pki.ca.certmanager.dao;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.Date;
import java.util.List;

import javax.sql.DataSource;

import com.ralvalor.pki.ca.certmanager.dao.dto.TemplateListDTO;
import com.ralvalor.pki.ca.certmanager.dao.models.CrlTemplateDO;
import com.ralvalor.pki.ca.certmanager.dao.models.TemplateCodeDO;
import com.ralvalor.pki.ca.certmanager.dao.models.TemplateDO;
import com.ralvalor.pki.ca.core.common.PageInfo;
import com.ralvalor.pki.ca.core.util.TemplateCodeUtil;
import com.ralvalor.pki.dao.DynamicDaoTemplate;
import com.ralvalor.pki.dao.DynamicDaoTemplateImpl;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.nutz.dao.impl.NutDao;
import org.springframework.context.annotation.AnnotationConfigApplicationContext;
import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;
import org.springframework.jdbc.core.namedparam.NamedParameterJdbcTemplate;
import org.springframework.jdbc.datasource.DriverManagerDataSource;

/**
 * 模板分页查询与模板编码序号，连接本机MariaDB的t_014_ca库（测试自行建库建表）
 */
class TemplateDaoTest {

    private static AnnotationConfigApplicationContext context;
    private static TemplateDao templateDao;
    /**
     * Value for a non-inner template; only the row named inner gets YES.
     */
    private static final int NO = TemplateDO.InnerTypeEnum.NO.getValue();

    @Configuration
    static class TestConfig {
        @Bean
        DataSource dataSource() {
            // createDatabaseIfNotExist makes the driver create t_014_ca on first connect, so the
            // given account needs that right.
            return new DriverManagerDataSource("jdbc:mysql://127.0.0.1:3306/t_014_ca?createDatabaseIfNotExist=true"
                    + "&useSSL=false&characterEncoding=utf8", "pki", "pki");
        }

        @Bean
        NutDao nutDao(DataSource dataSource) {
            return new NutDao(dataSource);
        }

        @Bean
        DynamicDaoTemplate daoTemplate(DataSource dataSource, NutDao nutDao) {
            return new DynamicDaoTemplateImpl(new NamedParameterJdbcTemplate(dataSource), nutDao);
        }

        @Bean
        TemplateDao templateDao() {
            return new TemplateDao();
        }
    }

    @BeforeAll
    static void createTables() {
        context = new AnnotationConfigApplicationContext(TestConfig.class);
        templateDao = context.getBean(TemplateDao.class);
        NutDao dao = context.getBean(NutDao.class);
        // The true argument drops any existing table first, so every run starts from empty tables
        // and fresh ids.
        dao.create(TemplateDO.class, true);
        dao.create(CrlTemplateDO.class, true);
        dao.create(TemplateCodeDO.class, true);

        CrlTemplateDO crlTemplate = new CrlTemplateDO();
        crlTemplate.setCrlTempName("crl-1");
        // insert fills in the generated id, which user-b then references as its CRL template.
        dao.insert(crlTemplate);
        long now = System.currentTimeMillis();
        // Creation times run from now-4000 ms for user-a up to now for inner, so newest first is
        // inner, ca-a, user-c, user-b, user-a.
        insert(dao, "user-a", 1, 2, NO, null, now - 4000);
        insert(dao, "user-b", 1, 2, NO, crlTemplate.getId(), now - 3000);
        insert(dao, "user-c", 1, 1, NO, null, now - 2000);
        insert(dao, "ca-a", 2, 2, NO, null, now - 1000);
        insert(dao, "inner", 1, 2, TemplateDO.InnerTypeEnum.YES.getValue(), null, now);
    }

    private static void insert(NutDao dao, String name, int type, int status, int isInner, Long crlTempId, long created) {
        TemplateDO template = new TemplateDO();
        template.setCaId(1L);
        template.setCode(name);
        template.setName(name);
        template.setType(type);
        template.setStatus(status);
        template.setIsInner(isInner);
        template.setCrlTempId(crlTempId);
        template.setGmtCreate(new Date(created));
        dao.insert(template);
    }

    @AfterAll
    static void close() {
        context.close();
    }

    @SuppressWarnings("unchecked")
    @Test
    void pagedQueryFiltersNewestFirstAndLeavesOutInnerTemplates() {
        TemplateDO query = new TemplateDO();
        query.setType(1);
        // Type 1 matches user-a, user-b, user-c and inner; with inner left out that is 3 records,
        // and page 1 of size 2 holds user-c then user-b.
        PageInfo first = templateDao.queryTemplates(query, 1, 2);
        assertEquals(3, first.getRecordCount());
        List<TemplateListDTO> page1 = (List<TemplateListDTO>) first.getDatas();
        assertEquals(2, page1.size());
        assertEquals("user-c", page1.get(0).getName());
        assertEquals("user-b", page1.get(1).getName());
        // user-b is the only template linked to a CRL template, so only its list row carries
        // crl-1.
        assertEquals("crl-1", page1.get(1).getCrlTempName());
        List<TemplateListDTO> page2 = (List<TemplateListDTO>) templateDao.queryTemplates(query, 2, 2).getDatas();
        assertEquals(1, page2.size());
        assertEquals("user-a", page2.get(0).getName());

        TemplateDO byName = new TemplateDO();
        byName.setName("user");
        byName.setStatus(2);
        // Name user with status 2 matches user-a and user-b but not user-c, whose status is 1, so
        // the name filter matches part of a name.
        assertEquals(2, templateDao.queryTemplates(byName, 1, 10).getRecordCount());
    }

    @Test
    void templateCodesComeFromIncreasingSequence() {
        String first = TemplateCodeUtil.generate(templateDao.incrTemplateCode());
        String second = TemplateCodeUtil.generate(templateDao.incrTemplateCode());
        assertTrue(first.matches("T\\d{6}"));
        // Codes are T plus six digits, so string order follows numeric order and a later code
        // compares greater.
        assertTrue(second.compareTo(first) > 0);
    }
}
