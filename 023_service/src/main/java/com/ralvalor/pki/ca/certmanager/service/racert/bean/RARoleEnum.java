/*
 * Lists the RA roles with codes 1, 2 and 4; no role uses 3.
 */
package com.ralvalor.pki.ca.certmanager.service.racert.bean;

/**
 * 管理员角色枚举
 */
public enum RARoleEnum {
	
	BUSINESS_ADMIN(1),
	AUDIT_ADMIN(2),
	BUSINESS_OPERATER(4);
	public int value;
	
	private RARoleEnum(int value) {
		this.value = value;
	}

	public int getValue() {
		return value;
	}
	
	/**
	 * Returns the constant name, for example 2 gives "AUDIT_ADMIN"; an unmatched code such as 3
	 * gives an empty string.
	 */
	public static String getDeviceType(int value){

		for (RARoleEnum raRoleEnum : values()) {
			if(raRoleEnum.value==value){
				return raRoleEnum.name();
			}
		}

		return "";
	}

}
