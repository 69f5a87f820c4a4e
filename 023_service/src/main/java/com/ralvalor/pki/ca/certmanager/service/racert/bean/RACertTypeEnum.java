/*
 * Lists the four RA certificate types with int codes 1 to 4 and a description.
 */
package com.ralvalor.pki.ca.certmanager.service.racert.bean;

/**
 * 管理员证书类型枚举
 */
public enum RACertTypeEnum {
	
	RA_CERT_TYPE_BUSINESS(1, "业务管理员证书"),//业务管理员证书
	RA_CERT_TYPE_AUDIT(2, "审计员证书"),//审计员证书
	RA_CERT_TYPE_SERVER(3, "服务器证书"),//服务器证书
	RA_CERT_TYPE_OPERATER(4, "业务操作员证书");//业务操作员证书
	
	private RACertTypeEnum(int value, String desc) {
		this.value = value;
		this.desc = desc;
	}
	
	public int value;
	public String desc;
	
	/**
	 * Scans values() in order; any code without a constant, such as 5, throws
	 * IllegalArgumentException rather than returning null.
	 */
	public static final RACertTypeEnum convert(int value){
		for (RACertTypeEnum item : values()){
			if (item.value == value){
				return item;
			}
		}
		throw new IllegalArgumentException(String.format("RA证书类型枚举转换异常[value=%s]", value));
	}
	
}
