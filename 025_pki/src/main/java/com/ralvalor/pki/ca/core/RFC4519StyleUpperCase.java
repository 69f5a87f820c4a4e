/*
 * Exposes the LDAP module's upper-case RFC 4519 DN style in this package, adding only a protected
 * constructor.
 */
package com.ralvalor.pki.ca.core;

/**
 * RFC4519风格的DN，属性名以大写输出（如 CN=..,O=..,C=..），同LDAP模块中的实现
 */
public class RFC4519StyleUpperCase extends com.ralvalor.pki.ldap.RFC4519StyleUpperCase {

    protected RFC4519StyleUpperCase() {
        super();
    }
}
