package com.ralvalor.pki.vo.security;

/**
 * 管理员
 */
public class ManagerUser {
}
