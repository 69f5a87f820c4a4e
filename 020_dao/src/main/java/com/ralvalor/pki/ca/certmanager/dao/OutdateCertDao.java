/*
 * Manages the outdate_cert table of certificates past their lifetime through daoTemplate. It
 * inserts records singly or from a list and fetches one record by serial number and algorithm. It
 * also supports archiving by cutoff: queryOutDateCertToArchive and deleteOutDateCert use the same
 * after_time <= cutoff rule, so a query followed by a delete targets the same rows if nothing
 * changes in between.
 */
package com.ralvalor.pki.ca.certmanager.dao;

import com.ralvalor.pki.ca.certmanager.dao.models.OutdateCertDO;
import com.ralvalor.pki.ca.core.exception.DAOException;
import com.ralvalor.pki.dao.BaseJdbcDao;

import java.util.List;

import org.nutz.dao.Cnd;
import org.springframework.jdbc.core.namedparam.MapSqlParameterSource;
import org.springframework.stereotype.Repository;

@Repository
public class OutdateCertDao extends BaseJdbcDao {
    /**
     * 批量插入超过寿命的证书
     * @param certList
     */
    public void saveBatch(List<OutdateCertDO> certList) {
        try {
            // The records are inserted one by one. A failure stops the loop, and records before it
            // have already been passed to insert.
            for (OutdateCertDO  outdatecert : certList) {
            daoTemplate.insert(outdatecert);
            }
        } catch (Exception e) {
            throw new DAOException("OutdateCertDao批量插入过期证书异常，", e);
        }
    }

    /**
     * 根据证书sn和算法查询过期证书
     * @param signSn
     * @param alg
     * @return
     */
    public OutdateCertDO getOutDateCertBySn(String signSn,Integer alg) {
        try {
            Cnd cnd = Cnd.where("sn", "=", signSn).and("public_key_alg", "=", alg);
            return daoTemplate.fetch(OutdateCertDO.class,cnd);
        } catch (Exception e) {
            throw new DAOException("根据证书SN获取过期证书信息数据库异常", e);
        }

    }

    /**
     * 删除指定时间之前的过期证书
     * @param archiveDateTime
     */
    public int deleteOutDateCert(String archiveDateTime) {
        try {
            StringBuffer sqlBuffer = new StringBuffer();
            sqlBuffer.append("delete from outdate_cert ");
            // The cutoff is bound as a string and compared with after_time, so its format must be
            // comparable with that column. Rows exactly at the cutoff are included. The return
            // value is the number of rows deleted.
            sqlBuffer.append(" WHERE after_time<= :archiveDateTime");
            MapSqlParameterSource parameterSource = new MapSqlParameterSource();
            parameterSource.addValue("archiveDateTime", archiveDateTime);
            int result=daoTemplate.deleteBySql(sqlBuffer.toString(), parameterSource);
            return result;
        } catch (Exception e) {
            throw new DAOException("删除指定范围需要归档的证书", e);
        }

    }

    /**
     * 插入到过期证书表中
     */
    public boolean insertOutDateCert(OutdateCertDO outdateCertDO) {
        try {
            daoTemplate.insert(outdateCertDO);
            // Always returns true on success; any failure throws DAOException instead of returning
            // false.
            return true;
        } catch (Exception e) {
            throw new DAOException("将过期证书插入过期证书异常，", e);
        }

    }

    /**
     * 查出指定时间之前的证书
     */
    public List<OutdateCertDO> queryOutDateCertToArchive(String archiveDateTime) {
        try {
            // This uses the same inclusive boundary as deleteOutDateCert.
            Cnd cnd = Cnd.where("after_time", "<=", archiveDateTime);
            return daoTemplate.query(OutdateCertDO.class,cnd);
        } catch (Exception e) {
            throw new DAOException("查询待归档证书异常", e);
        }
    }

}
