/*
 * Routes each new Spring transaction to the slave or master pool by its read-only flag, which must
 * be set before the connection is fetched.
 */
package com.ralvalor.pki.dao;

import org.springframework.jdbc.datasource.DataSourceTransactionManager;
import org.springframework.transaction.TransactionDefinition;

/**
 * 主从数据源的事务管理器：只读事务取从库连接，其他事务取主库连接
 */
public class DynamicDataSourceTransactionManager extends DataSourceTransactionManager {

    private static final long serialVersionUID = 1L;

    @Override
    protected void doBegin(Object transaction, TransactionDefinition definition) {
        // This is set before super.doBegin because doBegin is where the connection is taken and
        // bound. The finally block also runs when doBegin throws, so a failed begin leaves no
        // read-only routing behind.
        DynamicDataSource.setReadOnly(definition.isReadOnly());
        try {
            super.doBegin(transaction, definition);
        } finally {
            // 连接已在事务开始时取得并绑定到线程，之后的路由回到主库
            DynamicDataSource.setReadOnly(false);
        }
    }
}
