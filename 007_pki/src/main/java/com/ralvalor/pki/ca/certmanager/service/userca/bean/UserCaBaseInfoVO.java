/*
 * Holds the name, id and type of one user CA as a small serializable view object, with no logic
 * beyond getters and setters.
 */
package com.ralvalor.pki.ca.certmanager.service.userca.bean;

import java.io.Serializable;

public class UserCaBaseInfoVO implements Serializable {

	private static final long serialVersionUID = 1L;
	
	private String userCaName;
    private Long userCaId;
    /**
     * This is a boxed Integer, so an unset type stays null and does not default to 0.
     */
    private Integer userCaType;

    public String getUserCaName() {
        return userCaName;
    }

    public void setUserCaName(String userCaName) {
        this.userCaName = userCaName;
    }

    public Long getUserCaId() {
        return userCaId;
    }

    public void setUserCaId(Long userCaId) {
        this.userCaId = userCaId;
    }

    public Integer getUserCaType() {
        return userCaType;
    }

    public void setUserCaType(Integer userCaType) {
        this.userCaType = userCaType;
    }
}
