/*
 * Checks whether an RA is bound to a template and fetches RA records by id. Both go through the
 * object mapper on daoTemplate and wrap failures in DAOException.
 */
package com.ralvalor.pki.ca.certmanager.dao;

import com.ralvalor.pki.ca.certmanager.dao.models.RaDO;
import com.ralvalor.pki.ca.certmanager.dao.models.ra.TRATemplate;
import com.ralvalor.pki.ca.core.exception.DAOException;
import com.ralvalor.pki.dao.BaseJdbcDao;

import org.nutz.dao.Cnd;
import org.springframework.stereotype.Repository;

@Repository
public class RaTemplateDao extends BaseJdbcDao {
    public boolean verifyRATemplateRelate(Long raId, Long tempId) {
        try {
            // A binding counts only if a row links this RA and this template with NORMAL status;
            // rows with other statuses are treated as no binding.
            Cnd cnd = Cnd.where("ra_id","=",raId).and("template_id","=",tempId)
                    .and("status","=", TRATemplate.RATEMPLATESTATUSEnum.NORMAL.value);
            TRATemplate traTemplate = daoTemplate.fetch(TRATemplate.class,cnd);
            if(null == traTemplate){
                return false;
            }
            return true;
        } catch (Exception e) {
            throw new DAOException("校验ra和模板的绑定关系数据库异常", e);
        }
    }
    public RaDO getRaDoById(Long id) {
        try {
            // Fetches by primary key.
            return daoTemplate.fetch(RaDO.class,id);
        } catch (Exception e) {
            throw new DAOException("根据Id查询ra信息异常",e);
        }
    }
}
