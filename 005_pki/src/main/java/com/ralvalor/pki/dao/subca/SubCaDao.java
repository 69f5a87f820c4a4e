/*
 * Persists subordinate CAs and the certificates issued to them, using criteria objects for
 * lookups, name checks and pages. Each page method builds its count and its page query from one
 * criteria object, so the total and the rows apply the same filters, newest first.
 */
package com.ralvalor.pki.dao.subca;

import com.ralvalor.pki.bean.PageInfo;
import com.ralvalor.pki.common.enums.CertStatusEnum;
import com.ralvalor.pki.config.BaseDao;
import com.ralvalor.pki.models.SubCaCertDO;
import com.ralvalor.pki.models.SubCaDO;

import java.util.Date;

import org.apache.commons.lang3.StringUtils;
import org.nutz.dao.Cnd;
import org.nutz.dao.pager.Pager;
import org.nutz.dao.util.cri.SimpleCriteria;
import org.springframework.stereotype.Repository;

/**
 * 下级CA及其证书：sub_ca、sub_ca_cert
 */
@Repository
public class SubCaDao extends BaseDao {

    public SubCaDO insert(SubCaDO subCaDO) {
        return daoTemplate.insert(subCaDO);
    }

    public int updateSubCa(SubCaDO subCaDO) {
        // Null fields on the object are skipped, so a partial object changes only the columns it
        // sets. updateCert, by contrast, writes the whole row.
        return daoTemplate.updateIgnoreNull(subCaDO);
    }

    public SubCaDO getById(Long id) {
        return daoTemplate.fetch(SubCaDO.class, id.longValue());
    }

    public boolean nameExists(String caName, Long excludeId) {
        Cnd cnd = Cnd.where("ca_name", "=", caName);
        if (null != excludeId) {
            // Excluding an id lets a rename keep its own name. For example, nameExists("A", 5)
            // ignores the row with id 5 and reports only other CAs named A.
            cnd.and("id", "!=", excludeId);
        }
        return daoTemplate.count(SubCaDO.class, cnd) > 0;
    }

    public PageInfo<SubCaDO> pageList(String caName, int pageNo, int pageSize) {
        Pager pager = daoTemplate.createPager(pageNo, pageSize);
        SimpleCriteria cri = Cnd.cri();
        if (StringUtils.isNotBlank(caName)) {
            cri.where().andLike("ca_name", "%" + caName + "%");
        }
        cri.getOrderBy().desc("gmt_create");
        PageInfo<SubCaDO> pageInfo = new PageInfo<>(pageNo, pageSize, daoTemplate.count(SubCaDO.class, cri));
        pageInfo.setList(daoTemplate.query(SubCaDO.class, cri, pager));
        return pageInfo;
    }

    public SubCaCertDO insertCert(SubCaCertDO subCaCertDO) {
        return daoTemplate.insert(subCaCertDO);
    }

    public SubCaCertDO getCertBySn(String sn) {
        return daoTemplate.fetch(SubCaCertDO.class, Cnd.where("sn", "=", sn));
    }

    public int updateCert(SubCaCertDO subCaCertDO) {
        return daoTemplate.update(subCaCertDO);
    }

    /**
     * 下级CA证书分页，按证书状态过滤时过期证书以有效期判断
     */
    public PageInfo<SubCaCertDO> pageCertList(Long subCaId, String sn, Integer status, int pageNo, int pageSize) {
        Pager pager = daoTemplate.createPager(pageNo, pageSize);
        SimpleCriteria cri = Cnd.cri();
        // Each filter is optional: a null or blank value leaves it out.
        if (null != subCaId) {
            cri.where().andEquals("sub_ca_id", subCaId);
        }
        if (StringUtils.isNotBlank(sn)) {
            cri.where().andLike("sn", "%" + sn + "%");
        }
        if (null != status) {
            // Expiry is judged by date, not by the stored code. Status 4 selects certificates
            // whose not_after_time has passed, whatever their stored status. Any other code also
            // requires the certificate to still be in date.
            if (CertStatusEnum.EXPIRE.value == status) {
                cri.where().and("not_after_time", "<=", new Date());
            } else {
                cri.where().andEquals("status", status).and("not_after_time", ">", new Date());
            }
        }
        cri.getOrderBy().desc("gmt_create");
        PageInfo<SubCaCertDO> pageInfo = new PageInfo<>(pageNo, pageSize, daoTemplate.count(SubCaCertDO.class, cri));
        pageInfo.setList(daoTemplate.query(SubCaCertDO.class, cri, pager));
        return pageInfo;
    }
}
