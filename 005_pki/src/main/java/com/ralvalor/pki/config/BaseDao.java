package com.ralvalor.pki.config;

import com.ralvalor.pki.dao.BaseJdbcDao;

/**
 * CAMS 数据访问基类：持有 DaoTemplate、logger 及常用查询方法（见 BaseJdbcDao）
 */
public abstract class BaseDao extends BaseJdbcDao {
}
