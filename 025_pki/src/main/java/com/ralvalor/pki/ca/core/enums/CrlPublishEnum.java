/*
 * Names the two ways a CRL is published, keyed 1 for LDAP and 2 for HTTP, and tests a possibly
 * null stored key against them.
 */
package com.ralvalor.pki.ca.core.enums;

/**
 * CRL发布方式枚举类
 */
public enum CrlPublishEnum {
	CRL_LDAP(1, "ldap方式"),    // crl发布与ldap方式
	CRL_HTTP(2, "http方式");    // crl发布与http方式

	CrlPublishEnum(int key, String value) {
		this.key = key;
		this.value = value;
	}

	int key;
	String value;

	public static boolean isHttpCRL(Integer crlPublist) {
	    // The null check comes first because comparing a null Integer with the int key would unbox
	    // it and throw NullPointerException.
	    if(null == crlPublist) {
	        return false;
        } else {
	        return crlPublist == CRL_HTTP.key;
        }
	}

    public static boolean isLDAPCRL(Integer crlPublist) {
        if(null == crlPublist) {
            return false;
        } else {
            return crlPublist == CRL_LDAP.key;
        }
    }

	public static boolean isSignCRL(Integer crlPublist) {
		if(null == crlPublist) {
			return false;
		} else {
			// True only for key 1 or 2; any other key, such as 3, fails both tests.
			return isHttpCRL(crlPublist) || isLDAPCRL(crlPublist);
		}
	}

	public int getKey() {
		return key;
	}

	public void setKey(int key) {
		this.key = key;
	}

	public String getValue() {
		return value;
	}

	public void setValue(String value) {
		this.value = value;
	}
}
