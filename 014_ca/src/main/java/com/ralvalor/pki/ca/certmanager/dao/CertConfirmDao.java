/*
 * Reads and removes rows of not-yet-confirmed certificate syncs (NotConfirmCertSyncDO) through
 * daoTemplate. The timeout query picks the form of its creation-time comparison according to the
 * configured database type. Every failure is rethrown as DAOException.
 */
package com.ralvalor.pki.ca.certmanager.dao;

import com.ralvalor.pki.ca.certmanager.dao.models.NotConfirmCertSyncDO;
import com.ralvalor.pki.ca.core.exception.DAOException;
import com.ralvalor.pki.dao.BaseJdbcDao;

import java.util.Date;
import java.util.List;

import org.nutz.dao.Cnd;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.core.env.Environment;
import org.springframework.stereotype.Repository;

/**
 * 证书确认信息表
 *
 */
@Repository
public class CertConfirmDao extends BaseJdbcDao {

    @Autowired
    private Environment environment;
    /**
     * 查询超时未确认证书数据
     * @param overtime 超时时间
     * @return List
     */
    public List<NotConfirmCertSyncDO> queryTimeOutData( long overtime){
        try {
            // A missing or non-numeric system.database.type makes Integer.valueOf throw here. That
            // happens inside the try, so it surfaces as DAOException.
            int dbType = Integer.valueOf(environment.getProperty("system.database.type"));
            // 数据库类型为2时以毫秒时间戳比较，其余以日期比较
            if (dbType == 2){
                return daoTemplate.query(NotConfirmCertSyncDO.class, Cnd.where("gmtCreate", "<", overtime));
            } else {
                // overtime is an epoch-millisecond cutoff. For example, 1000 becomes new
                // Date(1000), and rows created before it are returned.
                return daoTemplate.query(NotConfirmCertSyncDO.class, Cnd.where("gmtCreate", "<", new Date(overtime)));
            }
        }catch (Exception e){
            throw new DAOException("查询超时未确认证书数据时数据库异常", e);
        }
    }


    /**
     * 批量删除确认信息
     * @param list 待删除的确认信息
     */
    public void deleteBatch(List<NotConfirmCertSyncDO> list){
        try {
            // The given entities are deleted in one daoTemplate call.
            daoTemplate.delete(list);
        }catch (Exception e){
            throw new DAOException("批量删除超时未确认证书数据时数据库异常", e);
        }
    }

    /**
     * 插入未确认证书同步数据
     * @param notConfirmCertSyncDO 待插入的未确认证书同步数据
     */
    public void insert(NotConfirmCertSyncDO notConfirmCertSyncDO){
        try {
            daoTemplate.insert(notConfirmCertSyncDO);
        }catch (Exception e){
            throw new DAOException("插入未确认证书数据异常", e);
        }
    }



}
