/*
 * Maps one row of summary_detail through Nutz DAO annotations: a count for a summary type and
 * subtype on a given day, plus the moment it was recorded. Besides the generated @Id, summaryDate
 * carries @Name, so Nutz fetch-by-name calls match on that string. The class holds data only, with
 * plain getters and setters.
 */
package com.ralvalor.pki.models;

import java.io.Serializable;
import java.util.Date;

import org.nutz.dao.entity.annotation.ColDefine;
import org.nutz.dao.entity.annotation.ColType;
import org.nutz.dao.entity.annotation.Column;
import org.nutz.dao.entity.annotation.Comment;
import org.nutz.dao.entity.annotation.Id;
import org.nutz.dao.entity.annotation.Name;
import org.nutz.dao.entity.annotation.Table;

/**
 * @ClassName: SummaryDetailDO
 * @Description: 统计详细表 DO
 */
@Table(value = "summary_detail")
@Comment("统计详细表")
public class SummaryDetailDO implements Serializable {
    /**
     * A fixed serialization id; changing it makes instances serialized under the old value fail to
     * deserialize.
     */
    private static final long serialVersionUID = -6743468968384647055L;

    @Id
    @Column("id")
    @Comment("主键，自增")
    private Long id;

    /**
     * The exact timestamp kept as DATETIME, whereas summaryDate holds the day as free text whose
     * format is set by whoever writes it.
     */
    @Column("summary_time")
    @ColDefine(type = ColType.DATETIME)
    @Comment("统计时间")
    private Date summaryTime;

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
     * The count is stored as text, so callers must parse it before doing arithmetic, and a
     * non-numeric value fails at that parse.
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

    public Date getSummaryTime() {
        return summaryTime;
    }

    public void setSummaryTime(Date summaryTime) {
        this.summaryTime = summaryTime;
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
        // Prints all six fields; string fields are wrapped in single quotes so an empty value
        // stays visible.
        return "SummaryDetailDO{" +
                "id=" + id +
                ", summaryTime=" + summaryTime +
                ", summaryDate='" + summaryDate + '\'' +
                ", summaryType=" + summaryType +
                ", summarySubType='" + summarySubType + '\'' +
                ", summaryCount='" + summaryCount + '\'' +
                '}';
    }

}
