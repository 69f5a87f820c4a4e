/*
 * Routes connections to a master or to slaves. A thread marked read-only gets the slaves in turn
 * through a shared counter, and every other thread gets the master. Each setMaster or addSlave
 * call rebuilds the routing table.
 */
package com.ralvalor.pki.dao;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;

import javax.sql.DataSource;

import org.springframework.jdbc.datasource.lookup.AbstractRoutingDataSource;

/**
 * 主从数据源：默认使用主库，只读事务中轮询使用从库（无从库时仍用主库）
 */
public class DynamicDataSource extends AbstractRoutingDataSource {

    private static final String MASTER = "master";

    /** 当前线程是否处于只读事务中 */
    private static final ThreadLocal<Boolean> READ_ONLY = new ThreadLocal<>();

    private final Map<Object, Object> dataSources = new HashMap<>();

    private final List<String> slaveKeys = new ArrayList<>();

    private final AtomicInteger counter = new AtomicInteger();

    public void setMaster(DataSource master) {
        dataSources.put(MASTER, master);
        setDefaultTargetDataSource(master);
        refresh();
    }

    public void addSlave(DataSource slave) {
        // Keys follow insertion order, so the first slave is slave0 and the second is slave1.
        String key = "slave" + slaveKeys.size();
        dataSources.put(key, slave);
        slaveKeys.add(key);
        refresh();
    }

    private void refresh() {
        // A copy is handed over, and afterPropertiesSet resolves the targets again, so the routing
        // table matches dataSources after every call.
        setTargetDataSources(new HashMap<>(dataSources));
        afterPropertiesSet();
    }

    /**
     * 标记当前线程是否读从库，由事务管理器在事务开始、结束时调用
     */
    static void setReadOnly(boolean readOnly) {
        if (readOnly) {
            READ_ONLY.set(Boolean.TRUE);
        } else {
            // remove drops the thread's entry instead of storing false, so a pooled thread carries
            // no flag into its next use.
            READ_ONLY.remove();
        }
    }

    @Override
    protected Object determineCurrentLookupKey() {
        if (Boolean.TRUE.equals(READ_ONLY.get()) && !slaveKeys.isEmpty()) {
            // floorMod keeps the index non-negative even after the counter overflows; with two
            // slaves, counter values 0, 1 and 2 pick slave0, slave1 and slave0.
            return slaveKeys.get(Math.floorMod(counter.getAndIncrement(), slaveKeys.size()));
        }
        return MASTER;
    }
}
