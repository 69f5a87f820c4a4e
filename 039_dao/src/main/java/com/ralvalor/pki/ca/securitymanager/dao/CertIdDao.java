/*
 * Hands out certificate ids: each getMaxId call inserts a new row stamped with the given date and
 * returns the id the inserted entity carries.
 */
package com.ralvalor.pki.ca.securitymanager.dao;

import com.ralvalor.pki.ca.securitymanager.dao.model.CertIdDO;
import com.ralvalor.pki.dao.BaseJdbcDao;

import java.util.Date;

import org.springframework.stereotype.Repository;

/**
 * 单一的证书ID生成器
 */
@Repository
public class CertIdDao extends BaseJdbcDao {

	/**
	 * 获取maxId
	 *
	 * @return maxId
	 */
	public long getMaxId(Date date) {

		CertIdDO certIdDO = new CertIdDO(date);

		certIdDO = daoTemplate.insert(certIdDO);

		return certIdDO.getId();

	}
}
