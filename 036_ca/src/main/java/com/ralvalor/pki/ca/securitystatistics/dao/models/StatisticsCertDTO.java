/*
 * Holds one row of certificate statistics: a template name with counts of normal, revoked, expired
 * and frozen certificates plus a total, all read and written through plain getters and setters.
 */
package com.ralvalor.pki.ca.securitystatistics.dao.models;

public class StatisticsCertDTO {
    private String templateName;
    /**
     * Every count starts at zero, so a count that is never set reads back as 0.
     */
    private int normal = 0;
    private int revoked = 0;
    private int expired = 0;
    private int frozen = 0;
    private int total = 0;

    public String getTemplateName() {
        return templateName;
    }

    public void setTemplateName(String templateName) {
        this.templateName = templateName;
    }

    public int getNormal() {
        return normal;
    }

    public void setNormal(int normal) {
        this.normal = normal;
    }

    public int getRevoked() {
        return revoked;
    }

    public void setRevoked(int revoked) {
        this.revoked = revoked;
    }

    public int getExpired() {
        return expired;
    }

    public void setExpired(int expired) {
        this.expired = expired;
    }

    public int getFrozen() {
        return frozen;
    }

    public void setFrozen(int frozen) {
        this.frozen = frozen;
    }

    public int getTotal() {
        return total;
    }

    /**
     * The total is stored as given; nothing here derives it from the other four counts or checks
     * that they add up.
     */
    public void setTotal(int total) {
        this.total = total;
    }
}
