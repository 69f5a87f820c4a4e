/*
 * Manages certificates issued to access entities in customer_sys_cert: inserting, deleting by row
 * id, updating status by serial, and listing. The paged list joins each certificate to its system,
 * its template, and a partner row in the same table that shares pair_cert_index. This lets a
 * signing certificate be shown together with its encryption certificate's serial. One filter
 * fragment serves both the count and the page query. Status filtering combines the stored
 * cert_status with a comparison of failure_time against the current time.
 */
package com.ralvalor.pki.ra.manager.dao;

import com.ralvalor.pki.dao.BaseJdbcDao;
import com.ralvalor.pki.ra.core.constant.Constants;
import com.ralvalor.pki.ra.manager.dao.model.CustomerSysCertDO;
import com.ralvalor.pki.ra.manager.dto.CustomerCertDTO;
import com.ralvalor.pki.ra.manager.page.PageInfo;

import java.text.SimpleDateFormat;
import java.util.List;

import org.apache.commons.lang3.StringUtils;
import org.nutz.dao.Cnd;
import org.springframework.jdbc.core.BeanPropertyRowMapper;
import org.springframework.jdbc.core.namedparam.MapSqlParameterSource;
import org.springframework.stereotype.Repository;

/**
 * 用户证书信息数据层
 */
@Repository
public class CustomerCertDao extends BaseJdbcDao{


    /**
     * 写入客户系统证书信息
     * @param customerSysCertDO -客户系统证书信息
     * @return
     */
    public CustomerSysCertDO insertCustomerCertInfo(CustomerSysCertDO customerSysCertDO) {
        return daoTemplate.insert(customerSysCertDO);
    }

    /**
     *  删除用户证书
     * @param certSn
     */
    public void deleteCustomerCert(long certSn){
        // The value passed in is matched against the row's id column.
        String sql = "DELETE FROM customer_sys_cert WHERE id = :certSn";

        MapSqlParameterSource params = new MapSqlParameterSource();
        params.addValue("certSn", certSn);

        daoTemplate.deleteBySql(sql,params);
    }

    /**
     * 更新客户系统证书状态信息
     * @param certStatus -证书状态
     * @param certSn -证书序列号
     * @return
     */
    public int updateCustomerCertStatus(int certStatus, String certSn) {
        // The serial can match either column, so the update hits every row whose cert_sn or
        // sign_cert_sn holds it, which may be more than one row.
        String sql = "UPDATE customer_sys_cert SET cert_status = :certStatus "
                + "WHERE cert_sn = :certSn OR sign_cert_sn = :certSn";

        MapSqlParameterSource params = new MapSqlParameterSource();
        params.addValue("certSn", certSn);
        params.addValue("certStatus", certStatus);

        return daoTemplate.executeSql(sql, params);
    }

    /***
     * 根据参数过滤，查询客户系统证书信息列表
     * @param systemName 客户系统名称
     * @param certDn 证书主题
     * @param status 证书状态 1：有效 2：过期 3：吊销 ''空:全部
     * @param order 失效时间 ''空通过申请时间排序；desc降序；asc升序
     * @param pageSize
     * @param pageNo
     * @return
     */
    public PageInfo<CustomerCertDTO> getSystemCertInfoList(String systemName, String certDn, String status,
                                                           String order, Integer pageSize, Integer pageNo) {


        StringBuilder countSql = new StringBuilder("SELECT COUNT(0)");

        StringBuilder selectSql = new StringBuilder();
        selectSql.append("SELECT  a.id,a.`temp_id` AS tempId,c.`cert_patterm` AS certPatterm ,a.cert_type AS certType, a.customer_sys_number AS customerSysNumber, b.customer_sys_name AS systemName, a.cert_dn AS certDn,"
                + "a.cert_sn AS signCertSn, d.cert_sn AS encCertSn, a.cert_status AS certStatus, a.effective_time AS effectiveTime,"
                + "a.failure_time AS failureTime");

        StringBuilder fromSql = new StringBuilder();
        MapSqlParameterSource params = new MapSqlParameterSource();
        // customer_sys_cert is joined to itself as d. For a cert_type 2 row, d is the cert_type 3
        // row with the same pair_cert_index, and its serial becomes encCertSn. For a cert_type 1
        // row, d is any cert_type 1 row with the same pair_cert_index, including the row itself.
        // Rows with cert_status 0 are left out.
        fromSql.append(
                " FROM customer_sys_cert a, customer_sys AS b , cert_template c, customer_sys_cert d "
                + "WHERE a.`temp_id` = c.`id` "
                + "AND a.customer_sys_number = b.customer_sys_number "
                +"AND a.cert_status != 0 "
                +"AND \n((a.`cert_type`=2 AND d.`cert_type`=3 AND a.`pair_cert_index` = d.`pair_cert_index`) \n " // 双证书可获取加密证书
                +"OR (a.`cert_type`=1 AND d.`cert_type`=1 AND a.`pair_cert_index`= d.`pair_cert_index`) )\n" ); // 单证书可获取签名证书

        if (StringUtils.isNotBlank(systemName)) {
            fromSql.append(" AND b.customer_sys_name like :systemName");
            params.addValue("systemName", "%" + systemName + "%");
        }

        if (StringUtils.isNotBlank(certDn)) {
            fromSql.append(" AND a.cert_dn like :certDn");
            params.addValue("certDn", "%" + certDn + "%");
        }

        if (StringUtils.isNotBlank(status)) {
            // The current time is formatted as yyyy-MM-dd HH:mm:ss and bound as a string for the
            // comparison with failure_time.
            long nowDateMillis = System.currentTimeMillis();
            String nowDate = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(nowDateMillis);
            // 证书过期判断,证书过期时间小于等于当前时间
            if(Integer.valueOf(status).equals(Constants.CERT_STATUS_EXPIRED_2)){
                fromSql.append(" AND a.failure_time <= :nowDate");
                params.addValue("nowDate", nowDate);
                // 证书正常判断证书过期时间大于等于当前时间，且状态为正常
            }else if(Integer.valueOf(status).equals(Constants.CERT_STATUS_NORMAL_1)){
                fromSql.append(" AND a.failure_time >= :nowDate");
                params.addValue("nowDate", nowDate);
                fromSql.append(" AND a.cert_status = :status");
                params.addValue("status", status);
                // 证书已吊销判断，证书状态为已吊销，且证书过期时间大于等于当前时间
            }else if(Integer.valueOf(status).equals(Constants.CERT_STATUS_REVOKED_3)){
                fromSql.append(" AND a.cert_status = :status");
                fromSql.append(" AND a.failure_time >= :nowDate");
                params.addValue("nowDate", nowDate);
                params.addValue("status", status);

            }
        }

        // A blank order sorts by effective_time, newest first; a value equal to neither ORDER_DESC
        // nor ORDER_ASC adds no ORDER BY at all.
        if (StringUtils.isBlank(order)) {
            fromSql.append(" ORDER BY a.effective_time DESC ");
        } else {
            if (order.equals(Constants.ORDER_DESC)) {
                fromSql.append(" ORDER BY a.failure_time DESC ");
            } else if (order.equals(Constants.ORDER_ASC)) {
                fromSql.append(" ORDER BY a.failure_time ASC ");
            }
        }

        countSql.append(fromSql);

        // The total is counted before LIMIT is appended, and the page offset below is taken from
        // it.
        PageInfo<CustomerCertDTO> page = new PageInfo<> (pageNo, pageSize, queryForInt(countSql.toString(), params));

        fromSql.append(" LIMIT :offset, :pageSize");
        params.addValue("offset", page.getOffset());
        params.addValue("pageSize", page.getPageSize());
        selectSql.append(fromSql);

        page.setList(queryForList(selectSql.toString(), params, BeanPropertyRowMapper.newInstance(CustomerCertDTO.class)));

        return page;

    }

    /**
     * 查询证书主题相同，不同应用下的 单双证
     * @param systemFlag
     * @param certDn
     * @return
     */
    public List<CustomerSysCertDO> queryClientCertByCertDn(String systemFlag, String certDn){
        // Finds certificates with the same subject DN issued under any other system number.
        String sql = "SELECT * FROM customer_sys_cert WHERE cert_dn = :certDn and customer_sys_number != :systemFlag";
        MapSqlParameterSource params = new MapSqlParameterSource();
        params.addValue("certDn", certDn);
        params.addValue("systemFlag", systemFlag);
        List<CustomerSysCertDO> customerSysCertDOS = daoTemplate.queryForList(sql, params,
                BeanPropertyRowMapper.newInstance(CustomerSysCertDO.class));
        return customerSysCertDOS;
    }

    /**
     * 按证书序列号查询接入实体证书，不存在时为null
     */
    public CustomerSysCertDO getCustomerCert(String certSn) {
        // Matches on cert_sn only, not on sign_cert_sn.
        return daoTemplate.fetch(CustomerSysCertDO.class, Cnd.where("cert_sn", "=", certSn));
    }
}
