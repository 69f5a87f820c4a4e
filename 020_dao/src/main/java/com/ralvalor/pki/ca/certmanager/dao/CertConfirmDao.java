/*
 * Keeps rows of certificates awaiting confirmation: insert adds one, queryTimeOutData finds those
 * created before a cutoff, and deleteBatch removes a list such as the one just queried.
 */
package com.ralvalor.pki.ca.certmanager.dao;

import com.ralvalor.pki.ca.certmanager.dao.models.NotConfirmCertSyncDO;
import com.ralvalor.pki.ca.core.exception.DAOException;
import com.ralvalor.pki.dao.BaseJdbcDao;

import java.util.Date;
import java.util.List;

import org.nutz.dao.Cnd;
import org.springframework.stereotype.Repository;

/**
 * cert confirm data repository
 */
@Repository
public class CertConfirmDao extends BaseJdbcDao{

    /**
     * overtime is an absolute epoch-millisecond cutoff, not a duration; passing now minus 600000
     * selects rows created more than ten minutes ago.
     */
    public List<NotConfirmCertSyncDO> queryTimeOutData(long overtime) {
        try {
            return daoTemplate.query(NotConfirmCertSyncDO.class, Cnd.where("gmtCreate", "<", new Date(overtime)));
        } catch (Exception e) {
            throw new DAOException("查询超时未确认证书数据时数据库异常", e);
        }
    }

    public void deleteBatch(List<NotConfirmCertSyncDO> list) {
        try {
            daoTemplate.delete(list);
        } catch (Exception e) {
            throw new DAOException("批量删除超时未确认证书数据时数据库异常", e);
        }
    }

    public void insert(NotConfirmCertSyncDO notConfirmCertSyncDO) {
        try {
            daoTemplate.insert(notConfirmCertSyncDO);
        } catch (Exception e) {
            throw new DAOException("插入未确认证书数据异常", e);
        }
    }
}
