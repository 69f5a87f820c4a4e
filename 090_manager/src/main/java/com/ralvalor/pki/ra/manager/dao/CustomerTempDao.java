/*
 * Manages the customer_sys_temp rows that bind a third-party system to certificate templates, and
 * reads the templates bound to a system. Each public method wraps database errors in DAOException
 * with the original cause. saveCustomerTemplate first looks for an existing binding by system id
 * and template number through the private fetch helper, and inserts only when none is found, so
 * this path stores a given pair once.
 */
package com.ralvalor.pki.ra.manager.dao;

import com.ralvalor.pki.dao.BaseJdbcDao;
import com.ralvalor.pki.ra.core.exception.DAOException;
import com.ralvalor.pki.ra.manager.dao.model.CertTempDO;
import com.ralvalor.pki.ra.manager.dao.model.CustomerSysTempDO;

import java.util.Date;
import java.util.List;

import org.nutz.dao.Cnd;
import org.springframework.jdbc.core.BeanPropertyRowMapper;
import org.springframework.jdbc.core.namedparam.MapSqlParameterSource;
import org.springframework.jdbc.core.namedparam.SqlParameterSource;
import org.springframework.stereotype.Repository;

@Repository
public class CustomerTempDao extends BaseJdbcDao {


    /**
     * 查询第三方系统模板信息
     * @param customer_sys_id
     * @return
     */
    public List<CustomerSysTempDO> getCustomerTempInfoById(Long customer_sys_id) {
        String sql = "SELECT * FROM  customer_sys_temp WHERE  customer_sys_id=:customer_sys_id";
        SqlParameterSource sqlParam = new MapSqlParameterSource()
                .addValue("customer_sys_id", customer_sys_id);
        try {
            return daoTemplate.queryForList(sql, sqlParam, BeanPropertyRowMapper.newInstance(CustomerSysTempDO.class));
        } catch (Exception e) {
            throw new DAOException("查询第三方模板信息数据库异常", e);
        }
    }

    /**
     * Returns the bindings of the system whose template, in its newest version, has temp_status
     * equal to status. Because of the inner join, bindings to templates with no newest row are
     * left out.
     */
    public List<CustomerSysTempDO> getCustomerTemplateByStatus(Long customsysId,int status) {
        String sql = "SELECT cus_temp.* FROM  customer_sys_temp cus_temp join cert_template temp on " +
                "cus_temp.temp_no=temp.temp_no and temp.is_newest_temp=1  and cus_temp.customer_sys_id=:customsysId and temp.temp_status=:status";
        SqlParameterSource sqlParam = new MapSqlParameterSource()
                .addValue("customsysId", customsysId)
                .addValue("status", status);
        try {
            return daoTemplate.queryForList(sql, sqlParam, BeanPropertyRowMapper.newInstance(CustomerSysTempDO.class));
        } catch (Exception e) {
            throw new DAOException("查询第三方系统已停用的模板数据库异常", e);
        }
    }

    /**
     * 保存第三方授权模板
     *
     * @param customerSysTempDO
     */
    public void saveCustomerTemplate(CustomerSysTempDO customerSysTempDO) {
        try {
            // An existing binding is not replaced. It is written back with gmtCreate set to null,
            // so updateIgnoreNull keeps the stored creation time and only the update time changes.
            // No fields from the argument are copied onto it.
            CustomerSysTempDO customerTemplate = getExsitCustomerTemplate(customerSysTempDO);
            if (customerTemplate != null) {
                customerTemplate.setId(customerTemplate.getId());
                customerTemplate.setGmtCreate(null);
                customerTemplate.setGmtUpdate(new Date());
                daoTemplate.updateIgnoreNull(customerTemplate);
            } else {
                // A new binding gets its creation time here, and the caller's object is then
                // inserted as given.
                customerSysTempDO.setGmtCreate(new Date());
                daoTemplate.insert(customerSysTempDO);
            }

        } catch (Exception e) {
            throw new DAOException("保存/更新第三方授权模板信息数据库异常", e);
        }
    }

    public void resetCustomerTemplate(Long customsysId) {
        MapSqlParameterSource params = new MapSqlParameterSource("customsysId", customsysId);
        try {
            // Removes every template binding of the system in one statement.
            daoTemplate.deleteBySql("DELETE FROM customer_sys_temp WHERE customer_sys_id=:customsysId", params);
        } catch (Exception e) {
            throw new DAOException("删除第三方授权模板信息数据库异常", e);
        }
    }


    /**
     * 解除接入实体对指定编号模板的授权
     */
    public void resetCustomerTemplateByTempCode(long customsysId, List<String> tempNos) {
        MapSqlParameterSource params = new MapSqlParameterSource("customsysId", customsysId);
        params.addValue("tempNos", tempNos);
        try {
            // Removes only the bindings for the listed template numbers; the whole list is bound
            // to the IN placeholder.
            daoTemplate.deleteBySql("DELETE FROM customer_sys_temp WHERE customer_sys_id=:customsysId AND temp_no IN (:tempNos)", params);
        } catch (Exception e) {
            throw new DAOException("解除第三方授权模板信息数据库异常", e);
        }
    }

    /**
     * 查询第三方系统授权模板列表
     * @param customerId
     * @return
     */
    public List<CertTempDO> getCustomerTemplateSelectList(Long customerId) {
        // Lists only templates in status 2, newest version only, with the highest temp_no first.
        String sql = "select temp.* from customer_sys_temp cus_temp join cert_template temp on temp.is_newest_temp=1" +
                " and cus_temp.temp_no=temp.temp_no and temp.temp_status=2 and cus_temp.customer_sys_id=:customsysId order by temp.temp_no desc";
        SqlParameterSource sqlParam = new MapSqlParameterSource()
                .addValue("customsysId", customerId);
        try {
            return daoTemplate.queryForList(sql, sqlParam, BeanPropertyRowMapper.newInstance(CertTempDO.class));
        } catch (Exception e) {
            throw new DAOException("查询第三方系统模板下拉选择列表数据库异常", e);
        }
    }

    private CustomerSysTempDO getExsitCustomerTemplate(CustomerSysTempDO customerSysTempDO) {
        try {
            // Matches on both the system id and the template number of the argument.
            return daoTemplate.fetch(CustomerSysTempDO.class, Cnd.where("customerSysId", "=", customerSysTempDO.getCustomerSysId())
                    .and("tempNo", "=", customerSysTempDO.getTempNo()));
        } catch (Exception e) {
            throw new DAOException("获取已存在的第三方模板数据库异常", e);
        }
    }

}
