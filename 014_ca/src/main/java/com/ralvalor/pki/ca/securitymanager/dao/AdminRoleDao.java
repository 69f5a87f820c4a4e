/*
 * Reads and writes the admin_role table, which links a management certificate to a role, and
 * answers role questions by joining it with the role and manage_cert tables. Lookups return the
 * first match or null. Failures are rethrown as ServiceException in save and getRoleCountsByType,
 * and as DAOException in the certificate lookups.
 */
package com.ralvalor.pki.ca.securitymanager.dao;

import com.ralvalor.pki.ca.core.Constants;
import com.ralvalor.pki.ca.core.exception.DAOException;
import com.ralvalor.pki.ca.core.exception.ServiceException;
import com.ralvalor.pki.ca.securitymanager.dao.model.AdminRoleDO;
import com.ralvalor.pki.ca.securitymanager.dao.model.RoleDO;
import com.ralvalor.pki.dao.BaseJdbcDao;

import java.util.List;
import java.util.Map;

import org.nutz.dao.Cnd;
import org.springframework.jdbc.core.BeanPropertyRowMapper;
import org.springframework.jdbc.core.RowMapper;
import org.springframework.jdbc.core.namedparam.MapSqlParameterSource;
import org.springframework.stereotype.Repository;

@Repository
public class AdminRoleDao extends BaseJdbcDao {
    public AdminRoleDO save(AdminRoleDO adminRoleDO){
        try {
            return daoTemplate.insert(adminRoleDO);
        }catch (Exception e){
            throw new ServiceException("保存管理员证书角色对照表异常",e);
        }
    }

    public int getRoleCountsByType(Integer type) {
        try {
            StringBuffer sqlBuffer = new StringBuffer();
            // The WHERE test on mc.confirmation_status drops rows where the LEFT JOINs found
            // nothing, so the result counts role links of this type whose management certificate
            // has status Constants.ISSUE_CERT_OK_ACK.
            sqlBuffer.append("SELECT count(adminRole.id) count FROM role role1 ")
                    .append("LEFT JOIN admin_role adminRole ON role1.id  =  adminRole.role_id ")
                    .append("LEFT JOIN manage_cert mc ON adminRole.manage_cert_id = mc.id ")
                    .append("WHERE role1.type =:type AND mc.confirmation_status = :conStatus ");
            MapSqlParameterSource parameterSource = new MapSqlParameterSource();
            parameterSource.addValue("type",type);
            parameterSource.addValue("conStatus", Constants.ISSUE_CERT_OK_ACK);
            return daoTemplate.queryForInt(sqlBuffer.toString(),parameterSource);
        }catch (Exception e){
            throw new ServiceException("查询管理员证书签发数量异常",e);
        }
    }

    public Map<String,Object> queryAdminIssueCounts() {
        return null;
    }

    public AdminRoleDO getCaAdminCertByManageId(Long managerCertId) {
        try {
            // Fetches the admin_role row for this management certificate; when several rows match,
            // only one is returned.
            return daoTemplate.fetch(AdminRoleDO.class,Cnd.where("manageCertId","=",managerCertId));
        }catch (Exception e){
            throw new DAOException("根据管理证书Id获取管理员角色信息是数据库异常",e);
        }
    }

    public RoleDO getRoleByManageCertId(long manageCertId) {
        try {
            StringBuilder sql = new StringBuilder();
            // Columns are aliased to gmtCreate and gmtModified so that BeanPropertyRowMapper can
            // map them onto RoleDO properties.
            sql.append("SELECT role.id, role.name, role.type, role.note, role.gmt_create gmtCreate, role.gmt_modified gmtModified")
                    .append(" FROM role role")
                    .append(" JOIN admin_role adminRole ON role.id = adminRole.role_id")
                    .append(" WHERE adminRole.manage_cert_id = :manageCertId");

            MapSqlParameterSource params = new MapSqlParameterSource();
            params.addValue("manageCertId",manageCertId);

            List<RoleDO> list = daoTemplate.queryForList(sql.toString(),params, (RowMapper) BeanPropertyRowMapper.newInstance(RoleDO.class));
            if(null == list || list.isEmpty()){
                return null;
            }
            // The query has no ORDER BY, so when a certificate is linked to several roles, which
            // one is returned is not defined.
            return list.get(0);
        } catch (Exception e) {
            throw new DAOException("根据管理员证书Id获取对应角色时数据库异常",e);
        }
    }

}
