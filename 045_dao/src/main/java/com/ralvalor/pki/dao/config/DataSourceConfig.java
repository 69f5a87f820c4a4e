/*
 * Builds the persistence layer from Spring properties: one DataSource bean, which is either a
 * master/slave DynamicDataSource over Druid pools or a single SQLite source, chosen by
 * "system.database.type". A Spring JDBC template and a NutDao ORM are built over that source, and
 * DynamicDaoTemplateImpl combines the two. A transaction manager is bound to the same source.
 * Name-based transaction rules, applied by an AspectJ advisor, wrap public service-implementation
 * methods. Because the class is a @Configuration, bean methods that call each other get the single
 * container-managed instance each time, so every component shares one data source.
 */
package com.ralvalor.pki.dao.config;

import com.alibaba.druid.pool.DruidDataSource;
import com.ralvalor.pki.dao.DynamicDaoTemplate;
import com.ralvalor.pki.dao.DynamicDaoTemplateImpl;
import com.ralvalor.pki.dao.DynamicDataSource;
import com.ralvalor.pki.dao.DynamicDataSourceTransactionManager;
import com.ralvalor.pki.dao.EncryptUtils;
import com.ralvalor.pki.dao.SpringDaoRunner;
import com.ralvalor.pki.dao.bean.DatabaseTypeEnum;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import javax.sql.DataSource;

import org.apache.commons.lang3.StringUtils;
import org.nutz.dao.impl.NutDao;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.aop.Advisor;
import org.springframework.aop.aspectj.AspectJExpressionPointcut;
import org.springframework.aop.support.DefaultPointcutAdvisor;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;
import org.springframework.core.env.Environment;
import org.springframework.jdbc.core.namedparam.NamedParameterJdbcTemplate;
import org.springframework.transaction.TransactionDefinition;
import org.springframework.transaction.interceptor.NameMatchTransactionAttributeSource;
import org.springframework.transaction.interceptor.RollbackRuleAttribute;
import org.springframework.transaction.interceptor.RuleBasedTransactionAttribute;
import org.springframework.transaction.interceptor.TransactionAttribute;
import org.springframework.transaction.interceptor.TransactionInterceptor;
import org.sqlite.SQLiteConfig;
import org.sqlite.SQLiteDataSource;

@Configuration
public class DataSourceConfig {

    private Logger logger = LoggerFactory.getLogger(this.getClass());

    /**
     * spring 环境变量
     */
    @Autowired
    private Environment env;

    /**
     * 初始化数据源
     *
     * @return 数据源
     */
    @Bean
    public DataSource dynamicDataSource() {

        //判断当前是使用哪种数据源，封装数据源对象
        int dbType = Integer.valueOf(env.getProperty("system.database.type"));
        // In MySQL mode the master is mandatory: any failure building it is rethrown as a
        // RuntimeException, which aborts context startup.
        if (DatabaseTypeEnum.MYSQL.type == dbType) {
            DynamicDataSource dataSource = new DynamicDataSource();
            DataSource masterDataSource;
            try {
                masterDataSource = resolveDbConfig("master");
                dataSource.setMaster(masterDataSource);
                logger.info("==>主库数据源初始化完成");
            } catch (Exception e) {
                logger.error("主库数据库源初始化失败", e);
                throw new RuntimeException(e);
            }
            // db.slaves is a comma list of prefixes. For example, "s1,s2" reads db.s1.* and
            // db.s2.*. Empty items are dropped and each name is stripped, so " s2" reads "db.s2.url".
            String slaves = env.getProperty("db.slaves");
            DataSource slave = null;
            try {
                // A blank or missing db.slaves leaves the DynamicDataSource with only its master.
                if (StringUtils.isNotBlank(slaves)) {
                    String[] slaveArr = StringUtils.stripAll(StringUtils.split(slaves, ","));
                    for (String item : slaveArr) {
                        // Each slave is built by the same resolver as the master, from its own
                        // prefix. The first slave that fails aborts the whole loop, and the bean
                        // is not created.
                        slave = resolveDbConfig(item);
                        dataSource.addSlave(slave);
                        logger.info("==>从库 {} 数据源初始化完成", item);
                    }
                }
            } catch (Exception e) {
                logger.error("从库数据库源初始化失败", e);
                throw new RuntimeException(e);
            }
            return dataSource;
        }

        // The "SQLite" flag is passed only for symmetry; the SQLite branch of resolveDbConfig
        // reads the fixed key db.sqlite.path and ignores the prefix.
        if (DatabaseTypeEnum.SQLITE.type == dbType) {
            try {
                return resolveDbConfig("SQLite");
            } catch (Exception e) {
                logger.error("SQLite数据库源初始化失败", e);
                throw new RuntimeException(e);
            }
        }

        // Any type code other than the MySQL or SQLite codes ends startup here.
        logger.error("不支持的数据库类型");
        throw new RuntimeException("unsupported database type");
    }


    /**
     * 解析并且生成数据源对象
     *
     * @param flag 通过此前缀读取指定配置
     */
    private DataSource resolveDbConfig(String flag) throws Exception {
        DataSource dataSource;
        //判断当前是使用哪种数据源
        int dbType = Integer.valueOf(env.getProperty("system.database.type"));
        if (logger.isDebugEnabled()) {
            logger.debug("数据源类型是：{} ", DatabaseTypeEnum.getDescFromType(dbType));
        }
        // MySQL keys follow the pattern db.<flag>.<name>, e.g. flag "master" reads db.master.url.
        // Username and password are passed through EncryptUtils.decrypt before use. The pool sizes
        // and wait time are converted by the Environment to Integer or Long.
        if (DatabaseTypeEnum.MYSQL.type == dbType) {
            dataSource = new DruidDataSource();
            if (logger.isDebugEnabled()) {
                logger.debug("当前连接数据库类型为：{}", DatabaseTypeEnum.MYSQL.typeStr);
            }
            ((DruidDataSource) dataSource).setUrl(env.getProperty("db." + flag + ".url"));
            ((DruidDataSource) dataSource).setUsername(EncryptUtils.decrypt(env.getProperty("db." + flag + ".username")));
            ((DruidDataSource) dataSource).setPassword(EncryptUtils.decrypt(env.getProperty("db." + flag + ".password")));
            ((DruidDataSource) dataSource).setDriverClassName(env.getProperty("db." + flag + ".driverClass"));
            ((DruidDataSource) dataSource).setInitialSize(env.getProperty("db." + flag + ".initialSize", Integer.class));
            ((DruidDataSource) dataSource).setMinIdle(env.getProperty("db." + flag + ".minIdle", Integer.class));
            ((DruidDataSource) dataSource).setMaxActive(env.getProperty("db." + flag + ".maxActive", Integer.class));
            ((DruidDataSource) dataSource).setMaxWait(env.getProperty("db." + flag + ".maxWaitMillis", Long.class));
        } else if (DatabaseTypeEnum.SQLITE.type == dbType) {
            dataSource = new SQLiteDataSource();
            if (logger.isDebugEnabled()) {
                logger.debug("当前连接数据库类型为：{}", DatabaseTypeEnum.SQLITE.typeStr);
            }
            String sqlitePath = env.getProperty("db.sqlite.path");
            // With no configured path, the source falls back to a fixed file location and database
            // name.
            if (StringUtils.isNotBlank(sqlitePath)) {
                logger.info("当前获取sqlite数据库所在路径：{}", sqlitePath);
                ((SQLiteDataSource) dataSource).setUrl("jdbc:sqlite:" + sqlitePath);
                // The database name is the text after the last slash, e.g. "/data/pki/app.db"
                // gives "app.db". A path with no slash gives lastIndexOf -1, so +1 is 0 and the
                // whole string is used.
                String dataName = sqlitePath.substring(sqlitePath.lastIndexOf("/") + 1);
                ((SQLiteDataSource) dataSource).setDatabaseName(dataName);
            } else {
                ((SQLiteDataSource) dataSource).setUrl("jdbc:sqlite:/home/xdja/conf/db.sqlite3");
                ((SQLiteDataSource) dataSource).setDatabaseName("db.sqlite3");
            }

            SQLiteConfig sqLiteConfig = new SQLiteConfig();
            // A connection waits up to 180000 ms (three minutes) for a locked database before
            // failing.
            sqLiteConfig.setBusyTimeout(180000);
            sqLiteConfig.setDateStringFormat("yyyy-MM-dd HH:mm:ss");
            // WAL journaling lets readers proceed while one writer is active. NORMAL synchronous
            // mode syncs less often than FULL.
            sqLiteConfig.setJournalMode(SQLiteConfig.JournalMode.WAL);
            sqLiteConfig.setSynchronous(SQLiteConfig.SynchronousMode.NORMAL);
            sqLiteConfig.setSharedCache(true);
            ((SQLiteDataSource) dataSource).setConfig(sqLiteConfig);

        } else {
            logger.error("不支持的数据库类型");
            // Thrown as a checked Exception; dynamicDataSource wraps it in a RuntimeException.
            throw new Exception("unsupported database type");
        }
        return dataSource;
    }

    /**
     * 实例化 DaoTemplate-nutz实现
     *
     * @return DaoTemplate对象
     */
    @Bean
    public DynamicDaoTemplate dynamicDaoTemplate() {
        // Both engines passed here run over the same dynamic data source, so either one can serve
        // a call within one transaction context.
        return new DynamicDaoTemplateImpl(namedJdbcTemplate(), nutDao());
    }

    /**
     * 初始化jdbc引擎
     *
     * @return jdbcTemplate对象
     */
    @Bean
    public NamedParameterJdbcTemplate namedJdbcTemplate() {
        // The JDBC template gets the shared DataSource bean through the proxied call, not a new
        // pool.
        return new NamedParameterJdbcTemplate(dynamicDataSource());
    }

    /**
     * 初始化 orm引擎
     *
     * @return nutDao对象
     */
    @Bean
    public NutDao nutDao() {
        NutDao nutDao = new NutDao(dynamicDataSource());
        // Routes NutDao's SQL execution through the SpringDaoRunner bean instead of NutDao's
        // default runner.
        nutDao.setRunner(springDaoRunner());
        return nutDao;
    }

    /**
     * 初始化 spring union nutDao
     */
    @Bean
    public SpringDaoRunner springDaoRunner() {
        return new SpringDaoRunner();
    }

    /**
     * 事务管理器实例化
     *
     * @return 事务管理器
     */
    @Bean
    public DynamicDataSourceTransactionManager transactionManager() {
        DynamicDataSourceTransactionManager transactionManager = new DynamicDataSourceTransactionManager();
        // The manager must use the same DataSource instance as the templates; otherwise
        // transactions and queries would hold different connections.
        transactionManager.setDataSource(dynamicDataSource());
        return transactionManager;
    }

    /**
     * 事务通知
     *
     * @return spring事务通知
     */
    @Bean
    public TransactionInterceptor txAdvice() {
        // Methods are matched by name against the map keys, where "*" is a wildcard. Service
        // methods whose names match no key get no transaction attribute.
        NameMatchTransactionAttributeSource source = new NameMatchTransactionAttributeSource();
        /* 只读事物，不做更新操作 */
        RuleBasedTransactionAttribute readOnlyTx = new RuleBasedTransactionAttribute();
        readOnlyTx.setReadOnly(true);
        /* 当前存在事务就使用当前事务，当前不存在事务就创建一个新的事务 */
        RuleBasedTransactionAttribute requiredTx = new RuleBasedTransactionAttribute(
                TransactionDefinition.PROPAGATION_REQUIRED,
                Collections.singletonList(new RollbackRuleAttribute(Exception.class)));
        Map<String, TransactionAttribute> txMap = new HashMap<>();

        // Each write-style prefix below gets the same REQUIRED, rollback-on-any-Exception
        // attribute, e.g. "saveUser" or "doRenew". A method such as "getUser" matches none of
        // them.
        txMap.put("add*", requiredTx);
        txMap.put("save*", requiredTx);
        txMap.put("insert*", requiredTx);
        txMap.put("create*", requiredTx);
        txMap.put("update*", requiredTx);
        txMap.put("modify*", requiredTx);
        txMap.put("delete*", requiredTx);
        txMap.put("remove*", requiredTx);
        txMap.put("exec*", requiredTx);
        txMap.put("do*", requiredTx);
        txMap.put("link*", requiredTx);
        txMap.put("inc*", requiredTx);
        source.setNameMap(txMap);
        // The interceptor uses the DynamicDataSourceTransactionManager bean for every matched
        // method.
        return new TransactionInterceptor(transactionManager(), source);
    }

    /**
     * 实例化advisor
     *
     * @return advisor对象
     */
    @Bean
    public Advisor txAdviceAdvisor() {
        AspectJExpressionPointcut pointcut = new AspectJExpressionPointcut();
        // This matches public methods of classes named *ServiceImpl that sit one package below a
        // "service" package anywhere under com.ralvalor (e.g. ...service.log.AuditLogServiceImpl).
        // Classes directly in service, or deeper below it, are not matched.
        pointcut.setExpression("execution (public * com.ralvalor..service.*.*ServiceImpl.*(..))");
        // The advisor joins the pointcut to txAdvice, so Spring proxies each matching bean and
        // every call to a matching public method passes through the name-based transaction rules.
        return new DefaultPointcutAdvisor(pointcut, txAdvice());
    }

}
