/*
 * Marks every SqlSessionFactory bean as depending on database initialization, so Spring Boot runs
 * its SQL scripts, such as schema.sql, before the factory is created.
 */
package com.ralvalor.spas.common.datasource;

import java.util.Collections;
import java.util.Set;

import org.apache.ibatis.session.SqlSessionFactory;
import org.springframework.boot.sql.init.dependency.AbstractBeansOfTypeDependsOnDatabaseInitializationDetector;

/**
 * 让 SqlSessionFactory 在 schema.sql 执行之后创建：Shiro 过滤器在启动早期即查询 t_function
 */
public class SqlSessionFactoryDependsOnDatabaseInitializationDetector
        extends AbstractBeansOfTypeDependsOnDatabaseInitializationDetector {

    @Override
    protected Set<Class<?>> getDependsOnDatabaseInitializationBeanTypes() {
        // Beans are matched by type, so any SqlSessionFactory implementation is covered.
        return Collections.singleton(SqlSessionFactory.class);
    }
}
