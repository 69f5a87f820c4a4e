/*
 * Declares no constants, so values() returns an empty array.
 */
package com.ralvalor.pki.ca.certmanager.service.racert.bean;

/**
 * CA用户电子实体类型
 */
public enum UserCertType {
	;
}
