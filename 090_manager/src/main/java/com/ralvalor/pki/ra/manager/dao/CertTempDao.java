/*
 * Queries and maintains certificate templates in cert_template, where several versions can share
 * one temp_no and is_newest_temp = 1 marks the current one. Most reads, and the check-strategy
 * update, filter on that flag, so they see only the newest version. updateCertTempNewStatus clears
 * the flag on every template, and updateCertTempNotBound sets it again on the highest-id row of
 * one temp_no. How these calls are ordered around insertCertTemp therefore decides which versions
 * stay visible. Paged lists count with the filter fragment first and then fetch the page with a
 * LIMIT taken from the PageInfo. Some lists also join customer_sys_temp so that only templates
 * authorised for an access entity are returned.
 */
package com.ralvalor.pki.ra.manager.dao;

import com.ralvalor.pki.dao.BaseJdbcDao;
import com.ralvalor.pki.ra.manager.dao.model.CertTempDO;
import com.ralvalor.pki.ra.manager.page.PageInfo;

import java.util.List;

import org.apache.commons.lang3.StringUtils;
import org.nutz.dao.Cnd;
import org.springframework.jdbc.core.BeanPropertyRowMapper;
import org.springframework.jdbc.core.namedparam.MapSqlParameterSource;
import org.springframework.stereotype.Repository;

/**
 * 证书模版数据层
 */
@Repository
public class CertTempDao extends BaseJdbcDao{

    /**
     * 分页查询证书模版列表
     * @param tempName -模版名称
     * @param tempStatus -模版状态
     * @param pageNo -页码
     * @param pageSize -数量
     * @return
     */
    public PageInfo<CertTempDO> listPageAppUserCert(String tempName, int tempStatus, int pageNo, int pageSize, String userCA) {

        // The count query and the row query share fromSql, so both see the same filters.
        StringBuilder countSql = new StringBuilder("SELECT COUNT(0)");

        StringBuilder selectSql = new StringBuilder();
        selectSql.append("SELECT  id , temp_no AS tempNo, temp_name AS tempName, temp_type AS tempType, " +
                "check_strategy AS checkStrategy, sign_alg AS signAlg," +
                        "cert_patterm AS certPatterm, " +
                "temp_status AS tempStatus ," +
                "temp_bound AS tempBound, user_ca AS userCa");

        StringBuilder fromSql = new StringBuilder();

        MapSqlParameterSource params = new MapSqlParameterSource();
        // WHERE 1=1 lets each optional filter below be appended with a leading AND.
        fromSql.append(" FROM cert_template WHERE 1=1");

        if (StringUtils.isNotBlank(tempName)) {
            fromSql.append(" AND temp_name like :tempName");
            params.addValue("tempName", "%"+tempName+"%");
        }

        // A tempStatus of 0 means no status filter.
        if (tempStatus != 0) {
            fromSql.append(" AND temp_status = :tempStatus");
            params.addValue("tempStatus", tempStatus);
        }

        if (StringUtils.isNotBlank(userCA)) {
            fromSql.append(" AND user_ca = :userCA");
            params.addValue("userCA", userCA);
        }

        // Restricts the list to the current version of each template number, so older versions
        // never appear.
        fromSql.append(" AND is_newest_temp = 1");

        fromSql.append(" ORDER BY temp_no DESC");

        countSql.append(fromSql);
        // The total is taken before LIMIT is appended; the offset and page size bound below are
        // read from page after it has been given that total.
        PageInfo<CertTempDO> page = new PageInfo<>(pageNo,
                pageSize, queryForInt(countSql.toString(), params));

        fromSql.append(" LIMIT :offset, :pageSize");
        params.addValue("offset", page.getOffset());
        params.addValue("pageSize", page.getPageSize());
        selectSql.append(fromSql);
        page.setList(queryForList(selectSql.toString(), params,
                BeanPropertyRowMapper.newInstance(CertTempDO.class)));

        return page;
    }

    /**
     * 修改证书模版校验规则
     * @param tempNo -模版编号
     * @param checkStrategy -校验规则
     * @return
     */
    public int updateCertTempCheckStrategy(String tempNo, int checkStrategy) {
        StringBuilder sql = new StringBuilder();
        // Changes only the newest version; older rows with the same temp_no keep their previous
        // strategy.
        sql.append("UPDATE cert_template SET check_strategy = :checkStrategy " +
                "where temp_no = :tempNo AND is_newest_temp =1");

        MapSqlParameterSource params = new MapSqlParameterSource();
        params.addValue("checkStrategy", checkStrategy);
        params.addValue("tempNo", tempNo);

        return executeSql(sql.toString(), params);
    }

    /**
     * 通过证书模版编号查询证书模版信息
     * @param tempNo -模版编号
     * @return
     */
    public CertTempDO getCertTempInfoByTempNo(String tempNo) {
        // Returns the current version for a template number.
        return daoTemplate.fetch(CertTempDO.class, Cnd.where("temp_no","=",tempNo).and("is_newest_temp","=",1));
    }

    /**
     * 获取证书模版下拉列表
     * @return
     */
    public List<CertTempDO> listCertTemplateDropDownList(String userCA) {
        // Drop-down candidates must have status 2, be the newest version and have temp_bound 1;
        // the column list also limits which CertTempDO fields get filled.
        String sql = "SELECT id,temp_no,temp_name,temp_paras,max_validity,private_key_length,sign_alg," +
                       "cert_patterm,baseDn,user_ca " +
                       "FROM cert_template WHERE  temp_status = 2 AND is_newest_temp =1 AND temp_bound = 1";
        MapSqlParameterSource params = new MapSqlParameterSource();
        if (StringUtils.isNotBlank(userCA)) {
            sql += " AND user_ca = :userCA";
            params.addValue("userCA", userCA);
        }

        List<CertTempDO> certTempDOList = daoTemplate.queryForList(sql, params,
                BeanPropertyRowMapper.newInstance(CertTempDO.class));

        return certTempDOList;
    }

    /**
     * 获取页面显示最新证书模版列表
     * @return
     */
    public List<CertTempDO> getAllNewCertTemplateList() {
        // Lists every newest version regardless of status or binding, highest temp_no first.
        String sql = "SELECT * FROM cert_template WHERE is_newest_temp = 1 order by temp_no desc";

        List<CertTempDO> certTempDOList = daoTemplate.queryForList(sql, null,
                BeanPropertyRowMapper.newInstance(CertTempDO.class));

        return certTempDOList;
    }


    /**
     * 通过证书sn查询证书模版的tempNo
     * @param sn -证书序列号
     * @return
     */
    public String getTempNoBySn(String sn) {
        // Reads temp_no from user_cert rather than cert_template, so the result is the template
        // number recorded on the issued certificate.
        String sql = "SELECT temp_no FROM user_cert WHERE cert_sn = :Sn";

        MapSqlParameterSource params = new MapSqlParameterSource();
        params.addValue("Sn", sn);

        return daoTemplate.queryForString(sql, params);
    }

    /**
     *  将所有最新版本的证书模版标记为非最新版本
     */
    public void updateCertTempNewStatus(){
        // Clears the newest flag on every template, not just one temp_no; afterwards no row is
        // marked newest until new versions are inserted or updateCertTempNotBound marks one again.
        String sql = " UPDATE cert_template SET is_newest_temp = 0 WHERE is_newest_temp =1 ";

        daoTemplate.update(sql,null);
    }

    /**
     * 新增证书模版
     * @param certTempDO
     * @return
     */
    public CertTempDO insertCertTemp(CertTempDO certTempDO) {
        return daoTemplate.insert(certTempDO);
    }

    /**
     *  通过模版id查询证书模版信息
     */
    public CertTempDO getCertTempInfoByTempId( long tempId){
        return daoTemplate.fetch(CertTempDO.class, Cnd.where("id", "=", tempId));
    }

    /**
     * 模板在CA已不再下发（解绑）时，将其最后一个版本重新标记为最新版本且为已解绑，使列表仍能展示
     * @param tempNo 模板编号
     */
    public int updateCertTempNotBound(String tempNo) {
        // MAX(id) picks the last-inserted version of the template number; for example, if ids 5
        // and 9 share a temp_no, row 9 becomes temp_bound 2 and newest. The inner query is wrapped
        // in the derived table t because MySQL rejects a subquery that reads the table being
        // updated.
        String sql = "UPDATE cert_template SET temp_bound = 2, is_newest_temp = 1 WHERE id = "
                + "(SELECT t.id FROM (SELECT MAX(id) AS id FROM cert_template WHERE temp_no = :tempNo) AS t)";
        MapSqlParameterSource params = new MapSqlParameterSource();
        params.addValue("tempNo", tempNo);
        return executeSql(sql, params);
    }

    /**
     * 获取接入实体已授权的证书模版下拉列表
     * @param userCA            用户CA，为空时不限
     * @param customerSysNumber 接入实体标识
     */
    public List<CertTempDO> getCertTemplateList(String userCA, String customerSysNumber) {
        // Three-way join: on top of the status, newest and bound filters used by the drop-down
        // list, the template number must appear in customer_sys_temp for the access entity whose
        // customer_sys_number matches.
        String sql = "SELECT c.id,c.temp_no,c.temp_name,c.temp_paras,c.max_validity,c.private_key_length,c.sign_alg," +
                "c.cert_patterm,c.baseDn,c.user_ca FROM cert_template c, customer_sys_temp b, customer_sys a " +
                "WHERE c.temp_status = 2 AND c.is_newest_temp = 1 AND c.temp_bound = 1 AND c.temp_no = b.temp_no " +
                "AND b.customer_sys_id = a.id AND a.customer_sys_number = :customerSysNumber";
        MapSqlParameterSource params = new MapSqlParameterSource();
        params.addValue("customerSysNumber", customerSysNumber);
        // A blank userCA leaves the CA unrestricted.
        if (StringUtils.isNotBlank(userCA)) {
            sql += " AND c.user_ca = :userCA";
            params.addValue("userCA", userCA);
        }
        return daoTemplate.queryForList(sql, params, BeanPropertyRowMapper.newInstance(CertTempDO.class));
    }

    /**
     * 查询接入实体已授权的最新证书模版
     * @param customerSysId 接入实体id
     */
    public List<CertTempDO> getCertTempByCustomerSysId(long customerSysId) {
        // Unlike getCertTemplateList, this applies no status or binding filter, only the newest
        // flag and the authorisation link by entity id.
        String sql = "SELECT c.* FROM cert_template c, customer_sys_temp b WHERE c.is_newest_temp = 1 "
                + "AND c.temp_no = b.temp_no AND b.customer_sys_id = :customerSysId";
        MapSqlParameterSource params = new MapSqlParameterSource();
        params.addValue("customerSysId", customerSysId);
        return daoTemplate.queryForList(sql, params, BeanPropertyRowMapper.newInstance(CertTempDO.class));
    }

    /**
     * 分页查询最新版本的证书模版（已授权与未授权），按模板名称模糊匹配、按CA过滤
     * @param tempName  模板名称，为空时不限
     * @param caId      CA id，为空时不限
     */
    public PageInfo<CertTempDO> listPageNewCertTemplate(String tempName, Long caId, int pageNo, int pageSize) {
        // Lists newest versions whether or not they are authorised; this fragment is reused for
        // both the count and the page query.
        StringBuilder fromSql = new StringBuilder(" FROM cert_template WHERE is_newest_temp = 1");
        MapSqlParameterSource params = new MapSqlParameterSource();
        if (StringUtils.isNotBlank(tempName)) {
            fromSql.append(" AND temp_name LIKE :tempName");
            params.addValue("tempName", "%" + tempName + "%");
        }
        // A null caId means any CA.
        if (caId != null) {
            fromSql.append(" AND ca_id = :caId");
            params.addValue("caId", caId);
        }
        PageInfo<CertTempDO> page = new PageInfo<>(pageNo, pageSize, queryForInt("SELECT COUNT(0)" + fromSql, params));
        // ORDER BY and LIMIT are added only after the count has run, so the count covers the whole
        // filtered set.
        fromSql.append(" ORDER BY temp_no DESC LIMIT :offset, :pageSize");
        params.addValue("offset", page.getOffset());
        params.addValue("pageSize", page.getPageSize());
        page.setList(queryForList("SELECT *" + fromSql, params, BeanPropertyRowMapper.newInstance(CertTempDO.class)));
        return page;
    }

}
