/*
 * Stores one ARL row for a CA certificate, built from an X509CRL, and returns a map from the CRL
 * serial number in hex to the new row id. ArlDataDao.saveArlDatas uses that map to link the
 * encoded CRL bytes.
 */
package com.ralvalor.pki.ca.certmanager.dao;

import com.ralvalor.pki.ca.certmanager.dao.models.ArlDO;
import com.ralvalor.pki.ca.core.ca.util.gm.cert.CrlUtil;
import com.ralvalor.pki.ca.core.exception.DAOException;
import com.ralvalor.pki.dao.BaseJdbcDao;

import java.security.cert.X509CRL;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import org.springframework.stereotype.Repository;

@Repository
public class ArlDao extends BaseJdbcDao {

    public Map<String, Long> saveArls(Long caCertId, X509CRL x509CRL) {

        try {
            Map<String, Long> result = new HashMap<>();
            ArlDO arlDO = new ArlDO();
            arlDO.setCaCertId(caCertId);
            // The name is fixed, so every saved row is called arl0.crl whatever the caCertId.
            String crlName = "arl0.crl";
            arlDO.setCrlName(crlName);
            // Hex without leading zeros, e.g. serial 255 gives "ff"; the same key is rebuilt in
            // ArlDataDao.
            arlDO.setCrlSn(CrlUtil.getSnByX509Crl(x509CRL).toString(16));
            arlDO.setThisUpdateTime(x509CRL.getThisUpdate());
            arlDO.setNextUpdateTime(x509CRL.getNextUpdate());
            arlDO.setGmtCreate(new Date());
            arlDO = daoTemplate.insert(arlDO);
            result.put(arlDO.getCrlSn(), arlDO.getId());
            return result;
        } catch (Exception e) {
            throw new DAOException("批量保存ARL数据失败", e);
        }
    }
}
