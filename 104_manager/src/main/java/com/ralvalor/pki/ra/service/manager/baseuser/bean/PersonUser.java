package com.ralvalor.pki.ra.service.manager.baseuser.bean;

import com.ralvalor.pki.ra.manager.dto.PersonUserDTO;

/**
 * 个人用户
 */
public class PersonUser extends PersonUserDTO {
}
