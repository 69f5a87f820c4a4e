/*
 * Stores and reads CA server certificate records in ca_server_cert, where an is_current flag marks
 * the certificate in use and manage_cert_id links to manage_cert and manage_cert_data rows. The
 * current-certificate readers select on the YES flag and return either the entity or a column map
 * holding the signing or paired serial number, the key algorithm or the certificate data.
 * updateIsCurrent clears the flag on rows of a given manage_cert_id, and querySubSystemList pages
 * through certificates tied to rows flagged NO, giving each a status code. Some methods rethrow as
 * DAOException and others as Nutz DaoException.
 */
package com.ralvalor.pki.ca.securitymanager.dao;

import com.ralvalor.pki.ca.core.bean.CertDTO;
import com.ralvalor.pki.ca.core.common.PageInfo;
import com.ralvalor.pki.ca.core.exception.DAOException;
import com.ralvalor.pki.ca.securitymanager.dao.model.CaServerCertDo;
import com.ralvalor.pki.dao.BaseJdbcDao;

import java.util.Date;
import java.util.Map;

import org.nutz.dao.Cnd;
import org.nutz.dao.DaoException;
import org.springframework.dao.EmptyResultDataAccessException;
import org.springframework.jdbc.core.BeanPropertyRowMapper;
import org.springframework.jdbc.core.namedparam.MapSqlParameterSource;
import org.springframework.stereotype.Repository;

/**
 * @Package: com.ralvalor.pki.ca.securitymanager.dao
 * <p>
 * @Description: CA 服务器证书相关数据库处理
 */
@Repository
public class CaServerCertDao extends BaseJdbcDao {

    /**
     * 保存 CA 服务器证书
     *
     * @param caServerCertDo
     */
    public CaServerCertDo save(CaServerCertDo caServerCertDo) {
        try {
            return daoTemplate.insert(caServerCertDo);
        } catch (Exception e) {
            throw new DAOException("保存CA服务器证书时数据库异常", e);
        }
    }

    public CaServerCertDo getCurrentCaServerCert(){
        try {
            // Filters on the is_current column with the YES value of CaServerMasterEnum, and fetch
            // yields one CaServerCertDo.
            Cnd cnd = Cnd.where("is_current","=",CaServerCertDo.CaServerMasterEnum.YES.getValue());
            return daoTemplate.fetch(CaServerCertDo.class,cnd);
        } catch (Exception e) {
            throw new DAOException("获取当前CA服务器证书信息时数据库异常", e);
        }
    }

    /**
     * Returns the row with the given id, or null when there is none.
     */
    public CaServerCertDo getCaServerCertById(Long id) {
        try {
            return daoTemplate.fetch(CaServerCertDo.class, id);
        } catch (Exception e) {
            throw new DAOException("获取CA服务器证书信息时数据库异常", e);
        }
    }


    public Map<String,Object> getCurrentCaServerCertSn(){
        try {
            StringBuffer sqlBuffer = new StringBuffer();
            // The LEFT JOIN keeps the current ca_server_cert row even when no manage_cert row
            // matches, and in that case sn and keyAlg come back null; the aliases sn and keyAlg
            // become the keys of the returned map.
            sqlBuffer.append("SELECT cert.sn sn, cert.public_key_alg keyAlg FROM ca_server_cert caServerCert LEFT JOIN ")
                    .append("manage_cert cert ON caServerCert.manage_cert_id = cert.id ")
                    .append("WHERE caServerCert.is_current = :isCurrent ");
            MapSqlParameterSource parameterSource = new MapSqlParameterSource();
            parameterSource.addValue("isCurrent", CaServerCertDo.CaServerMasterEnum.YES.getValue());
            // Unlike getCurrentCaSignServerCert, there is no separate catch for
            // EmptyResultDataAccessException, so any exception from queryForMap, that one
            // included, is rethrown as DAOException.
            return queryForMap(sqlBuffer.toString(), parameterSource);
        } catch (Exception e) {
            throw new DAOException("获取当前服务器证书证书的SN时数据库异常", e);
        }
    }


    public PageInfo querySubSystemList(int pageNo, int pageSize) {
        try {
            // Five SELECTs with the same column list are joined by UNION ALL, each setting a fixed
            // status: 2 for frozen, unexpired manage_cert rows, 3 for unexpired
            // revoked_manage_cert rows, and 4 for expired manage_cert and revoked_manage_cert rows
            // and for every outdate_manage_cert row. Each branch is limited to type 1 certificates
            // linked from ca_server_cert rows matching :isCurrent.
            StringBuilder selectSql = new StringBuilder();
            StringBuilder managerFreezeSql = new StringBuilder();
            StringBuilder managerOutdateSql = new StringBuilder();
            StringBuilder revokeSql = new StringBuilder();
            StringBuilder revokeOutdateSql = new StringBuilder();
            StringBuilder outdateSql = new StringBuilder();
            //冻结管理业务证书
            managerFreezeSql.append(" SELECT subject AS CertDn ,sn AS signSn,pair_cert_sn AS encSn,sign_alg AS signAlg,before_time AS notBeforeTime,after_time AS notAfterTime, 2 AS status FROM manage_cert WHERE type=1 AND after_time > NOW() AND status=2 AND id IN(SELECT manage_cert_id FROM ca_server_cert WHERE is_current = :isCurrent) ");
            //过期管理业务证书
            managerOutdateSql.append(" SELECT subject AS CertDn ,sn AS signSn,pair_cert_sn AS encSn,sign_alg AS signAlg,before_time AS notBeforeTime,after_time AS notAfterTime,4 AS status FROM manage_cert WHERE type=1 AND after_time <NOW() AND id IN(SELECT manage_cert_id FROM ca_server_cert WHERE is_current = :isCurrent) ");
            //吊销管理业务证书
            revokeSql.append(" SELECT subject AS CertDn ,sn AS signSn,pair_cert_sn AS encSn,sign_alg AS signAlg,before_time AS notBeforeTime,after_time AS notAfterTime, 3 AS status FROM revoked_manage_cert WHERE type=1 AND after_time > NOW() AND id IN(SELECT manage_cert_id FROM ca_server_cert WHERE is_current = :isCurrent) ");
            //过期吊销的管理业务证书
            revokeOutdateSql.append(" SELECT subject AS CertDn ,sn AS signSn,pair_cert_sn AS encSn,sign_alg AS signAlg,before_time AS notBeforeTime,after_time AS notAfterTime, 4 AS status FROM revoked_manage_cert WHERE type=1 AND after_time <NOW() AND id IN(SELECT manage_cert_id FROM ca_server_cert WHERE is_current = :isCurrent) ");
            //过期的管理证书
            outdateSql.append(" SELECT subject AS CertDn ,sn AS signSn,pair_cert_sn AS encSn,sign_alg AS signAlg,before_time AS notBeforeTime,after_time AS notAfterTime, 4 AS status FROM outdate_manage_cert WHERE type=1 AND id IN(SELECT manage_cert_id FROM ca_server_cert WHERE is_current = :isCurrent) ");
            // UNION ALL keeps duplicates, so a certificate found by two branches is listed twice;
            // aliases such as CertDn, signSn and notBeforeTime match CertDTO properties for
            // BeanPropertyRowMapper.
            selectSql.append(managerFreezeSql).append(" UNION ALL ").append(managerOutdateSql).append(" UNION ALL ")
                    .append(revokeSql).append(" UNION ALL ").append(revokeOutdateSql).append(" UNION ALL ")
                    .append(outdateSql);
            StringBuilder countSql = new StringBuilder();
            // The count wraps the whole union before ORDER BY and LIMIT are appended, so PageInfo
            // gets the unpaged total; the derived table carries the alias result.
            countSql.append("SELECT COUNT(0) FROM (").append(selectSql).append(") AS result");

            MapSqlParameterSource parms = new MapSqlParameterSource();
            // The five branches all bind :isCurrent to the NO value, so only certificates tied to
            // non-current ca_server_cert rows are listed.
            parms.addValue("isCurrent", CaServerCertDo.CaServerMasterEnum.NO.getValue());
            PageInfo pageInfo = new PageInfo(pageNo, pageSize, daoTemplate.queryForInt(countSql.toString(),parms));
            // Appended only after the count has run, so the count query never sees the paging
            // placeholders.
            selectSql.append(" ORDER BY notBeforeTime DESC LIMIT :offset, :pageSize");
            // The offset is (pageNo - 1) * pageSize, so pageNo counts from 1: pageNo 3 with
            // pageSize 10 skips 20 rows and returns rows 21 to 30 by descending notBeforeTime.
            parms.addValue("offset", ((pageNo - 1) * pageSize));
            parms.addValue("pageSize", pageSize);
            pageInfo.setDatas(daoTemplate.queryForList(selectSql.toString(), parms,
                    BeanPropertyRowMapper.newInstance(CertDTO.class)));
            return pageInfo;
        } catch (Exception e) {
            // Rethrows as Nutz DaoException rather than the project's DAOException, so a caller
            // that catches only DAOException does not catch it here.
            throw new DaoException("分页查询管理员历史证书失败", e);
        }
    }


    public void updateIsCurrent(Long oldSignCertId) {
        try {
            // Matches on manage_cert_id, not on the ca_server_cert id, and sets NO on every row
            // carrying that certificate id; gmt_modified gets the JVM's current time.
            String sql = "UPDATE ca_server_cert SET is_current = :isCurrent, gmt_modified = :gmtModified WHERE manage_cert_id = :certId ";
            MapSqlParameterSource parms = new MapSqlParameterSource();
            parms.addValue("isCurrent", CaServerCertDo.CaServerMasterEnum.NO.getValue());
            parms.addValue("gmtModified", new Date());
            parms.addValue("certId", oldSignCertId);
            daoTemplate.update(sql,parms);
        } catch (Exception e) {
            throw new DaoException("更新当前CA服务器证书失败", e);
        }
    }

    public Map<String,Object> getCurrentCaServerCertEncSn(){
        try {
            StringBuffer sqlBuffer = new StringBuffer();
            // Same query as getCurrentCaServerCertSn except that it reads pair_cert_sn under the
            // alias sn, so callers use the same map key for both serials.
            sqlBuffer.append("SELECT cert.pair_cert_sn sn, cert.public_key_alg keyAlg FROM ca_server_cert caServerCert LEFT JOIN ")
                    .append("manage_cert cert ON caServerCert.manage_cert_id = cert.id ")
                    .append("WHERE caServerCert.is_current = :isCurrent ");
            MapSqlParameterSource parameterSource = new MapSqlParameterSource();
            parameterSource.addValue("isCurrent", CaServerCertDo.CaServerMasterEnum.YES.getValue());
            return queryForMap(sqlBuffer.toString(), parameterSource);
        } catch (Exception e) {
            throw new DAOException("获取当前服务器证书证书的SN时数据库异常", e);
        }
    }



    public Map<String,Object> getCurrentCaSignServerCert(){
        try {
            StringBuffer sqlBuffer = new StringBuffer();
            // Joins manage_cert_data on its id equal to manage_cert_id, taking data from the row
            // that shares the certificate's id.
            sqlBuffer.append("SELECT cert.data data FROM ca_server_cert caServerCert LEFT JOIN ")
                    .append("manage_cert_data cert ON caServerCert.manage_cert_id = cert.id ")
                    .append("WHERE caServerCert.is_current = :isCurrent ");
            MapSqlParameterSource parameterSource = new MapSqlParameterSource();
            parameterSource.addValue("isCurrent", CaServerCertDo.CaServerMasterEnum.YES.getValue());
            return queryForMap(sqlBuffer.toString(), parameterSource);
        }catch (EmptyResultDataAccessException ere){
            return null;
        } catch (Exception e) {
            throw new DAOException("获取当前CA签名服务器证书实体信息异常", e);
        }
    }

    public Map<String,Object> getCurrentCaEncServerCert(){
        try {
            StringBuffer sqlBuffer = new StringBuffer();
            // Takes two hops, from the current ca_server_cert row to its manage_cert, then through
            // pair_cert_id to manage_cert_data, so data is the paired certificate's content; a
            // missing link on either LEFT JOIN yields null data.
            sqlBuffer.append("SELECT data.data data FROM ca_server_cert caServerCert LEFT JOIN ")
                    .append("manage_cert cert ON caServerCert.manage_cert_id = cert.id LEFT JOIN manage_cert_data data ")
                    .append("ON cert.pair_cert_id = data.id ")
                    .append("WHERE caServerCert.is_current = :isCurrent ");
            MapSqlParameterSource parameterSource = new MapSqlParameterSource();
            parameterSource.addValue("isCurrent", CaServerCertDo.CaServerMasterEnum.YES.getValue());
            return queryForMap(sqlBuffer.toString(), parameterSource);
        } catch (Exception e) {
            throw new DAOException("获取当前CA签名服务器证书实体信息异常", e);
        }
    }



}
