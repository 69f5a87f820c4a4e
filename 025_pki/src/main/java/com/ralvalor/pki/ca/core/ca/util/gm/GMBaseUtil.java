/*
 * Loading this class registers the BouncyCastle JCE provider through its static initializer.
 */
package com.ralvalor.pki.ca.core.ca.util.gm;

import java.security.Security;

import org.bouncycastle.jce.provider.BouncyCastleProvider;

/**
 * 国密基础工具类（BC提供）
 */
public class GMBaseUtil {
    static {
        Security.addProvider(new BouncyCastleProvider());
    }
}
