package com.ralvalor.pki.ra.manager.dao;

import com.ralvalor.pki.dao.BaseJdbcDao;

import org.springframework.stereotype.Repository;

/**
 * 日志信息
 */
@Repository
public class LogDao extends BaseJdbcDao {
	
}
