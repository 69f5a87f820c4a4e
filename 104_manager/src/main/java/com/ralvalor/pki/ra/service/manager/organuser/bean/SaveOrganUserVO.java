/*
 * Pairs a UserInfoDTO and an OrganUserInfoDTO into one object, the same two types that
 * saveOrganUser and batchSaveOrganUser take.
 */
package com.ralvalor.pki.ra.service.manager.organuser.bean;

import com.ralvalor.pki.ra.manager.dto.OrganUserInfoDTO;
import com.ralvalor.pki.ra.manager.dto.UserInfoDTO;

import javax.validation.Valid;

public class SaveOrganUserVO {

    @Valid
    UserInfoDTO userInfoDTO;

    @Valid
    OrganUserInfoDTO organUserInfoDTO;

    public UserInfoDTO getUserInfoDTO() {
        return userInfoDTO;
    }

    public void setUserInfoDTO(UserInfoDTO userInfoDTO) {
        this.userInfoDTO = userInfoDTO;
    }

    public OrganUserInfoDTO getOrganUserInfoDTO() {
        return organUserInfoDTO;
    }

    public void setOrganUserInfoDTO(OrganUserInfoDTO organUserInfoDTO) {
        this.organUserInfoDTO = organUserInfoDTO;
    }

    /**
     * Relies on each DTO's own toString; a null field prints as null.
     */
    @Override
    public String toString() {
        return "SaveOrganUserVO{" +
                "userInfoDTO=" + userInfoDTO +
                ", organUserInfoDTO=" + organUserInfoDTO +
                '}';
    }
}
