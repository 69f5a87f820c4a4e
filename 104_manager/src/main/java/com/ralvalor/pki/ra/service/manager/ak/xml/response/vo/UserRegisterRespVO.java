/*
 * Returns the identifier of a newly registered user as a single String property, unlike the Long
 * that the request bean uses.
 */
package com.ralvalor.pki.ra.service.manager.ak.xml.response.vo;

/**
 * 用户注册响应体
 */
public class UserRegisterRespVO {

    /**
     * 用户标识
     */
    private String userID;

    public String getUserID() {
        return userID;
    }

    public void setUserID(String userID) {
        this.userID = userID;
    }
}
