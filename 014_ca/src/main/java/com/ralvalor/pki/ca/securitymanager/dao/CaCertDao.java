/*
 * Reads and writes CA certificate rows in the ca_cert table. Where needed it joins them with the
 * ca table and a dic lookup table. Single-record fetches, inserts and deletes go through the nutz
 * daoTemplate with Cnd conditions; reports and flag updates use named-parameter SQL through the
 * inherited queryForInt, queryForList, queryForObject, executeSql and update helpers. The
 * is_current column marks which certificate of a CA is in use, and most lookups filter on it.
 * Every method except getCaInfo catches failures and rethrows them as DAOException or the nutz
 * DaoException with a message.
 */
package com.ralvalor.pki.ca.securitymanager.dao;

import com.ralvalor.pki.ca.core.ca.util.gm.cert.CertUtil;
import com.ralvalor.pki.ca.core.common.PageInfo;
import com.ralvalor.pki.ca.core.exception.DAOException;
import com.ralvalor.pki.ca.securitymanager.dao.dto.CaCertDTO;
import com.ralvalor.pki.ca.securitymanager.dao.dto.UserCaBaseDTO;
import com.ralvalor.pki.ca.securitymanager.dao.model.CaCertDO;
import com.ralvalor.pki.ca.securitymanager.dao.model.CaDO;
import com.ralvalor.pki.ca.securitymanager.dao.model.CaInfoDO;
import com.ralvalor.pki.ca.securitymanager.dao.model.FunctionDO;
import com.ralvalor.pki.ca.securitymanager.dao.model.RootCertDO;
import com.ralvalor.pki.dao.BaseJdbcDao;

import java.security.cert.X509Certificate;
import java.util.ArrayList;
import java.util.List;

import org.apache.commons.lang3.StringUtils;
import org.nutz.dao.Cnd;
import org.nutz.dao.DaoException;
import org.springframework.jdbc.core.BeanPropertyRowMapper;
import org.springframework.jdbc.core.RowMapper;
import org.springframework.jdbc.core.namedparam.MapSqlParameterSource;
import org.springframework.stereotype.Repository;

/**
 * ca证书的数据库操作类
 */
@Repository
public class CaCertDao extends BaseJdbcDao {
    /**
     * Returns whatever daoTemplate.insert hands back for the given record; any failure is rethrown
     * as DAOException with the cause attached.
     */
    public CaCertDO save(CaCertDO caCertDO) {
        try {
            return daoTemplate.insert(caCertDO);
        } catch (Exception e) {
            throw new DAOException("保存CA证书信息数据库异常", e);
        }
    }

    /**
     * 返回未失效当前CA证书
     *
     * @param id
     * @return
     */
    public CaCertDO getCACertObject(Long id) {
        try {
            // All three conditions must match: the CA id, status 1 and the is_current value from
            // CaDO.CaMasterEnum.YES. A current certificate whose status is not 1 is therefore not
            // returned.
            final Cnd cnd = Cnd.where("ca_id", "=", id).
                    and("status", "=", 1).
                    and("is_current", "=", CaDO.CaMasterEnum.YES.getValue());
            // fetch yields a single record, so if several rows match the conditions the caller
            // still receives only one of them.
            return daoTemplate.fetch(CaCertDO.class, cnd);
        } catch (Exception e) {
            throw new DAOException("根据CA的id查询cA证书信息数据库异常", e);
        }
    }

    /**
     * 返回当前的CA证书
     *
     * @return
     */
    public CaCertDO getCurrentCaCert() {
        try {
            // Filters on is_current alone, across every CA, so the record returned is whichever
            // current row the fetch picks first.
            final Cnd cnd = Cnd.where("is_current", "=", CaDO.CaMasterEnum.YES.getValue());
            return daoTemplate.fetch(CaCertDO.class, cnd);
        } catch (Exception e) {
            throw new DAOException("获取当前CA信息数据库异常");
        }
    }

    public CaCertDO getCurrentCaCertByCaId(Long caId) {
        try {
            // Same lookup as getCurrentCaCert, narrowed to one CA by its id.
            final Cnd cnd = Cnd.where("is_current", "=", CaDO.CaMasterEnum.YES.getValue()).and("ca_id", "=", caId);
            return daoTemplate.fetch(CaCertDO.class, cnd);
        } catch (Exception e) {
            throw new DAOException("获取当前CA信息数据库异常");
        }
    }

    public CaCertDO getCaCertBySn(String sn) {
        try {
            // Matches on the serial number alone; no CA id or current-flag condition is added.
            final Cnd cnd = Cnd.where("sn", "=", sn);
            return daoTemplate.fetch(CaCertDO.class, cnd);
        } catch (Exception e) {
            throw new DaoException("根据序列号、密钥算法获取CA证书链时数据库异常", e);
        }
    }

    /**
     * 根据Id获取CA证书信息
     *
     * @return
     */
    public CaCertDO getCaCertById(long id) {
        try {
            // Fetches by primary key.
            return daoTemplate.fetch(CaCertDO.class, id);
        } catch (Exception e) {
            throw new DaoException("根据Id获取CA证书信息时数据库异常", e);
        }
    }

    public CaCertDO getCaCertByCaId(long caId) {
        try {
            // Unlike getCACertObject, no status condition is applied here; any row of the CA
            // flagged current with is_current 1 qualifies.
            final Cnd cnd = Cnd.where("ca_id", "=", caId).and("is_current", "=", 1);
            return daoTemplate.fetch(CaCertDO.class, cnd);
        } catch (Exception e) {
            throw new DaoException("根据Id获取CA证书信息时数据库异常", e);
        }
    }

    /**
     * 查询本级CA历史证书列表
     */
    public PageInfo getCaCertHistoryList(int pageNo, int pageSize) {
        try {
            // Both halves read certificates with is_current 2 and are split by after_time against
            // NOW(). Each half takes its statusStr from the dic row under parent 'certStatus',
            // using code 1 for the half with after_time later than NOW() and code 4 for the half
            // with after_time earlier. A row whose after_time equals NOW() exactly matches neither
            // half.
            StringBuilder noOutdateSql = new StringBuilder();
            StringBuilder outdateSql = new StringBuilder();
            noOutdateSql.append(" SELECT subject AS CertDn ,sn,sign_alg AS signAlg,status,")
                    .append("(SELECT name FROM dic WHERE code = 1 AND parent_code= 'certStatus' ) AS statusStr,")
                    .append("DATE_FORMAT(before_time,'%Y-%m-%d %H:%i:%s') AS notBeforeTime,")
                    .append("DATE_FORMAT(after_time,'%Y.%m.%d %H:%i:%s') AS notAfterTime ")
                    .append("FROM ca_cert ")
                    .append("WHERE is_current = 2 and after_time>NOW() ");
            outdateSql.append(" SELECT subject AS CertDn ,sn,sign_alg AS signAlg, status,")
                    .append("(SELECT name FROM dic WHERE code = 4 AND parent_code= 'certStatus' ) AS statusStr,")
                    .append("DATE_FORMAT(before_time,'%Y-%m-%d %H:%i:%s') AS notBeforeTime,")
                    .append("DATE_FORMAT(after_time,'%Y.%m.%d %H:%i:%s') AS notAfterTime ")
                    .append("FROM ca_cert ")
                    .append("WHERE is_current = 2 and after_time<NOW() ");
            StringBuilder countSql = new StringBuilder();
            StringBuilder SELECTSql = new StringBuilder();
            // The union is appended to countSql before ORDER BY and LIMIT are added.
            // StringBuilder.append copies the characters at that moment, so the count covers every
            // history row, not just one page.
            SELECTSql.append(noOutdateSql).append(" union all ").append(outdateSql);
            countSql.append(" SELECT count(0) FROM ( ").append(SELECTSql).append(" ) AS result");
            // notBeforeTime is a zero-padded 'YYYY-MM-DD HH:MM:SS' string, so sorting it as text
            // in descending order also sorts it newest first.
            SELECTSql.append(" order by notBeforeTime desc limit :offset, :pageSize");
            MapSqlParameterSource parms = new MapSqlParameterSource();
            // The offset is derived from a 1-based page number: pageNo 3 with pageSize 10 gives
            // offset 20, so rows 21 to 30 are returned.
            parms.addValue("offset", (pageNo - 1) * pageSize);
            parms.addValue("pageSize", pageSize);
            PageInfo pageInfo = new PageInfo(pageNo, pageSize, queryForInt(countSql.toString(), parms));
            pageInfo.setDatas(queryForList(SELECTSql.toString(), parms,
                    (RowMapper) BeanPropertyRowMapper.newInstance(CaCertDTO.class)));
            return pageInfo;
        } catch (Exception e) {
            throw new DaoException("查询本级CA历史证书列表失败", e);
        }
    }

    /**
     * 判断本机CA是否是根CA
     */
    public Boolean currentIsRootCa() {
        try {
            // Picks the type of the master CA (is_master 1) that owns a certificate flagged
            // is_current 1. The result is true only when that single type value equals 1.
            String SELECTSql = " SELECT type FROM ca WHERE is_master=1 AND id IN (SELECT ca_id FROM ca_cert WHERE is_current=1 )";
            return queryForInt(SELECTSql, null) == 1;
        } catch (Exception e) {
            throw new DaoException("判断本机CA是否是根CA失败", e);
        }
    }

    /**
     * 分页获取用户CA列表
     *
     * @param userCaName
     * @param subjectDn
     * @param pageNo
     * @param pageSize
     * @return
     */
    public PageInfo getUserCaList(String userCaName, String subjectDn, Integer pageNo, Integer pageSize) {
        try {
            StringBuilder querySql = new StringBuilder();
            StringBuilder countSql = new StringBuilder();
            querySql.append("SELECT c.type As caType, ce.status As certStatus, DATE_FORMAT(ce.after_time,'%Y-%m-%d %H:%i:%s') As notAfterTime, ")
                    .append("DATE_FORMAT(ce.before_time,'%Y-%m-%d %H:%i:%s') As notBeforeTime, ce.sign_alg As signAlg, ce.subject As subjectDn, ")
                    .append("ce.id As userCaCertId, c.name As userCaName, ce.sn As userCaSn ");
            // Restricts the list to CAs with is_master 2 and, for each, only its certificate
            // flagged is_current 1.
            querySql.append("from ca_cert ce LEFT JOIN ca c ON ce.ca_id = c.id WHERE c.is_master = 2 and ce.is_current = 1 ");

            MapSqlParameterSource params = new MapSqlParameterSource();
            if (StringUtils.isNotBlank(userCaName)) {
                querySql.append(" and c.name like :userCaName ");
                // Each optional filter is bound as a parameter wrapped in wildcards, so "abc"
                // becomes "%abc%" and matches any name containing it. A blank or null argument
                // adds no condition.
                params.addValue("userCaName", "%" + userCaName + "%");
            }
            if (StringUtils.isNotBlank(subjectDn)) {
                querySql.append(" and ce.subject like :subjectDn ");
                params.addValue("subjectDn", "%" + subjectDn + "%");
            }

            // The count is built from the filtered query before ordering and the limit are added,
            // so the page total reflects every matching row.
            countSql.append(" SELECT count(0) FROM ( ").append(querySql).append(" ) AS result");
            PageInfo pageInfo = new PageInfo(pageNo, pageSize, queryForInt(countSql.toString(), params));
            querySql.append(" order by ce.gmt_create desc limit :offset, :pageSize");
            // Offset and pageSize are added after the count query has run; the count query never
            // references them.
            params.addValue("offset", (pageNo - 1) * pageSize);
            params.addValue("pageSize", pageSize);
            pageInfo.setDatas(queryForList(querySql.toString(), params, (RowMapper) BeanPropertyRowMapper.newInstance(UserCaBaseDTO.class)));
            return pageInfo;
        } catch (Exception e) {
            logger.error("分页获取用户CA列表失败", e);
            throw new DaoException("分页获取用户CA列表失败", e);
        }
    }

    /**
     * 分页获取用户CA历史证书列表
     *
     * @param userCaCertId 用户CA证书id
     * @param pageNo
     * @param pageSize
     * @return
     */
    public PageInfo getUserCaHistoryList(Long userCaCertId, Integer pageNo, Integer pageSize) {
        try {
            StringBuilder querySql = new StringBuilder();
            StringBuilder countSql = new StringBuilder();
            querySql.append("SELECT ce.status As certStatus, DATE_FORMAT(ce.after_time,'%Y-%m-%d %H:%i:%s') As notAfterTime, ")
                    .append("DATE_FORMAT(ce.before_time,'%Y-%m-%d %H:%i:%s') As notBeforeTime, ce.sign_alg As signAlg, ce.subject As subjectDn, ")
                    .append("ce.id As userCaCertId, c.name As userCaName, ce.sn As userCaSn, c.type As caType ");
            // The subquery resolves the CA that owns the given certificate id. The outer query
            // then lists that CA's other certificates, those with is_current 2, while the
            // is_master 2 condition limits results to non-master CAs.
            querySql.append("from ca_cert ce LEFT JOIN ca c ON ce.ca_id = c.id WHERE c.is_master = 2 and ce.is_current = 2 ")
                    .append("and c.id = (SELECT ca_id FROM ca_cert cer WHERE cer.id = :userCaCertId) ");

            MapSqlParameterSource params = new MapSqlParameterSource();
            params.addValue("userCaCertId", userCaCertId);

            countSql.append(" SELECT count(0) FROM ( ").append(querySql).append(" ) AS result");
            PageInfo pageInfo = new PageInfo(pageNo, pageSize, queryForInt(countSql.toString(), params));
            querySql.append("order by ce.gmt_create desc limit :offset, :pageSize");
            params.addValue("offset", (pageNo - 1) * pageSize);
            params.addValue("pageSize", pageSize);
            pageInfo.setDatas(queryForList(querySql.toString(), params, (RowMapper) BeanPropertyRowMapper.newInstance(UserCaBaseDTO.class)));
            return pageInfo;
        } catch (Exception e) {
            logger.error("分页获取用户CA历史证书列表失败", e);
            throw new DaoException("分页获取用户CA历史证书列表失败", e);
        }
    }

    /**
     * 判断上级CA是否是根CA
     *
     * @param signSn
     * @return
     */
    public Boolean isRootCa(String signSn, Long adminId) {
        try {
            // Looks up the CA owning the current certificate with the given serial number,
            // excluding the CA whose id is adminId. The method returns true when that CA's type
            // equals 1.
            String SELECTSql = " SELECT type FROM ca WHERE id=(SELECT ca_id FROM ca_cert WHERE sn=:signSn and is_current=1 and ca_id!=:adminId)";
            MapSqlParameterSource params = new MapSqlParameterSource();
            params.addValue("signSn", signSn);
            params.addValue("adminId", adminId);
            return queryForInt(SELECTSql, params) == 1;
        } catch (Exception e) {
            throw new DaoException("判断本机CA是否是根CA失败", e);
        }
    }

    /**
     * 判断上级CA是否是中级CA
     *
     * @param caCertId
     * @return
     */
    public Boolean isSubCa(Long caCertId) {
        try {
            // Resolves the certificate's CA through its ca_id with no current-flag filter. The
            // method returns true only when the CA type equals 2.
            String SELECTSql = " SELECT type FROM ca WHERE id=(SELECT ca_id FROM ca_cert WHERE id=:caCertId)";
            MapSqlParameterSource params = new MapSqlParameterSource();
            params.addValue("caCertId", caCertId);
            return queryForInt(SELECTSql, params) == 2;
        } catch (Exception e) {
            throw new DaoException("判断本机CA是否是子CA失败", e);
        }
    }

    public Boolean isCurrent(String signSn) {
        try {
            // Compares the is_current value of the certificate with this serial number against 1;
            // any other value gives false.
            String SELECTSql = " SELECT is_current FROM ca_cert WHERE sn=:signSn ";
            MapSqlParameterSource params = new MapSqlParameterSource();
            params.addValue("signSn", signSn);
            return queryForInt(SELECTSql, params) == 1;
        } catch (Exception e) {
            throw new DaoException("判断证书是否是当前证书失败", e);
        }
    }

    public RootCertDO getCurrentRootCert() {
        try {
            // The condition on ca.type in the WHERE clause drops certificates with no joined ca
            // row, so the left join behaves as an inner join. Only a current certificate of a type
            // 1 CA is mapped into RootCertDO.
            String SELECTSql = " SELECT subject AS certDn, sign_Alg AS signAlg,private_key_size AS keyAlgLength," +
                    "DATE_FORMAT(before_time,'%Y-%m-%d %H:%i:%s') AS notBeforeTime," +
                    "DATE_FORMAT(after_time,'%Y-%m-%d %H:%i:%s') AS notAfterTime," +
                    "ca_id FROM ca_cert left join ca ON ca_cert.ca_id = ca.id  " +
                    "WHERE ca_cert.is_current=1 and ca.type = 1  ";
            return (RootCertDO) queryForObject(SELECTSql, null, (RowMapper) BeanPropertyRowMapper.newInstance(RootCertDO.class));
        } catch (Exception e) {
            throw new DaoException("获取本机根CA详情失败", e);
        }
    }

    public CaCertDO getCurrentCert() {
        try {
            // Takes a certificate flagged is_current 1 regardless of CA or status; with several
            // such rows, fetch returns only one.
            final Cnd cnd = Cnd.where("is_current", "=", 1);
            return daoTemplate.fetch(CaCertDO.class, cnd);
        } catch (Exception e) {
            throw new DaoException("获取本机CA详情失败", e);
        }
    }

    /**
     * Changes only the given row's flag; other certificates of the same CA keep their current
     * value, so switching the current certificate needs separate calls.
     */
    public void setIsCurrent(Long caCertId, int isCurrent) {
        try {
            // 更新证书的当前状态
            String updateSql = "UPDATE ca_cert SET is_current=:isCurrent WHERE id=:caCertId ";
            MapSqlParameterSource parms = new MapSqlParameterSource();
            parms.addValue("isCurrent", isCurrent);
            parms.addValue("caCertId", caCertId);
            executeSql(updateSql, parms);
        } catch (Exception e) {
            throw new DaoException("设置当前CA状态失败", e);
        }
    }

    /**
     * 隐藏 交叉证书系统菜单
     *
     * @return
     */
    public int hideCrossFunction() {
        try {
            final String sql = "UPDATE function SET is_show = :isShow WHERE id =:id";
            MapSqlParameterSource mapSqlParameterSource = new MapSqlParameterSource();
            mapSqlParameterSource.addValue("isShow", FunctionDO.FunctionShowEnum.NO.getValue());
            // Targets one fixed function row id and returns the affected-row count reported by
            // update.
            mapSqlParameterSource.addValue("id", 67);
            return update(sql, mapSqlParameterSource);
        } catch (Exception e) {
            throw new DAOException("隐藏交叉证书系统菜单数据库异常", e);
        }
    }

    /**
     * 获取签发用户证书CA信息
     *
     * @param caId
     * @return
     */
    public CaInfoDO getCaInfo(final Long caId) {
        final StringBuffer sqlBuffer = new StringBuffer();
        // The is_current condition sits in the WHERE clause, so a CA without a matching current
        // certificate yields no row rather than a row with null certificate columns.
        sqlBuffer.append("SELECT ca.id caId, caCert.is_current isCurrent, ca.base_dn baseDn, ca.type type, ca.key_alg keyAlg, caCert.id certId, caCert.cert cert, caCert.cert_chain certChain, caCert.sn sn, ")
                .append("caCert.subject subject, caCert.issue issue, caCert.public_key_alg publicKeyAlg, caCert.private_key_size privateKeySize,caCert.sign_alg signAlg ")
                .append("FROM ca ca LEFT JOIN ca_cert caCert ON ca.id=caCert.ca_id ")
                .append("WHERE ca.id =:caId AND caCert.is_current =:isCurrent ");
        final MapSqlParameterSource parameterSource = new MapSqlParameterSource();
        parameterSource.addValue("caId", caId);
        parameterSource.addValue("isCurrent", CaDO.CaMasterEnum.YES.getValue());
        // Runs without a try block, so a database failure here propagates unwrapped, unlike the
        // other methods.
        final List<CaInfoDO> dataList = daoTemplate.queryForList(sqlBuffer.toString(), parameterSource, (RowMapper) BeanPropertyRowMapper.newInstance(CaInfoDO.class));
        // A null or empty result becomes null; with several matching rows only the first is
        // returned.
        if (null == dataList || 0 == dataList.size()) {
            return null;
        }
        return dataList.get(0);
    }

    /**
     * @Description: 查询CA证书列表
     */
    public List<X509Certificate> getCaCertsByCaId(Long caId) {
        List<X509Certificate> caCerts = new ArrayList<>();
        try {
            final Cnd cnd = Cnd.where("ca_id", "=", caId)
                    .and("status", "=", 1);
            //ca证书按创建时间降序排列
            cnd.getOrderBy().desc("gmt_create");
            List<CaCertDO> caCertDOS = daoTemplate.query(CaCertDO.class, cnd);
            if (null != caCertDOS && !caCertDOS.isEmpty()) {
                for (CaCertDO caCert : caCertDOS) {
                    // Each stored certificate string is converted by CertUtil. Any exception from
                    // the query or from one conversion aborts the whole call as DAOException, so
                    // no partial list is returned.
                    X509Certificate certFromStr = CertUtil.getCertFromStr(caCert.getCert());
                    caCerts.add(certFromStr);
                }
            }
        } catch (Exception e) {
            throw new DAOException("查询CA证书列表异常，", e);
        }
        return caCerts;
    }

    public void deleteCaCertByCertId(long userCertId){
        try {
            // Deletes by primary key; the argument is a ca_cert id.
            daoTemplate.delete(CaCertDO.class,userCertId);
        }catch (Exception e){
            throw new DAOException("删除用户CA证书信息时数据库异常", e);
        }
    }
}
