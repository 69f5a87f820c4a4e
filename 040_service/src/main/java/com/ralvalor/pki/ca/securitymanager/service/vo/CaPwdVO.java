/*
 * Pairs a CA private key index with its PIN for transfer. With no toString override, printing it
 * shows only Object's class-and-hash form, never the PIN.
 */
package com.ralvalor.pki.ca.securitymanager.service.vo;

import java.io.Serializable;

/**
 * <p>Title:CaPwdVO</p>
 * <p>Description: CA口令DTO</p>
 */
public class CaPwdVO implements Serializable {
	private static final long serialVersionUID = 1L;

	// CA的私钥ID
    private Integer keyIndex;
    // CA的私钥口令
    private String privateKeyPin;

    public Integer getKeyIndex() {
        return keyIndex;
    }

    public void setKeyIndex(Integer keyIndex) {
        this.keyIndex = keyIndex;
    }

    public String getPrivateKeyPin() {
        return privateKeyPin;
    }

    public void setPrivateKeyPin(String privateKeyPin) {
        this.privateKeyPin = privateKeyPin;
    }
}
