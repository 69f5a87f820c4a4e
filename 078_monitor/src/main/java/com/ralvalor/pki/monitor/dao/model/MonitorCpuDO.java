/*
 * Maps one row of the monitor_cpu table through Nutz annotations: an id, a utilization value and
 * its collection time. The two-argument constructor builds a row before insert and leaves id at
 * its default of 0.
 */
package com.ralvalor.pki.monitor.dao.model;

import java.math.BigDecimal;
import java.sql.Timestamp;

import org.nutz.dao.entity.annotation.ColDefine;
import org.nutz.dao.entity.annotation.ColType;
import org.nutz.dao.entity.annotation.Column;
import org.nutz.dao.entity.annotation.Comment;
import org.nutz.dao.entity.annotation.Id;
import org.nutz.dao.entity.annotation.Table;

/**
 * CPU利用率监控记录，每15分钟一条
 */
@Table("monitor_cpu")
@Comment("CPU利用率监控表")
public class MonitorCpuDO {

    @Id
    @Column("id")
    @Comment("主键")
    private long id;

    /**
     * Declared as FLOAT with width 10 and precision 5 while the field is a BigDecimal; the test
     * schema creates this column as decimal(10,5).
     */
    @Column("utilization")
    @ColDefine(type = ColType.FLOAT, width = 10, precision = 5)
    @Comment("CPU利用率")
    private BigDecimal utilization;

    @Column("gmt_create")
    @ColDefine(type = ColType.DATETIME)
    @Comment("采集时间")
    private Timestamp gmtCreate;

    public MonitorCpuDO() {
    }

    public MonitorCpuDO(BigDecimal utilization, Timestamp gmtCreate) {
        this.utilization = utilization;
        this.gmtCreate = gmtCreate;
    }

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public BigDecimal getUtilization() {
        return utilization;
    }

    public void setUtilization(BigDecimal utilization) {
        this.utilization = utilization;
    }

    public Timestamp getGmtCreate() {
        return gmtCreate;
    }

    public void setGmtCreate(Timestamp gmtCreate) {
        this.gmtCreate = gmtCreate;
    }
}
