/*
 * Holds one summary row, an id, a Date and a string date, plus in and out counts kept as strings,
 * as a Serializable bean with a toString of all fields.
 */
package com.ralvalor.pki.vo.home;

import java.io.Serializable;
import java.util.Date;

public class EthernetVO implements Serializable {
    private static final long serialVersionUID = 8659059343328959482L;

    private Long id;
    /**
     * summaryTime and summaryDate are set separately and nothing here keeps them in step; the Date
     * is mutable and the getter returns the stored instance, so a caller changing it alters this
     * object.
     */
    private Date summaryTime;
    private String summaryDate;
    /**
     * The counts are Strings rather than numbers, so summing or comparing them numerically needs a
     * parse step first, and a string sort puts "10" before "9".
     */
    private String summaryInCount;
    private String summaryOutCount;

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

    public String getSummaryInCount() {
        return summaryInCount;
    }

    public void setSummaryInCount(String summaryInCount) {
        this.summaryInCount = summaryInCount;
    }

    public String getSummaryOutCount() {
        return summaryOutCount;
    }

    public void setSummaryOutCount(String summaryOutCount) {
        this.summaryOutCount = summaryOutCount;
    }

    @Override
    public String toString() {
        // summaryTime is printed through Date.toString, which uses the JVM's default time zone.
        return "EthernetVO{" +
                "id=" + id +
                ", summaryTime=" + summaryTime +
                ", summaryDate='" + summaryDate + '\'' +
                ", summaryInCount='" + summaryInCount + '\'' +
                ", summaryOutCount='" + summaryOutCount + '\'' +
                '}';
    }
}
