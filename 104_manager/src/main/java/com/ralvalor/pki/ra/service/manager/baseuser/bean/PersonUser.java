package com.ralvalor.pki.ra.service.manager.baseuser.bean;
/**
 * 个人用户
 */
public class PersonUser {
}
