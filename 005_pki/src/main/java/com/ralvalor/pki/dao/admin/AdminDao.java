/*
 * Reads and writes administrators, their certificates and the link rows between them. It uses
 * template calls for single-table work and named-parameter SQL for joins and bulk updates. A
 * certificate is tied to an administrator only through manager_user_cert, so saveCert,
 * getAdminByCertId, pageList and revokeCerts all go through that table. deleteAdmin removes the
 * link rows before the user row.
 */
package com.ralvalor.pki.dao.admin;

import com.ralvalor.pki.bean.PageInfo;
import com.ralvalor.pki.common.enums.CertStatusEnum;
import com.ralvalor.pki.config.BaseDao;
import com.ralvalor.pki.dto.admin.AdminWithCert;
import com.ralvalor.pki.models.ManagerCertDO;
import com.ralvalor.pki.models.ManagerUserCertDO;
import com.ralvalor.pki.models.ManagerUserDO;

import java.util.Date;
import java.util.List;

import org.apache.commons.lang3.StringUtils;
import org.nutz.dao.Cnd;
import org.springframework.jdbc.core.BeanPropertyRowMapper;
import org.springframework.jdbc.core.namedparam.MapSqlParameterSource;
import org.springframework.stereotype.Repository;

/**
 * 管理员及管理员证书：manager_user、manager_cert、manager_user_cert
 */
@Repository
public class AdminDao extends BaseDao {

    public ManagerUserDO insert(ManagerUserDO managerUserDO) {
        return daoTemplate.insert(managerUserDO);
    }

    public ManagerUserDO getByName(String userName) {
        return daoTemplate.fetch(ManagerUserDO.class, Cnd.where("user_name", "=", userName));
    }

    public ManagerUserDO getById(Long id) {
        // Unboxing picks the long-id fetch overload, and a null id throws NullPointerException.
        return daoTemplate.fetch(ManagerUserDO.class, id.longValue());
    }

    public int updateAdmin(ManagerUserDO managerUserDO) {
        managerUserDO.setGmtModified(new Date());
        return daoTemplate.update(managerUserDO);
    }

    public void deleteAdmin(Long id) {
        // Link rows go first so that no manager_user_cert row is left pointing at the removed
        // user. The certificates themselves stay in manager_cert.
        daoTemplate.clear(ManagerUserCertDO.class, Cnd.where("manager_user_id", "=", id));
        daoTemplate.delete(ManagerUserDO.class, id.longValue());
    }

    /**
     * 分页查询管理员及其当前证书
     */
    public PageInfo<AdminWithCert> pageList(String name, int pageNo, int pageSize) {
        // The left joins keep administrators who have no normal certificate, giving each of them
        // one row with null certificate columns. An administrator with several normal certificates
        // gets one row per certificate.
        StringBuilder fromSql = new StringBuilder("FROM manager_user u ")
                .append("LEFT JOIN manager_user_cert uc ON u.id = uc.manager_user_id AND uc.manager_cert_id IN ")
                .append("(SELECT mc.id FROM manager_cert mc WHERE mc.status = :status) ")
                .append("LEFT JOIN manager_cert c ON c.id = uc.manager_cert_id AND c.status = :status ")
                .append("WHERE 1 = 1 ");
        MapSqlParameterSource params = new MapSqlParameterSource();
        params.addValue("status", CertStatusEnum.NORMAL.value);
        if (StringUtils.isNotBlank(name)) {
            fromSql.append("AND u.user_name LIKE :name ");
            // The wildcards are added here, so any % or _ the caller passes also acts as a
            // pattern.
            params.addValue("name", "%" + name + "%");
        }
        // The count runs over the same FROM clause, so the total counts the same rows the list
        // pages through. Offset and size are then taken from PageInfo rather than from the raw
        // arguments.
        PageInfo<AdminWithCert> pageInfo = new PageInfo<>(pageNo, pageSize,
                queryForInt("SELECT COUNT(0) " + fromSql, params));
        params.addValue("offset", pageInfo.getOffset());
        params.addValue("pageSize", pageInfo.getPageSize());
        // The column aliases match AdminWithCert property names so that BeanPropertyRowMapper can
        // fill them. LIMIT :offset,:pageSize uses MySQL syntax.
        pageInfo.setList(queryForList("SELECT u.id AS adminId, u.user_name AS adminName, c.id AS adminCertId, "
                        + "c.sn, c.status, c.subject AS certDn, c.cert_name AS certName, c.not_before_time AS "
                        + "notBeforeTime, c.not_after_time AS notAfterTime " + fromSql
                        + "ORDER BY u.id LIMIT :offset,:pageSize",
                params, BeanPropertyRowMapper.newInstance(AdminWithCert.class)));
        return pageInfo;
    }

    /**
     * 保存管理员证书及其与管理员的对应
     */
    public ManagerCertDO saveCert(ManagerCertDO managerCertDO, Long managerUserId) {
        // The insert result is used because it carries the generated id the link row needs. The
        // link row also reuses the certificate's creation time.
        ManagerCertDO saved = daoTemplate.insert(managerCertDO);
        ManagerUserCertDO userCertDO = new ManagerUserCertDO();
        userCertDO.setManagerCertId(saved.getId());
        userCertDO.setManagerUserId(managerUserId);
        userCertDO.setGmtCreate(saved.getGmtCreate());
        daoTemplate.insert(userCertDO);
        return saved;
    }

    public ManagerCertDO getCertBySn(String sn) {
        return daoTemplate.fetch(ManagerCertDO.class, Cnd.where("sn", "=", sn));
    }

    public ManagerCertDO getCertById(Long id) {
        return daoTemplate.fetch(ManagerCertDO.class, id.longValue());
    }

    /**
     * 卡号绑定的正常状态管理员证书
     */
    public ManagerCertDO getNormalCertByDeviceNo(String deviceNo) {
        // Only NORMAL certificates match, so revoked or frozen certificates on the same card are
        // ignored.
        return daoTemplate.fetch(ManagerCertDO.class, Cnd.where("device_no", "=", deviceNo)
                .and("status", "=", CertStatusEnum.NORMAL.value));
    }

    /**
     * 证书所属的管理员
     */
    public ManagerUserDO getAdminByCertId(Long certId) {
        ManagerUserCertDO userCertDO = daoTemplate.fetch(ManagerUserCertDO.class,
                Cnd.where("manager_cert_id", "=", certId));
        // Returns null when no link row names this certificate. Otherwise the user is looked up by
        // the linked id.
        return null == userCertDO ? null : getById(userCertDO.getManagerUserId());
    }

    /**
     * 吊销管理员证书
     *
     * @param certIds 为空时吊销该管理员的全部证书
     */
    public int revokeCerts(Long managerUserId, List<Long> certIds, Integer reason, String note) {
        // Only certificates that are still NORMAL and linked to this administrator change. Already
        // revoked certificates keep their first reason, and any certIds belonging to another
        // administrator are not touched.
        StringBuilder sql = new StringBuilder("UPDATE manager_cert SET status = :revoke, revoke_reason = :reason, ")
                .append("revoke_note = :note, gmt_modified = :now WHERE status = :normal AND id IN ")
                .append("(SELECT manager_cert_id FROM manager_user_cert WHERE manager_user_id = :userId) ");
        MapSqlParameterSource params = new MapSqlParameterSource();
        params.addValue("revoke", CertStatusEnum.REVOKE.value);
        params.addValue("normal", CertStatusEnum.NORMAL.value);
        params.addValue("reason", reason);
        // A null note is stored as an empty string.
        params.addValue("note", StringUtils.defaultString(note));
        params.addValue("now", new Date());
        params.addValue("userId", managerUserId);
        if (null != certIds && !certIds.isEmpty()) {
            sql.append("AND id IN (:certIds)");
            params.addValue("certIds", certIds);
        }
        return executeSql(sql.toString(), params);
    }
}
