/*
 * Keeps OutdateCertDO records in the outdate_cert table, with batch and single inserts and a
 * lookup by serial. An archive pair of methods first selects and then deletes the rows whose
 * after_time is at or before a given bound. queryOutDateCertToArchive and deleteOutDateCert both
 * use the <= comparison with the same bound, so reading before deleting sees the rows the delete
 * removes, as long as nothing is written in between.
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

    public void saveBatch(List<OutdateCertDO> certList) {
        try {
            // One insert per entry; a failure stops the loop, so the entries after it are skipped.
            for (OutdateCertDO outdatecert : certList) {
                daoTemplate.insert(outdatecert);
            }
        } catch (Exception e) {
            throw new DAOException("OutdateCertDao批量插入过期证书异常，", e);
        }
    }

    public OutdateCertDO getOutDateCertBySn(String signSn){
        try {
            Cnd cnd = Cnd.where("sn","=", signSn);
            return daoTemplate.fetch(OutdateCertDO.class,cnd);
        }catch (Exception e){
            throw new DAOException("根据证书SN获取过期证书信息数据库异常",e);
        }
    }

    public int deleteOutDateCert(String archiveDateTime) {
        try {
            StringBuffer sqlBuffer = new StringBuffer();
            sqlBuffer.append("delete from outdate_cert ")
                    .append(" WHERE after_time<= :archiveDateTime");
            MapSqlParameterSource parameterSource = new MapSqlParameterSource();
            parameterSource.addValue("archiveDateTime", archiveDateTime);
            int result = daoTemplate.deleteBySql(sqlBuffer.toString(), parameterSource);
            return  result;
        } catch (Exception e) {
            throw new DAOException("删除指定范围需要归档的证书",e);
        }
    }

    public boolean insertOutDateCert(OutdateCertDO outdateCertDO) {
        try {
            daoTemplate.insert(outdateCertDO);
            // Returns true only on success; a failed insert throws a DAOException instead of
            // returning false.
            return true;
        } catch (Exception e) {
            throw new DAOException("将过期证书插入过期证书异常，", e);
        }
    }

    public List<OutdateCertDO> queryOutDateCertToArchive(String archiveDateTime) {
        try {
            Cnd cnd = Cnd.where("after_time", "<=", archiveDateTime);
            return daoTemplate.query(OutdateCertDO.class,cnd);
        } catch (Exception e) {
            throw new DAOException("查询待归档证书异常",e);
        }
    }
}
