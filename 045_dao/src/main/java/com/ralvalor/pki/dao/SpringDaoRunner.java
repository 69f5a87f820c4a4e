/*
 * Runs nutz database callbacks on a connection obtained through Spring's DataSourceUtils. Inside a
 * Spring-managed transaction, nutz therefore reuses the connection already bound to the thread,
 * and its writes commit or roll back with that transaction.
 */
package com.ralvalor.pki.dao;

import java.sql.Connection;

import javax.sql.DataSource;

import org.nutz.dao.ConnCallback;
import org.nutz.dao.impl.sql.run.NutDaoRunner;
import org.springframework.jdbc.datasource.DataSourceUtils;

/**
 * nutz的执行器：从spring取连接，使nutz操作加入spring管理的事务
 */
public class SpringDaoRunner extends NutDaoRunner {

    @Override
    public void _runWithoutTransaction(DataSource dataSource, ConnCallback callback) {
        // Outside a transaction this is a fresh pooled connection, which releaseConnection closes
        // again. A transaction-bound connection is left open for the transaction manager.
        Connection con = DataSourceUtils.getConnection(dataSource);
        try {
            runCallback(con, callback);
        } catch (Exception e) {
            // Runtime exceptions pass through unchanged, and checked ones are wrapped.
            if (e instanceof RuntimeException) {
                throw (RuntimeException) e;
            }
            throw new RuntimeException(e);
        } finally {
            DataSourceUtils.releaseConnection(con, dataSource);
        }
    }
}
