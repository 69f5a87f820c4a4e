/*
 * Registers a repository bean that adds nothing to BaseJdbcDao's inherited helpers.
 */
package com.ralvalor.pki.ra.manager.dao;

import com.ralvalor.pki.dao.BaseJdbcDao;

import org.springframework.stereotype.Repository;

@Repository
public class RoleFunctionDao extends BaseJdbcDao {

}
