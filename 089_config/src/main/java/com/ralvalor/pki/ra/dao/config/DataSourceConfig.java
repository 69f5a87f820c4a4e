/*
 * Builds one routing data source from Spring Environment properties and hands it to every
 * data-access bean. A master Druid pool is read from db.master.* and one slave pool is read for
 * each name listed in db.slaves. The JDBC template, the NutDao and the transaction manager all
 * take that same instance, because calls between @Bean methods here return the container's
 * singleton.
 */
package com.ralvalor.pki.ra.dao.config;

import com.alibaba.druid.pool.DruidDataSource;
import com.ralvalor.pki.ra.dao.DynamicDaoTemplate;
import com.ralvalor.pki.ra.dao.DynamicDaoTemplateImpl;
import com.ralvalor.pki.ra.dao.DynamicDataSource;
import com.ralvalor.pki.ra.dao.DynamicDataSourceTransactionManager;
import com.ralvalor.pki.ra.dao.SpringDaoRunner;

import org.apache.commons.lang3.StringUtils;
import org.nutz.dao.impl.NutDao;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;
import org.springframework.core.env.Environment;
import org.springframework.jdbc.core.namedparam.NamedParameterJdbcTemplate;

@Configuration
public class DataSourceConfig {

    private Logger logger = LoggerFactory.getLogger(getClass());

    @Autowired
    private Environment env;

    @Bean
    public DynamicDataSource dynamicDataSource() {
        DynamicDataSource dataSource = new DynamicDataSource();
        try {
            // The master is configured before any slave. Its settings come from keys such as
            // db.master.url and db.master.maxActive.
            dataSource.setMaster(resolveDbConfig("master"));
            logger.info("==>主库数据源初始化完成");
        } catch (IllegalAccessException e) {
            logger.error("主库数据库源初始化失败", e);
            // Wrapping the checked exception makes bean creation fail, so the context does not
            // start without a master.
            throw new RuntimeException(e);
        }

        // For example, db.slaves=s1,s2 builds pools from db.s1.* and db.s2.* and adds them in that
        // order. A blank or absent value leaves only the master.
        String slaves = env.getProperty("db.slaves");
        if ( StringUtils.isNotBlank(slaves)) {
            // split drops empty tokens but does not trim, so each name is stripped before it forms
            // the db.<flag>.* keys.
            String[] slaveArr = StringUtils.stripAll(StringUtils.split(slaves, ","));
            for ( String item : slaveArr ) {
                dataSource.addSlave(resolveDbConfig(item));
                logger.info("==>从库 {} 数据源初始化完成", item);
            }
        }

        return dataSource;
    }

    /**
     * The four numeric keys must be present, since a missing one yields null and unboxing it into
     * the int or long setters throws NullPointerException. Missing string keys are passed on as
     * null.
     */
    private DruidDataSource resolveDbConfig(String flag) {
        DruidDataSource dataSource = new DruidDataSource();
        dataSource.setUrl(env.getProperty("db." + flag + ".url"));
        dataSource.setUsername(env.getProperty("db." + flag + ".username"));
        dataSource.setPassword(env.getProperty("db." + flag + ".password"));
        dataSource.setDriverClassName(env.getProperty("db." + flag + ".driverClass"));
        dataSource.setInitialSize(env.getProperty("db."+ flag + ".initialSize", Integer.class));
        dataSource.setMinIdle(env.getProperty("db."+ flag + ".minIdle", Integer.class));
        dataSource.setMaxActive(env.getProperty("db."+ flag + ".maxActive", Integer.class));
        dataSource.setMaxWait(env.getProperty("db."+ flag + ".maxWaitMillis", Long.class));
        return dataSource;
    }

    @Bean
    public DynamicDaoTemplate dynamicDaoTemplate() {
        // Both arguments resolve to the container's singletons, not fresh objects.
        return new DynamicDaoTemplateImpl(namedJdbcTemplate(), nutDao());
    }

    @Bean
    public NamedParameterJdbcTemplate namedJdbcTemplate() {
        return new NamedParameterJdbcTemplate(dynamicDataSource());
    }

    @Bean
    public NutDao nutDao() {
        NutDao nutDao = new NutDao(dynamicDataSource());
        // Replaces NutDao's default runner with the springDaoRunner bean, so NutDao statements
        // execute through it.
        nutDao.setRunner(springDaoRunner());
        return nutDao;
    }

    @Bean
    public SpringDaoRunner springDaoRunner() {
        return new SpringDaoRunner();
    }

    @Bean
    public DynamicDataSourceTransactionManager transactionManager() {
        DynamicDataSourceTransactionManager transactionManager = new DynamicDataSourceTransactionManager();
        // This is the same singleton handed to the JDBC template and NutDao.
        transactionManager.setDataSource(dynamicDataSource());
        return transactionManager;
    }

}
