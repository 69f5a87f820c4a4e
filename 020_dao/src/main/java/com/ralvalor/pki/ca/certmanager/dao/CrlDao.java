/*
 * Saves issued CRLs and delta CRLs as rows in the crl and delta_crl tables and answers lookups on
 * the newest of those rows. saveCrls and saveDrls name each entry from its map key and template id
 * and store its serial number in hex. Both return a map from that hex serial to the new row id,
 * which CrlDataDao uses to attach the encoded CRL data. saveDrls has to run after the base CRLs
 * are saved, because it finds each delta's base row by name in a name-to-id map of the kind
 * getLastCrlId returns. Most readers pick the newest row by highest id, and every failure is
 * rethrown as DAOException.
 */
package com.ralvalor.pki.ca.certmanager.dao;

import com.ralvalor.pki.ca.certmanager.dao.models.CrlDO;
import com.ralvalor.pki.ca.certmanager.dao.models.DeltaCrlDO;
import com.ralvalor.pki.ca.core.ca.util.gm.cert.CrlUtil;
import com.ralvalor.pki.ca.core.exception.DAOException;
import com.ralvalor.pki.dao.BaseJdbcDao;

import java.security.cert.X509CRL;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.nutz.dao.Cnd;
import org.nutz.dao.Condition;
import org.springframework.jdbc.core.namedparam.MapSqlParameterSource;
import org.springframework.stereotype.Repository;

@Repository
public class CrlDao extends BaseJdbcDao {

    /**
     * Saves one crl row per map entry and returns each hex serial mapped to its generated id.
     * Entries whose CRLs share a serial collapse to one key in the result.
     */
    public Map<String, Long> saveCrls(Long caCertId, Long crlTempId, Map<Integer, X509CRL> x509CRLS) {
        try {
            Map<String, Long> result = new HashMap<>();
            for (Integer integer : x509CRLS.keySet()) {
                X509CRL x509CRL = x509CRLS.get(integer);
                CrlDO crlDO = new CrlDO();
                crlDO.setCaCertId(caCertId);
                // crl的名字前面加上crl 模板id(模板id为0时不加)
                String crlName = (crlTempId.longValue() == 0L ? "" : crlTempId) + "crl" + integer + ".crl";
                crlDO.setName(crlName);
                crlDO.setCrlTempId(crlTempId);
                // Stores the serial as hex text, the same form CrlDataDao uses as its lookup key.
                crlDO.setSn(CrlUtil.getSnByX509Crl(x509CRL).toString(16));
                crlDO.setThisUpdateTime(x509CRL.getThisUpdate());
                crlDO.setNextUpdateTime(x509CRL.getNextUpdate());
                crlDO.setGmtCreate(new Date());
                // The object returned by insert is kept so that its generated id can be read
                // below.
                crlDO = daoTemplate.insert(crlDO);

                result.put(crlDO.getSn(),crlDO.getId());
            }
            return result;
        } catch (Exception e) {
            throw  new DAOException("批量保存CRL数据失败",e);
        }
    }

    /**
     * Despite its name, returns the next-update time of the crl row with the highest id across all
     * templates, or null when the table is empty.
     */
    public Date getCrlLastUpdateTime() {
        try {
            String sql = "id=(select MAX(id) from crl )";
            Condition cnd = Cnd.wrap(sql);
            CrlDO crlDO = daoTemplate.fetch(CrlDO.class, cnd);
            if (null == crlDO) {
                return null;
            } else {
                return crlDO.getNextUpdateTime();
            }
        } catch (Exception e) {
            throw  new DAOException("通过获取最新CRL的更新时间来判断是否签发过CRL数据库异常",e);
        }
    }

    /**
     * Same lookup as getCrlLastUpdateTime, but on delta_crl: the next-update time of the newest
     * row by id, or null when there are none.
     */
    public Date getArlLastUpdateTime() {
        try {
            String sql = "id=(select MAX(id) from delta_crl )";
            Condition cnd = Cnd.wrap(sql);
            DeltaCrlDO deltaCrlDO = daoTemplate.fetch(DeltaCrlDO.class, cnd);
            if (null == deltaCrlDO) {
                return null;
            } else {
                return deltaCrlDO.getNextUpdateTime();
            }
        } catch (Exception e) {
            throw  new DAOException("通过获取最新ARL的更新时间来判断是否签发过ARL数据库异常",e);
        }
    }


    /**
     * drlIdData maps base CRL names to their crl ids. Entries with no matching base are skipped
     * and left out of the returned serial-to-id map.
     */
    public Map<String, Long> saveDrls(Long caCertId,Map<Integer, X509CRL> x509CRLMap,Map<String, Object> drlIdData,Long crlTempId) {
        try {
            Map<String, Long> result = new HashMap<>();
            for (Integer i : x509CRLMap.keySet()) {
                X509CRL x509CRL = x509CRLMap.get(i);
                DeltaCrlDO deltaCrlDO = new DeltaCrlDO();
                deltaCrlDO.setCaCertId(caCertId);
                // 名字前面加上crl 模板id(模板id为0时不加),并按同名的baseCRL查找其id
                String crlName =  (crlTempId.longValue() == 0L ? "" : crlTempId) + "drl" + i + ".crl";
                // For example, template 3 with key 2 builds the delta name "3drl2.crl" and looks
                // up the base "3crl2.crl"; if that base is missing, no delta row is saved for the
                // key.
                Long crlId = (Long) drlIdData.get((crlTempId.longValue() == 0L ? "" : crlTempId) + "crl" + i + ".crl");
                if (null != crlId) {
                    deltaCrlDO.setCrlId(crlId);
                    deltaCrlDO.setName(crlName);
                    deltaCrlDO.setCrlTempId(crlTempId);
                    deltaCrlDO.setSn(CrlUtil.getSnByX509Crl(x509CRL).toString(16));
                    deltaCrlDO.setThisUpdateTime(x509CRL.getThisUpdate());
                    deltaCrlDO.setNextUpdateTime(x509CRL.getNextUpdate());
                    deltaCrlDO.setGmtCreate(new Date());
                    deltaCrlDO = daoTemplate.insert(deltaCrlDO);

                    result.put(deltaCrlDO.getSn(),deltaCrlDO.getId());
                }
            }
            return result;
        } catch (Exception e) {
            throw  new DAOException("批量保存CRL数据异常",e);
        }
    }

    /**
     * Returns a name-to-id map for this template's crl rows whose this_update_time equals the
     * template's latest one, or an empty map when the template has no rows. Its keys follow the
     * names built in saveCrls, so it matches what saveDrls expects as drlIdData.
     */
    public Map<String, Object> getLastCrlId(Long crlTempId) {
        try {
            String sql = "SELECT id, name FROM crl WHERE crl_temp_id=:crlTempId and  this_update_time = (SELECT max(this_update_time) FROM crl where  crl_temp_id=:crlTempId)";
            MapSqlParameterSource parameterSource = new MapSqlParameterSource();
            parameterSource.addValue("crlTempId", crlTempId);
            parameterSource.addValue("crlTempId", crlTempId);
            List<Map<String, Object>> list = daoTemplate.queryForList(sql, parameterSource);
            Map<String, Object> resultMap = new HashMap<>();
            for (int i = 0; i< list.size(); i++) {
                Map<String, Object> item = list.get(i);
                // If a name repeats, only the last id read is kept.
                resultMap.put(item.get("name").toString(), item.get("id"));
            }
            return resultMap;
        } catch (Exception e) {
            throw  new DAOException("获取最新的CRL的ID信息失败",e);
        }
    }

    /**
     *
     * 查询发布增量CRL时需要BaseCrl 的SN
     *
     * @param crlName
     * @return
     */
    public String getLastCrlSn(String crlName) {
        try {
            // 转义单引号,防止拼接SQL注入
            String safeName = crlName == null ? null : crlName.replace("'", "''");
            // Picks the newest row with that name by highest id. It returns "" rather than null
            // when none exists, so callers test for an empty string.
            String sql = "id=(select MAX(id) from crl where name = '" + safeName + "')";
            Condition cnd = Cnd.wrap(sql);
            CrlDO crlDO = daoTemplate.fetch(CrlDO.class, cnd);
            if (null == crlDO) {
                return "";
            } else {
                return crlDO.getSn();
            }
        } catch (Exception e) {
            // Logs the requested name before wrapping, because the wrapped message does not
            // include it.
            logger.error("发布增量CRL获取baseCRL的SN时没有找到对应的baseCRL，baseCRL="+ crlName, e);
            throw  new DAOException("根据crl名称获取CRL信息失败",e);
        }
    }

    /**
     *
     * 根据id 获取crl的信息
     *
     * @param id
     * @return
     */
    public String getLastCrlSnById(Long id) {
        try {

            // A null id fails on longValue() and is wrapped as DAOException; a missing row yields
            // "" rather than null.
            CrlDO crlDO = daoTemplate.fetch(CrlDO.class, id.longValue());
            if (null == crlDO) {
                return "";
            } else {
                return crlDO.getSn();
            }
        } catch (Exception e) {
            throw  new DAOException("根据Id获取CRL信息失败",e);
        }
    }

    public Date getCrlLastNextUpdatTimeByCrlTemplateId(Long tempId) {
        try {
            // The newest row for the template is the one with the highest id; the result is null
            // when the template has no rows.
            String sql = "id=(select MAX(id) from crl where crl_temp_id=" + tempId + ")";
            Condition cnd = Cnd.wrap(sql);
            CrlDO crlDO = daoTemplate.fetch(CrlDO.class, cnd);
            if (null == crlDO) {
                return null;
            } else {
                return crlDO.getNextUpdateTime();
            }
        } catch (Exception e) {
            throw  new DAOException("通过获取最新CRL的更新时间来判断是否签发过CRL数据库异常",e);
        }
    }


    public Date getDrlLastNextUpdatTimeByCrlTemplateId(Long tempId) {
        try {
            // Same rule on delta_crl: the highest-id row for the template supplies nextUpdateTime,
            // and the result is null when there are none.
            String sql = "id=(select MAX(id) from delta_crl where crl_temp_id=" + tempId + ")";
            Condition cnd = Cnd.wrap(sql);
            DeltaCrlDO deltaCrlDO = daoTemplate.fetch(DeltaCrlDO.class, cnd);
            if (null == deltaCrlDO) {
                return null;
            } else {
                return deltaCrlDO.getNextUpdateTime();
            }
        } catch (Exception e) {
            throw  new DAOException("通过获取最新DRL的更新时间来判断是否签发过CRL数据库异常",e);
        }
    }
}
