/*
 * Spring repository for CA certificates in ca_cert and for their owning CA rows in ca. Simple
 * lookups use daoTemplate entity fetches, while joins, paging and flag reads or writes use
 * named-parameter SQL. The is_current column marks the certificate the local CA uses now.
 * setIsCurrent writes that flag, and the current-certificate, root-CA and CA-info queries read it,
 * so they depend on it being set consistently. Most methods rethrow failures as DAOException or
 * Nutz DaoException.
 */
package com.ralvalor.pki.ca.securitymanager.dao;

import com.ralvalor.pki.ca.core.Constants;
import com.ralvalor.pki.ca.core.ca.util.gm.cert.CertUtil;
import com.ralvalor.pki.ca.core.common.PageInfo;
import com.ralvalor.pki.ca.core.enums.KeyAlgEnum;
import com.ralvalor.pki.ca.core.exception.DAOException;
import com.ralvalor.pki.ca.securitymanager.dao.model.CaCertDTO;
import com.ralvalor.pki.ca.securitymanager.dao.model.CaCertDo;
import com.ralvalor.pki.ca.securitymanager.dao.model.CaDO;
import com.ralvalor.pki.ca.securitymanager.dao.model.CaInfoDO;
import com.ralvalor.pki.ca.securitymanager.dao.model.FunctionDO;
import com.ralvalor.pki.ca.securitymanager.dao.model.RootCertDO;
import com.ralvalor.pki.dao.BaseJdbcDao;

import java.security.cert.X509Certificate;
import java.util.ArrayList;
import java.util.List;

import org.nutz.dao.Cnd;
import org.nutz.dao.DaoException;
import org.springframework.jdbc.core.BeanPropertyRowMapper;
import org.springframework.jdbc.core.namedparam.MapSqlParameterSource;
import org.springframework.stereotype.Repository;

@Repository
public class CaCertDao  extends BaseJdbcDao {

    public CaCertDo save(CaCertDo caCert) {
        try {
            return daoTemplate.insert(caCert);
        }catch (Exception e){
            throw new DAOException("保存CA证书信息数据库异常", e);
        }
    }

    /**
     * Finds the current certificate of one CA: the row must have the same ca_id, status 1 and
     * is_current equal to CaMasterEnum.YES; if none matches, the result is null.
     */
    public CaCertDo getCACertObject(Long id) {
        try {
            Cnd cnd = Cnd.where("ca_id", "=", id)
                    .and("status", "=", 1).and("is_current", "=", CaDO.CaMasterEnum.YES.value);
            return daoTemplate.fetch(CaCertDo.class, cnd);
        }catch (Exception e){
            throw new DAOException("根据CA的id查询cA证书信息数据库异常", e);
        }
    }

    public CaCertDo getCurrentCaCert(){
        try {
            // Unlike getCACertObject, this filters on is_current alone, with no CA or status
            // restriction.
            Cnd cnd = Cnd.where("is_current", "=", CaDO.CaMasterEnum.YES.value);
            return daoTemplate.fetch(CaCertDo.class,cnd);
        }catch (Exception e){
            throw new DAOException("获取当前CA信息数据库异常");
        }
    }

    public CaCertDo getCaCert(String sn, int keyAlg) {
        try {
            // Serial number and public-key algorithm code must both match, so the same serial
            // stored under another algorithm is not returned.
            Cnd cnd = Cnd.where("sn", "=", sn).and("publicKeyAlg", "=", keyAlg);
            return daoTemplate.fetch(CaCertDo.class, cnd);
        }catch (Exception e) {
            throw new DaoException("根据序列号、密钥算法获取CA证书链时数据库异常", e);
        }
    }


    /**
     * 根据ID获取证书实体对象
     *
     * @param id
     * @return
     */
    public CaCertDo getCaCert(long id) {
        try {
            return daoTemplate.fetch(CaCertDo.class, id);
        }catch (Exception e) {
            throw new DaoException("根据Id获取CA证书信息时数据库异常", e);
        }
    }

    /**
     * 获取本机CA历史证书列表信息
     * @return
     */
    public PageInfo getCaCertHistoryList(int pageNo, int pageSize) {
        try {
            // Two branches cover non-current certificates (is_current = 2). The first keeps those
            // whose after_time is still ahead and labels them with dictionary code 1 under
            // certStatus. The second keeps those already past and labels them with code 4. A row
            // whose after_time equals NOW() exactly falls in neither branch.
            StringBuilder noOutdateSql = new StringBuilder();
            StringBuilder outdateSql = new StringBuilder();
            /**
             * 查询历史证书列表语句
             */
            noOutdateSql.append(" SELECT subject AS CertDn ,sn,sign_alg AS signAlg,(SELECT name FROM dic WHERE code = sign_alg AND parent_code= :signAlg ) AS signAlgStr")
                    .append(",status,(SELECT name FROM dic WHERE code = 1 AND parent_code= 'certStatus' ) AS statusStr")
                    .append(",DATE_FORMAT(before_time,'%Y-%m-%d %H:%i:%s') AS notBeforeTime")
                    .append(",DATE_FORMAT(after_time,'%Y.%m.%d %H:%i:%s') AS notAfterTime FROM ca_cert")
                    .append(" WHERE is_current = 2 and after_time>NOW() ");

            outdateSql.append(" SELECT subject AS CertDn ,sn,sign_alg AS signAlg,(SELECT name FROM dic WHERE code = sign_alg AND parent_code= :signAlg ) AS signAlgStr,")
                    .append(" status,(SELECT name FROM dic WHERE code = 4 AND parent_code= 'certStatus' ) AS statusStr,")
                    .append("DATE_FORMAT(before_time,'%Y-%m-%d %H:%i:%s') AS notBeforeTime")
                    .append(",DATE_FORMAT(after_time,'%Y.%m.%d %H:%i:%s') AS notAfterTime FROM ca_cert")
                    .append(" WHERE is_current = 2 and after_time<NOW() ");
            StringBuilder countSql = new StringBuilder();
            StringBuilder SELECTSql = new StringBuilder();
            SELECTSql.append(noOutdateSql).append(" union all ").append(outdateSql);
            // The count query wraps the UNION ALL before ORDER BY and LIMIT are appended, so the
            // total covers every history row, not just the page.
            countSql.append(" SELECT count(0) FROM ( ").append(SELECTSql).append(" ) AS result");
            // notBeforeTime is a formatted string, but its zero-padded year-month-day-time layout
            // makes text order equal time order.
            SELECTSql.append(" order by notBeforeTime desc limit :offset, :pageSize");
            MapSqlParameterSource parms = new MapSqlParameterSource();
            // Pages are 1-based. For example, pageNo 3 with pageSize 10 gives offset 20, which
            // returns rows 21 to 30.
            parms.addValue("offset", (pageNo - 1) * pageSize);
            parms.addValue("pageSize", pageSize);
            // An SM2 base algorithm selects the dictionary group signAlg; any other value selects
            // signAlgRsa.
            parms.addValue("signAlg",(Constants.BASE_ALG_TYPE.intValue() == KeyAlgEnum.SM2.value ) ? "signAlg" : "signAlgRsa");
            // Both queries share one parameter source; the count query has no :offset or :pageSize
            // placeholders, so those values are not used there.
            PageInfo pageInfo = new PageInfo(pageNo, pageSize, this.queryForInt(countSql.toString(), parms));
            pageInfo.setDatas(this.queryForList(SELECTSql.toString(), parms, BeanPropertyRowMapper.newInstance(CaCertDTO.class)));
            return pageInfo;
        }catch (Exception e) {
            throw new DaoException("查询本机CA历史证书列表失败", e);
        }
    }

    /**
     * 判断本机CA是否是根CA
     * @return
     */
    public Boolean currentIsRootCa(){
        try {
            // Takes the type of the CA that owns the certificate flagged is_current = 1 and treats
            // type 1 as root. If several certificates carry the flag, the scalar subquery fails
            // and surfaces as DaoException.
            String SELECTSql = " SELECT type FROM ca WHERE id=(SELECT ca_id FROM ca_cert WHERE is_current=1)";
            return this.queryForInt(SELECTSql, null) == 1;
        }catch (Exception e) {
            throw new DaoException("判断本机CA是否是根CA失败", e);
        }
    }

    /**
     * 判断指定证书所属CA是否是根CA
     * @return
     */
    public Boolean isRootCa(String signSn){
        try {
            // Applies the same type-1 rule as currentIsRootCa, but to the CA owning the
            // certificate with the given serial.
            String SELECTSql = " SELECT type FROM ca WHERE id=(SELECT ca_id FROM ca_cert WHERE sn=:signSn)";
            MapSqlParameterSource params = new MapSqlParameterSource();
            params.addValue("signSn", signSn);
            return this.queryForInt(SELECTSql,params) == 1;
        }catch (Exception e) {
            throw new DaoException("判断本机CA是否是根CA失败", e);
        }
    }

    /**
     * 判断证书是否是当前证书
     * @return
     */
    public Boolean isCurrent(String signSn){
        try {
            // The result is true only when the stored flag is 1; the other value used in this
            // class, 2, gives false.
            String SELECTSql = " SELECT is_current FROM ca_cert WHERE sn=:signSn ";
            MapSqlParameterSource params = new MapSqlParameterSource();
            params.addValue("signSn", signSn);
            return this.queryForInt(SELECTSql, params) == 1;
        }catch (Exception e) {
            throw new DaoException("判断证书是否是当前证书失败", e);
        }
    }

    /**
     * 获取本机根CA详情
     * @return
     */
    public RootCertDO getCurrentRootCert(){
        try {
            // Returns the current certificate only when its CA has type 1. Because ca.type is
            // tested in WHERE, the left join acts as an inner join. signAlgStr is a fixed label
            // chosen by whether sign_alg is '1'.
            String SELECTSql = " SELECT subject AS certDn, sign_Alg AS signAlg, if(sign_alg='1','SM3WithSM2','SH1WithRSA') AS signAlgStr,private_key_size AS keyAlgLength,DATE_FORMAT(before_time,'%Y-%m-%d %H:%i:%s') AS notBeforeTime,DATE_FORMAT(after_time,'%Y-%m-%d %H:%i:%s') AS notAfterTime,ca_id FROM ca_cert left join ca ON ca_cert.ca_id = ca.id  WHERE ca_cert.is_current=1 and ca.type = 1  ";
            return this.queryForObject(SELECTSql, null, BeanPropertyRowMapper.newInstance(RootCertDO.class));
        }catch (Exception e) {
            throw new DaoException("获取本机根CA详情失败",e);
        }
    }

    /**
     * 获取本机CA对象(当前)
     * @return
     */
    public CaCertDo getCurrentCert(){
        try {
            Cnd cnd = Cnd.where("is_current","=",1);
            return daoTemplate.fetch(CaCertDo.class,cnd);
        }catch (Exception e) {
            throw new DaoException("获取本机CA详情失败",e);
        }
    }

    /**
     *设置当前CA
     * @param sn
     * @param isCurrent
     */
    public void setIsCurrent(String sn,int isCurrent){
        try {
            // Only the row with this serial changes. Setting one certificate current does not
            // clear the flag on the others, so a caller switching certificates must reset the
            // previous one itself. Otherwise the lookups that expect a single current row may fail
            // or pick the wrong certificate.
            String updateSql = "UPDATE ca_cert SET is_current=:isCurrent WHERE sn=:signSn";
            MapSqlParameterSource parms = new MapSqlParameterSource();
            parms.addValue("isCurrent",isCurrent);
            parms.addValue("signSn",sn);
            executeSql(updateSql, parms);
        }catch (Exception e){
            throw new DaoException("设置当前CA状态失败", e);
        }
    }

    /**
     * 隐藏交叉证书系统菜单
     */
    public int hideCrossFunction(){
        // Sets is_show on one fixed function row to FunctionShowEnum.NO and returns the affected
        // row count, which is 0 if that row does not exist.
        try {
            String sql = "UPDATE function SET is_show = :isShow WHERE id =:id";
            MapSqlParameterSource mapSqlParameterSource = new MapSqlParameterSource();
            mapSqlParameterSource.addValue("isShow", FunctionDO.FunctionShowEnum.NO.value);
            mapSqlParameterSource.addValue("id",67);
            return update(sql,mapSqlParameterSource);
        }catch (Exception e){
            throw new DAOException("隐藏交叉证书系统菜单数据库异常",e);
        }
    }

    /**
     * 根据密钥算法查询CA信息
     * @param alg
     * @return
     */
    public CaInfoDO getCaInfo(Integer alg) {
        // Joins each CA of the given key algorithm to its certificates and keeps only those whose
        // is_current equals CaMasterEnum.YES. The first row is returned, or null if there is none.
        // The WHERE test on caCert makes the left join act as an inner one, so a CA without a
        // current certificate is not returned. Errors here are not wrapped.
        StringBuffer sqlBuffer = new StringBuffer();
        // The aliases match CaInfoDO property names for BeanPropertyRowMapper; ca.is_master is
        // exposed as isCurrent.
        sqlBuffer.append("SELECT ca.id caId, ca.is_master isCurrent, ca.base_dn baseDn, ca.type type, ca.key_alg keyAlg, caCert.id certId, caCert.cert cert, caCert.cert_chain certChain, caCert.sn sn, ")
                .append("caCert.subject subject, caCert.issue issue, caCert.public_key_alg publicKeyAlg, caCert.private_key_size privateKeySize,caCert.sign_alg signAlg ")
                .append("FROM ca ca LEFT JOIN ca_cert caCert ON ca.id=caCert.ca_id ")
                .append("WHERE ca.key_alg =:alg AND caCert.is_current =:isCurrent ");
        MapSqlParameterSource parameterSource = new MapSqlParameterSource();
        parameterSource.addValue("alg", alg);
        parameterSource.addValue("isCurrent", CaDO.CaMasterEnum.YES.value);
        List<CaInfoDO> dataList = daoTemplate.queryForList(sqlBuffer.toString(), parameterSource, BeanPropertyRowMapper.newInstance(CaInfoDO.class));
        if (null != dataList && 0 != dataList.size()) {
            return dataList.get(0);
        }
        return null;
    }


    /**
     * 根据caId查询证书列表
     * @param caId
     * @return
     */
    public List<X509Certificate> getCaCertsByCaId(Long caId) {
        // Parses each certificate of the CA with status 1 from its stored string, in the order the
        // query returns them. If no row matches, an empty list is returned. A single certificate
        // that fails to parse aborts the whole call with DAOException.
        List<X509Certificate> caCerts = new ArrayList<>();
        try {
            List<CaCertDo> caCertDos = daoTemplate.query(CaCertDo.class, Cnd.where("ca_id","=",caId).and("status","=",1));
            if(null == caCertDos || caCertDos.isEmpty()){
                return caCerts;
            }
            for (CaCertDo caCert : caCertDos) {
                X509Certificate certFromStr = CertUtil.getCertFromStr(caCert.getCert());
                caCerts.add(certFromStr);
            }
            return caCerts;
        }catch (Exception e){
            throw  new DAOException("查询CA证书列表异常，", e);
        }
    }






}
