/*
 * Reads and writes third-party system records in customer_sys, their certificates in
 * customer_sys_cert and their template bindings, through the daoTemplate and query helpers
 * inherited from BaseJdbcDao. Most lookups bind values as named parameters in a
 * MapSqlParameterSource and map rows onto DO classes with BeanPropertyRowMapper, so each column
 * alias must match a bean property name. The paged list builds one shared FROM/WHERE fragment that
 * serves both a count query and the row query, and appends LIMIT only after the count has run.
 * Some methods also join user and certificate tables to report per-system figures.
 */
package com.ralvalor.pki.ra.manager.dao;

import com.ralvalor.pki.dao.BaseJdbcDao;
import com.ralvalor.pki.ra.core.constant.Constants;
import com.ralvalor.pki.ra.core.exception.DAOException;
import com.ralvalor.pki.ra.manager.dao.model.CertTempDO;
import com.ralvalor.pki.ra.manager.dao.model.CustomerSysCertDO;
import com.ralvalor.pki.ra.manager.dao.model.CustomerSysDO;
import com.ralvalor.pki.ra.manager.page.PageInfo;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang3.StringUtils;
import org.nutz.dao.Cnd;
import org.springframework.dao.EmptyResultDataAccessException;
import org.springframework.jdbc.core.BeanPropertyRowMapper;
import org.springframework.jdbc.core.namedparam.MapSqlParameterSource;
import org.springframework.stereotype.Repository;

@Repository
public class CustomerDao extends BaseJdbcDao {

    /**
     * 保存系统详情
     * @param customerSysDO
     */
    public CustomerSysDO insertSystemInfo(CustomerSysDO customerSysDO) {
        return daoTemplate.insert(customerSysDO);
    }

    /**
     * 校验第三方系统标识是否唯一
     *
     * @param identifier
     * @return
     */
    public int getSystemIdentifier(Boolean isUpdate, Integer id, String identifier) {
        // Counts rows whose customer_sys_name equals the given value. When isUpdate is true, the
        // row with the given id is left out, so a record being edited does not collide with
        // itself. isUpdate is unboxed, so it must not be null, and id is bound only in the update
        // case.
        StringBuilder sql = new StringBuilder("SELECT  COUNT(0) FROM customer_sys WHERE customer_sys.customer_sys_name =:identifier");
        MapSqlParameterSource params = new MapSqlParameterSource();
        if (isUpdate) {
            sql.append(" AND customer_sys.id !=:id");
            params.addValue("id", id);
        }
        params.addValue("identifier", identifier);

        return daoTemplate.queryForInt(sql.toString(), params);
    }

    /**
     * Unlike the three-argument overload, this one matches customer_sys_number. A count above zero
     * means the number is already in use.
     */
    public int getSystemIdentifier(String identifier) {
        String sql = "SELECT  COUNT(0) FROM customer_sys WHERE customer_sys.customer_sys_number =:identifier";
        MapSqlParameterSource params = new MapSqlParameterSource();
        params.addValue("identifier", identifier);

        return daoTemplate.queryForInt(sql, params);
    }

    /**
     * 获取第三方信息
     *
     * @param id
     * @return
     */
    public CustomerSysDO getSystemInfo(Integer id) {
        // Each column is aliased to a CustomerSysDO property name so BeanPropertyRowMapper can
        // fill the bean; only these six fields are set.
        String sql = "SELECT c.id AS id,c.gmt_create AS gmtCreate, c.customer_sys_number AS customerSysNumber ,c.customer_sys_name AS customerSysName," +
                "c.customer_sys_ip AS customerSysIp, c.customer_sys_contact AS customerSysContact FROM customer_sys AS c " +
                "WHERE c.id =:id";
        MapSqlParameterSource params = new MapSqlParameterSource();
        params.addValue("id", id);

        CustomerSysDO customerSysDO = daoTemplate.queryForObject(sql, params, BeanPropertyRowMapper.newInstance(CustomerSysDO.class));
        return customerSysDO;
    }

    /**
     * 编辑第三方系统
     *
     * @param customerSysDO
     * @return
     */
    public int updateSystemInfo(CustomerSysDO customerSysDO) {
        return daoTemplate.update(customerSysDO);
    }

    /**
     * 获取第三方系统信息列表
     *
     * @param systemNumber
     * @param systemName
     * @param pageSize
     * @param pageNo
     * @return
     */
    public PageInfo<CustomerSysDO> getSystemInfoList(String systemNumber, String systemName, Integer pageSize, Integer pageNo) {
        // select_sql和queryForObject接口的sql参数一起，作为最终的sql执行
        StringBuilder countSql = new StringBuilder("SELECT COUNT(0)");
        StringBuilder selectSql = new StringBuilder();

        selectSql.append("SELECT c.id AS id , c.customer_sys_number AS customerSysNumber, c.customer_sys_name AS customerSysName, c.customer_sys_ip AS customerSysIp," +
                " c.customer_sys_contact AS customerSysContact, c.gmt_create AS gmtCreate");

        // from_sql和where之后的其他sql一起，共同作为部分sql动态追加到select_sql和queryForObject接口的sql参数之后
        StringBuilder fromSql = new StringBuilder();
        // where之后的参数列表，作为最终sql的参数
        MapSqlParameterSource params = new MapSqlParameterSource();
        // 描述第三方系统的sql
        fromSql.append(" FROM customer_sys AS c");
        // 过滤掉第三方内置系统
        fromSql.append(" WHERE c.is_inner != 1 ");
        // A blank filter adds no condition. A non-blank value is wrapped as %value%, so
        // systemNumber "01" matches any number containing "01".
        if (StringUtils.isNotBlank(systemNumber)) {
            fromSql.append(" AND c.customer_sys_number like :systemNumber");
            params.addValue("systemNumber", "%" + systemNumber + "%");
        }

        if (StringUtils.isNotBlank(systemName)) {
            fromSql.append(" AND c.customer_sys_name like :systemName");
            params.addValue("systemName", "%" + systemName + "%");
        }
        fromSql.append(" ORDER BY c.gmt_create DESC ");
        //  获取分页前的查询总数
        countSql.append(fromSql);
        // The count runs on the same FROM/WHERE/ORDER BY text and parameters before LIMIT is
        // added, so it gives the total of all matching rows. The page built from it supplies the
        // offset and page size used below.
        PageInfo<CustomerSysDO> page = new PageInfo<>(pageNo, pageSize, queryForInt(countSql.toString(), params));
        // 分页的limit信息，作为最终sql的尾部，同时追加limit参数值在params中
        fromSql.append(" LIMIT :offset, :pageSize");
        params.addValue("offset", page.getOffset());
        params.addValue("pageSize", page.getPageSize());
        // 完整的sql语句
        selectSql.append(fromSql);
        // The row query reuses params, which now hold the filter values plus offset and pageSize,
        // so both queries apply identical filters.
        page.setList(queryForList(selectSql.toString(), params, BeanPropertyRowMapper.newInstance(CustomerSysDO.class)));

        return page;
    }

    /**
     * 根据第三方编号和签名证书序列编号查询系统签名证书
     *
     * @param sysNumber 第三方标识
     * @param certSn    证书序列号
     * @return CustomerSysCertDO
     */
    public CustomerSysCertDO getSysCertBySysNumber(String sysNumber, String certSn) {
        String sql = "SELECT * FROM customer_sys_cert WHERE customer_sys_number = :sysNumber and cert_sn =:certSn ";
        MapSqlParameterSource params = new MapSqlParameterSource();
        params.addValue("sysNumber", sysNumber);
        params.addValue("certSn", certSn);
        // SELECT * depends on BeanPropertyRowMapper matching underscored column names to the
        // camel-case properties of CustomerSysCertDO.
        CustomerSysCertDO customerSysCert = daoTemplate.queryForObject(sql, params, BeanPropertyRowMapper.newInstance(CustomerSysCertDO.class));
        return customerSysCert;
    }

    /**
     * 通过第三方标识和签名证书sn获取证书
     *
     * @param systemFlag 第三方标识
     * @param signSn     签名证书sn
     * @return 证书base64
     * @throws DAOException 数据库异常
     */
    public String getSysCertBySystemFlagAndSn(String systemFlag, String signSn) {
        try {
            // Only certificates with cert_type 1 or 2 and cert_status 1 are considered. Any
            // exception from the lookup is rethrown as DAOException with its cause kept.
            String sql = "SELECT cert_info FROM customer_sys_cert WHERE customer_sys_number = :systemFlag AND cert_type in (1,2) AND cert_status = 1 AND cert_sn = :sn";
            MapSqlParameterSource params = new MapSqlParameterSource();
            params.addValue("systemFlag", systemFlag);
            params.addValue("sn", signSn);
            return daoTemplate.queryForString(sql, params);
        } catch (Exception e) {
            throw new DAOException("通过第三方标识和签名证书sn获取证书失败", e);
        }
    }

    public List<CertTempDO> getTempNoList(String systemFlag) {
        try {
            // Selects the newest version (is_newest_temp=1) of each template with temp_status 2
            // whose number is bound, through customer_sys_temp, to the system with this
            // customer_sys_number. If EmptyResultDataAccessException is raised, the caller gets
            // null instead of a list.
            String sql = "SELECT * FROM cert_template c WHERE c.temp_status=2 AND is_newest_temp=1 AND c.`temp_no` IN ( " +
                    "SELECT b.temp_no FROM customer_sys a ,customer_sys_temp b WHERE a.`id`=b.`customer_sys_id` AND  customer_sys_number = :systemFlag);";
            MapSqlParameterSource params = new MapSqlParameterSource();
            params.addValue("systemFlag", systemFlag);
            return daoTemplate.queryForList(sql, params, BeanPropertyRowMapper.newInstance(CertTempDO.class));
        } catch (EmptyResultDataAccessException e) {
            return null;
        }
    }


    public String getSystemNameByFlag(String systemFlag) {

        // The two built-in flags are answered without a query: the flag itself is returned as the
        // name.
        if (Constants.SYSTEM_FLAG_V2X.equals(systemFlag) || Constants.SYSTEM_FLAG_DEFAULT.equals(systemFlag)) {
            return systemFlag;
        }
        String sql = "SELECT customer_sys_name FROM customer_sys WHERE customer_sys_number = :systemFlag";

        MapSqlParameterSource params = new MapSqlParameterSource();
        params.addValue("systemFlag", systemFlag);
        return daoTemplate.queryForString(sql, params);
    }

    /**
     * 所有接入实体的系统标识
     */
    public List<String> getAllCustomerSysNumber() {
        String sql = "SELECT customer_sys_number FROM customer_sys";
        // Returns every system number, including the inner systems that getSystemInfoList filters
        // out.
        return daoTemplate.queryColumnForList(sql, new MapSqlParameterSource(), "customer_sys_number");
    }

    /**
     * 各接入实体已签发（未作废）的用户证书数量，按系统标识
     */
    public Map<String, Long> getCustomerIssuedCert() {
        // Counts user_cert rows with cert_status other than 0, grouped by the owner's
        // base_user.system_flag. A system with no such certificate gets no entry in the map.
        String sql = "SELECT b.system_flag AS systemFlag, COUNT(a.id) AS certNum FROM user_cert a, base_user b "
                + "WHERE a.user_id = b.id AND a.cert_status != 0 GROUP BY b.system_flag";
        Map<String, Long> result = new HashMap<>();
        for (Map<String, Object> row : queryForList(sql, new MapSqlParameterSource())) {
            // COUNT is read through Number so any numeric type the driver returns is accepted.
            // GROUP BY yields each flag once, so put never overwrites an entry.
            result.put((String) row.get("systemFlag"), ((Number) row.get("certNum")).longValue());
        }
        return result;
    }

    /**
     * 按系统标识查询接入实体
     */
    public CustomerSysDO findBySysNum(String sysNumber) {
        // Matches on the customer_sys_number column through a Nutz Cnd condition instead of SQL
        // text.
        return daoTemplate.fetch(CustomerSysDO.class, Cnd.where("customer_sys_number", "=", sysNumber));
    }

    /**
     * 按接入实体名称查询id
     */
    public List<Long> getIdBySysName(List<String> sysNames) {
        String sql = "SELECT id FROM customer_sys WHERE customer_sys_name IN (:sysNames)";
        MapSqlParameterSource params = new MapSqlParameterSource();
        params.addValue("sysNames", sysNames);
        // The whole list of names is bound to the single IN placeholder.
        return daoTemplate.queryColumnLongForList(sql, params, "id");
    }

    /**
     * 查询接入实体已绑定的、指定编号的最新可用证书模板，未绑定时返回null
     */
    public CertTempDO getTempNoFormTempNo(String tempNo, String systemFlag) {
        String sql = "SELECT c.* FROM cert_template c, customer_sys_temp b, customer_sys a WHERE c.temp_no = b.temp_no "
                + "AND a.id = b.customer_sys_id AND a.customer_sys_number = :systemFlag AND c.temp_no = :tempNo AND c.is_newest_temp = 1";
        MapSqlParameterSource params = new MapSqlParameterSource();
        params.addValue("systemFlag", systemFlag);
        params.addValue("tempNo", tempNo);
        // If several rows match, only the first is returned; if none match, null is returned.
        List<CertTempDO> temps = daoTemplate.queryForList(sql, params, BeanPropertyRowMapper.newInstance(CertTempDO.class));
        return temps.isEmpty() ? null : temps.get(0);
    }
}
