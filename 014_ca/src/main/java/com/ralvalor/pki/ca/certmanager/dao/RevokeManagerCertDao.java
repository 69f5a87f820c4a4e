/*
 * Persists and cleans up revoked management certificates through the entity mapping of
 * RevokedManageCertDO. saveBatch inserts them and getRevokManagerCertsBySn looks one up by serial.
 * getExpiredRevokManageCerts followed by deleteBatch removes those past their afterTime. Every
 * method rethrows any failure as DAOException.
 */
package com.ralvalor.pki.ca.certmanager.dao;

import com.ralvalor.pki.ca.certmanager.dao.models.RevokedManageCertDO;
import com.ralvalor.pki.ca.core.exception.DAOException;
import com.ralvalor.pki.dao.BaseJdbcDao;

import java.util.Date;
import java.util.List;

import org.nutz.dao.Cnd;
import org.springframework.stereotype.Repository;

@Repository
public class RevokeManagerCertDao extends BaseJdbcDao {

    /**
     * 描述: 批量保存撤销的管理证书
     *
     * @param certs
     */
    public void saveBatch(List<RevokedManageCertDO> certs) {
        try {
            daoTemplate.insert(certs);
        }catch (Exception e){
            throw new DAOException("批量保存撤销证书信息时数据库异常", e);
        }
    }

    /**
     * 描述: 根据证书序列号查询撤销的管理证书信息
     *
     * @param sn
     * @return
     */
    public RevokedManageCertDO getRevokManagerCertsBySn(String sn) {
        try{
            Cnd cnd = Cnd.where("sn", "=", sn);
            return daoTemplate.fetch(RevokedManageCertDO.class,cnd);
        } catch (Exception ee) {
            throw new DAOException("根据证书序列号、密钥算法查询撤销证书信息时数据库异常", ee);
        }
    }

    /**
     * 描述: 获取过期的撤销的管理证书列表
     */
    public List<RevokedManageCertDO> getExpiredRevokManageCerts() {
        try {
            // The cutoff is the time of the call, so the list later passed to deleteBatch reflects
            // expiry at query time, not at deletion time.
            Cnd cnd = Cnd.where("afterTime", "<", new Date());
            return daoTemplate.query(RevokedManageCertDO.class, cnd);
        }catch (Exception e){
            throw new DAOException("获取过期的撤销的管理证书列表时数据库异常", e);
        }
    }

    /**
     * 描述: 批量删除撤销的过期的管理证书
     *
     * @param revokeManageCerts
     */
    public void deleteBatch(List<RevokedManageCertDO> revokeManageCerts) {
        try {
            // Deletes one entity per call. The first failure stops the loop and leaves the rest in
            // place.
            for (int i = 0; i < revokeManageCerts.size(); i++){
                daoTemplate.delete(revokeManageCerts.get(i));
            }
        }catch (Exception e){
            throw new DAOException("批量删除撤销的过期的管理证书时数据库异常", e);
        }
    }
}
