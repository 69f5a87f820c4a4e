package com.ralvalor.pki.vo.security;

/**
 * 权限
 */
public class Permission {
}
