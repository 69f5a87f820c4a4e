/*
 * Maps one row of summary_history through Nutz DAO annotations: a count kept per day, summary type
 * and subtype. It has the same columns as the detail entity except for the exact recording
 * timestamp, so only the day string tells rows apart in time. summaryDate carries @Name, so Nutz
 * fetch-by-name calls match on it.
 */
package com.ralvalor.pki.models;

import java.io.Serializable;

import org.nutz.dao.entity.annotation.ColDefine;
import org.nutz.dao.entity.annotation.ColType;
import org.nutz.dao.entity.annotation.Column;
import org.nutz.dao.entity.annotation.Comment;
import org.nutz.dao.entity.annotation.Id;
import org.nutz.dao.entity.annotation.Name;
import org.nutz.dao.entity.annotation.Table;

/**
 * @ClassName: SummaryHistoryDO
 * @Description: 统计历史表 DO
 */
@Table(value = "summary_history")
@Comment("统计概况表")
public class SummaryHistoryDO implements Serializable {

    /**
     * A fixed serialization id; changing it breaks deserialization of instances stored under the
     * old value.
     */
    private static final long serialVersionUID = 1424910805539234321L;

    @Id
    @Column("id")
    @Comment("主键,自增")
    private Long id;

    /**
     * The day is a plain string; ordering or range queries on it only behave like date order if
     * every writer uses one fixed-width format.
     */
    @Name
    @Column("summary_date")
    @ColDefine(type = ColType.VARCHAR)
    @Comment("统计年月日")
    private String summaryDate;

    @Column("summary_type")
    @ColDefine(type = ColType.INT)
    @Comment("统计类型")
    private Integer summaryType;

    @Column("summary_sub_type")
    @ColDefine(type = ColType.VARCHAR)
    @Comment("统计子类型")
    private String summarySubType;

    /**
     * Held as text like the detail entity's count, so it must be parsed before any sum or
     * comparison by size.
     */
    @Column("summary_count")
    @ColDefine(type = ColType.VARCHAR)
    @Comment("统计数量")
    private String summaryCount;

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public String getSummaryDate() {
        return summaryDate;
    }

    public void setSummaryDate(String summaryDate) {
        this.summaryDate = summaryDate;
    }

    public Integer getSummaryType() {
        return summaryType;
    }

    public void setSummaryType(Integer summaryType) {
        this.summaryType = summaryType;
    }

    public String getSummarySubType() {
        return summarySubType;
    }

    public void setSummarySubType(String summarySubType) {
        this.summarySubType = summarySubType;
    }

    public String getSummaryCount() {
        return summaryCount;
    }

    public void setSummaryCount(String summaryCount) {
        this.summaryCount = summaryCount;
    }

    @Override
    public String toString() {
        // Prints all five fields, quoting the string fields so empty and null values can be told
        // apart.
        return "SummaryHistoryDO{" +
                "id=" + id +
                ", summaryDate='" + summaryDate + '\'' +
                ", summaryType=" + summaryType +
                ", summarySubType='" + summarySubType + '\'' +
                ", summaryCount='" + summaryCount + '\'' +
                '}';
    }

}
