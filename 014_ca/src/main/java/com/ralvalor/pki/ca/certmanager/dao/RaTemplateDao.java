/*
 * Looks up RA records and checks whether an RA is bound to a certificate template, using the
 * inherited Nutz daoTemplate. Any failure is wrapped in DAOException.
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

    /**
     * 校验RA 与 证书模版绑定关系
     *
     * @param raId   必填 RA ID
     * @param tempId 必填 证书模版ID
     * @return
     */
    public boolean verifyRATemplateRelate(Long raId, Long tempId) {
        try {
            // The binding counts only when a row for this RA and template is in NORMAL status. A
            // row in any other status yields false.
            Cnd cnd = Cnd.where("ra_id", "=", raId).and("template_id", "=", tempId).and("status", "=", TRATemplate.RATEMPLATESTATUSEnum.NORMAL.getValue());
            TRATemplate traTemplate = daoTemplate.fetch(TRATemplate.class, cnd);
            if (null == traTemplate)
                return false;
            return true;
        } catch (Exception exp) {
            throw new DAOException("校验ra和模板的绑定关系数据库异常", exp);
        }
    }

    /**
     * 根据id查询raDO
     *
     * @param id
     * @return
     */
    public RaDO getRaDoById(Long id) {
        try {
            // A null id fails on longValue inside the try, so it surfaces as DAOException rather
            // than a bare NullPointerException.
            return daoTemplate.fetch(RaDO.class, id.longValue());
        } catch (Exception exp) {
            throw new DAOException("根据Id查询ra信息异常", exp);

        }
    }

}
