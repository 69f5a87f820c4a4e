/*
 * Two card-write acknowledgement states, coded 1 and 2.
 */
package com.ralvalor.pki.ca.certmanager.service.racert.bean;

/**
 * 写卡签收状态
 * 
 */
public enum WriteCardStatusEnum{
	NOT_ACK(1),//未签收
	ACKED(2);//已签收
	
	private WriteCardStatusEnum(int value){
		this.value = value;
	}
	
	private int value;
}
