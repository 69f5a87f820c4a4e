/*
 * Runs one caller-supplied SQL statement through the shared daoTemplate.
 */
package com.ralvalor.pki.dao.common;

import com.ralvalor.pki.config.BaseDao;

import org.springframework.stereotype.Repository;

@Repository
public class CommonDao extends BaseDao{

    /**
     * 提取公用的执行普通sql,写明需要使用的dao方法,如insert,update和delete不可使用
     * @param sql
     */
    public void executeSql(String sql) {
        // No parameter source is given, so the SQL cannot use named placeholders.
        daoTemplate.executeSql(sql,null);
    }
}
