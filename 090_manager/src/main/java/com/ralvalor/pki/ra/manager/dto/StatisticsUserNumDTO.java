/*
 * Carries, for one user type, the count of normal users and the count of disabled users, filled
 * either through setters or the three-argument constructor.
 */
package com.ralvalor.pki.ra.manager.dto;

public class StatisticsUserNumDTO {

    private String userType;
    /**
     * Both counts start at 0, so the no-argument constructor gives zero totals until they are set.
     */
    private int normal = 0;
    private int disabled = 0;

    public StatisticsUserNumDTO() {}

    public StatisticsUserNumDTO(String userType, int normal, int disabled) {
        this.userType = userType;
        this.normal = normal;
        this.disabled = disabled;
    }

    public String getUserType() {
        return userType;
    }

    public void setUserType(String userType) {
        this.userType = userType;
    }

    public int getNormal() {
        return normal;
    }

    public void setNormal(int normal) {
        this.normal = normal;
    }

    public int getDisabled() {
        return disabled;
    }

    public void setDisabled(int disabled) {
        this.disabled = disabled;
    }
}
