/*
 * Lists the five management roles with codes 1 to 5 and Chinese descriptions. The codes match
 * CaManagerRoleEnum, where code 5 is named AUDIT_OPERATOR instead of AUDITOR.
 */
package com.ralvalor.pki.ca.securitymanager.service.vo;

/**
 * <p>Title:RoleTypeEnum</p>
 */
public enum  RoleTypeEnum {

	SUPER_ADMIN(1 , "超级管理员"),
	BUSINESS_ADMIN(2 , "业务管理员"),
	BUSINESS_OPERATOR(3 , "业务操作员"),
	AUDIT_ADMIN(4 , "审计管理员"),
	AUDITOR(5 , "审计员");

	public int value;
	public String desc;

	RoleTypeEnum(int value , String desc){
		this.value = value;
		this.desc = desc;
	}

	/**
	 * Returns the same number as the public value field.
	 */
	public int getValue() {
		return value;
	}

}
