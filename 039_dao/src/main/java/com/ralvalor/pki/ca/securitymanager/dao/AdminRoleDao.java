/*
 * Spring repository for the links between management certificates and roles in admin_role. It
 * works through the inherited daoTemplate. Saving and the single-record lookup use entity mapping.
 * The role count and the role lookup run named-parameter SQL that joins role, admin_role and
 * manage_cert. Every method rethrows any failure as ServiceException or DAOException with the
 * original error as the cause.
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
import org.springframework.jdbc.core.namedparam.MapSqlParameterSource;
import org.springframework.stereotype.Repository;

@Repository
public class AdminRoleDao extends BaseJdbcDao {

    /**
     * 保存后，返回AdminRoleDO对象
     * @param adminRoleDO
     * @return
     */
    public AdminRoleDO save(AdminRoleDO adminRoleDO){
        try {
            return daoTemplate.insert(adminRoleDO);
        }catch (Exception e){
            throw new ServiceException("保存管理员证书角色对照表异常", e);
        }
    }





    /**
     * Counts admin_role links for roles of the given type whose management certificate has
     * confirmation status ISSUE_CERT_OK_ACK. The joins are LEFT JOINs, but the WHERE test on
     * mc.confirmation_status drops rows without a matching certificate, and count(adminRole.id)
     * skips null ids. Example: a role type with two linked certificates, one of them confirmed,
     * gives 1.
     */
    public int getRoleCountsByType(Integer type){
        try {
            StringBuffer sqlBuffer = new StringBuffer();
            sqlBuffer.append("SELECT count(adminRole.id) count FROM role role1 ")
                    .append("LEFT JOIN admin_role adminRole ON role1.id  =  adminRole.role_id ")
                    .append("LEFT JOIN manage_cert mc ON adminRole.manage_cert_id = mc.id ")
                    .append("WHERE role1.type =:type AND mc.confirmation_status = :conStatus ");
            MapSqlParameterSource parameterSource = new MapSqlParameterSource();
            parameterSource.addValue("type",type);
            parameterSource.addValue("conStatus", Constants.ISSUE_CERT_OK_ACK);
            return daoTemplate.queryForInt(sqlBuffer.toString(),parameterSource);
        }catch (Exception e){
            throw new ServiceException("查询管理员证书签发数量异常", e);
        }
    }

    public Map<String,Object> queryAdminIssueCounts(){
        return null;
    }

    /**
     * 通过管理证书的Id获取管理员角色信息
     * @param managerCertId
     * @return
     */
    public AdminRoleDO getCaAdminCertByManageId(Long managerCertId){
        try {
            // Nutz fetch yields null when no admin_role row has this manageCertId, so callers must
            // handle a missing link.
            return daoTemplate.fetch(AdminRoleDO.class, Cnd.where("manageCertId","=",managerCertId));
        }catch (Exception e){
            throw new DAOException("根据管理证书Id获取管理员角色信息是数据库异常" , e);
        }
    }

    /**
     * 根据证书id获取角色信息
     * @param manageCertId
     * @return
     */
    public RoleDO getRoleByManageCertId(long manageCertId) {
        try {
            StringBuilder sql = new StringBuilder();
            sql.append("SELECT role.id, role.name, role.type, role.note, role.gmt_create gmtCreate, role.gmt_modified gmtModified");
            sql.append(" FROM role role");
            sql.append(" JOIN admin_role adminRole ON role.id = adminRole.role_id");
            sql.append(" WHERE adminRole.manage_cert_id = :manageCertId");
            MapSqlParameterSource params = new MapSqlParameterSource();
            params.addValue("manageCertId", manageCertId);
            List<RoleDO> list = daoTemplate.queryForList(sql.toString(), params,
                    BeanPropertyRowMapper.newInstance(RoleDO.class));
            if (null == list || list.isEmpty()) {
                return null;
            }
            return list.get(0);
        }catch (Exception e){
            throw new DAOException("根据管理员证书Id获取对应角色时数据库异常" , e);
        }
    }
}
