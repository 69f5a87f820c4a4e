/*
 * Spring repository bean that declares nothing beyond what BaseJdbcDao already supplies.
 */
package com.ralvalor.pki.ra.manager.dao;

import com.ralvalor.pki.dao.BaseJdbcDao;

import org.springframework.stereotype.Repository;

@Repository
public class RoleDao extends BaseJdbcDao {
}
