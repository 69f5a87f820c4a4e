/*
 * Issues ids for administrator certificates: getMaxId inserts a ManagerCertIdDO stamped with the
 * given date and returns the id the saved entity carries, so each call consumes one row.
 */
package com.ralvalor.pki.ca.securitymanager.dao;

import com.ralvalor.pki.ca.securitymanager.dao.model.ManagerCertIdDO;
import com.ralvalor.pki.dao.BaseJdbcDao;

import java.util.Date;

import org.springframework.stereotype.Repository;

@Repository
public class ManagerCertIdDao extends BaseJdbcDao {
    /**
     * 获取mangereMaxId
     *
     * @param date 日期
     * @return cert maxId
     */
    public long getMaxId(Date date) {
        ManagerCertIdDO managerCertIdDO = new ManagerCertIdDO(date);
        managerCertIdDO = daoTemplate.insert(managerCertIdDO);
        return managerCertIdDO.getId();
    }
}
