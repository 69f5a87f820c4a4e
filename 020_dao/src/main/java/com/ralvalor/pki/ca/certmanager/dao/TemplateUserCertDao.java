/*
 * Stores and reads template-user certificate records: insert adds one and returns what the insert
 * call yields, and queryBySn looks one up by its sn value.
 */
package com.ralvalor.pki.ca.certmanager.dao;

import com.ralvalor.pki.ca.certmanager.dao.models.TemplateUserCertDO;
import com.ralvalor.pki.dao.BaseJdbcDao;

import org.nutz.dao.Cnd;
import org.springframework.stereotype.Repository;

@Repository
public class TemplateUserCertDao extends BaseJdbcDao{

    public TemplateUserCertDO insert( TemplateUserCertDO templateUserCertDO){
        return daoTemplate.insert(templateUserCertDO);
    }


    public TemplateUserCertDO queryBySn(String sn){
        Cnd cnd = Cnd.where("sn", "=", sn);
        return daoTemplate.fetch(TemplateUserCertDO.class,cnd);
    }
}
