/*
 * Declares one operation that builds a key pair for a requested length.
 */
package com.ralvalor.pki.ca.hsm.manager;

import java.security.KeyPair;

/**
 * 软件密码
 */
public interface SoftAlgManager {
    /**
     * Length is a boxed Integer; result holds matching public and private keys.
     */
    KeyPair generateKeyPair(Integer length);
}
