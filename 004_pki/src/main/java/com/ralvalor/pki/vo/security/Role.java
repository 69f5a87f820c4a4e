package com.ralvalor.pki.vo.security;

/**
 * 角色
 */
public class Role {
}
