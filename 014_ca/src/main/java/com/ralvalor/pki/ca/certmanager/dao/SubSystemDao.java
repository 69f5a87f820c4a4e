/*
 * Builds and runs MySQL queries over the CA sub-system table ca_sub_server_cert joined to one of
 * three management-certificate tables: manage_cert, revoked_manage_cert or outdate_manage_cert.
 * The paged list assembles SQL text and named parameters in one MapSqlParameterSource, for status
 * 4 through buildExpireCertSql, then runs the same text twice: first without paging to get the
 * total, then with ORDER BY and LIMIT appended for the page. The other methods run fixed queries
 * for counts, certificate ids and LDAP signing-certificate data.
 */
package com.ralvalor.pki.ca.certmanager.dao;

import com.ralvalor.pki.ca.certmanager.dao.models.SubSystemListDO;
import com.ralvalor.pki.ca.certmanager.dao.models.SubSystemQueryDO;
import com.ralvalor.pki.ca.core.common.PageInfo;
import com.ralvalor.pki.ca.core.enums.DeviceTypeEnum;
import com.ralvalor.pki.ca.core.exception.DAOException;
import com.ralvalor.pki.dao.BaseJdbcDao;

import java.util.List;
import java.util.Map;

import org.apache.commons.lang3.StringUtils;
import org.springframework.jdbc.core.BeanPropertyRowMapper;
import org.springframework.jdbc.core.namedparam.MapSqlParameterSource;
import org.springframework.stereotype.Repository;

@Repository
public class SubSystemDao extends BaseJdbcDao {
    /**
     * Result rows carry the aliases deviceType, signSn, encSn, keyAlg, notBefore, notAfter and
     * certDn, which BeanPropertyRowMapper matches to SubSystemListDO properties.
     */
    public PageInfo querySubSystemList(SubSystemQueryDO subSystemDO) {
        MapSqlParameterSource parameterSource = new MapSqlParameterSource();
        StringBuffer sqlBuffer = new StringBuffer();
        int count = 0;
        // A missing status is treated as 1, so the non-expired manage_cert branch is taken.
        int status = null == subSystemDO.getStatus() ? 1 : subSystemDO.getStatus();
        if (status != 4) {
            sqlBuffer.append("SELECT subServerCert.device_type deviceType,  managerCert.sn signSn, managerCert.pair_cert_sn encSn,")
                    .append("managerCert.public_key_alg keyAlg, managerCert.before_time notBefore, managerCert.after_time notAfter, ")
                    .append("managerCert.subject certDn  ")
                    .append("FROM ca_sub_server_cert subServerCert LEFT JOIN ");

            // 状态不为已过期
            if (status == 3) {
                // Status 3 reads revoked certificates, while 1 and 2 read manage_cert.
                sqlBuffer.append("revoked_manage_cert managerCert ");
            } else if (status == 1 || status == 2) {
                sqlBuffer.append("manage_cert managerCert ");
            } else if (status == 4) {
                sqlBuffer.append("manage_cert mc ON subServerCert.manage_cert_id = mc.id ")
                        .append("LEFT JOIN revoked_manage_cert rmc ON subServerCert.manage_cert_id = rmc.id ")
                        .append("LEFT JOIN outdate_manage_cert managerCert ");
            }

            // WHERE 1=1 lets every following filter begin with AND; the clause appended next
            // always keeps only certificates whose after_time is still in the future.
            sqlBuffer.append("ON subServerCert.manage_cert_id = managerCert.id ")
                    .append("WHERE 1=1 ");

            // 状态为已过期时不需要加此条件
            sqlBuffer.append("AND  managerCert.after_time > now() ");

            if (StringUtils.isNotBlank(subSystemDO.getCertDn())) {
                sqlBuffer.append("AND managerCert.subject LIKE :subject ");
                parameterSource.addValue("subject", "%" + subSystemDO.getCertDn() + "%");
            }
            if (StringUtils.isNotBlank(subSystemDO.getSn())) {
                // One search value is matched against both the signing serial and the paired
                // encryption serial.
                sqlBuffer.append("AND (managerCert.sn LIKE :sn or managerCert.pair_cert_sn LIKE :sn)");
                parameterSource.addValue("sn", "%" + subSystemDO.getSn() + "%");
            }
            if (null != subSystemDO.getDeviceType()) {
                sqlBuffer.append("AND subServerCert.device_type = :deviceType ");
                parameterSource.addValue("deviceType", subSystemDO.getDeviceType());
            }
            // The stored status is filtered only for 1 or 2 given by the caller; a defaulted
            // status adds no status condition.
            if ((status == 1 || status == 2) && null != subSystemDO.getStatus()) {
                sqlBuffer.append("AND managerCert.status =:status ");
                parameterSource.addValue("status", subSystemDO.getStatus());
            }

        } else {
            // Status 4 replaces everything built above with the three-table union, which adds its
            // own filters to the shared parameterSource.
            sqlBuffer = buildExpireCertSql(subSystemDO, parameterSource);
        }

        try {
            //获取总记录
            List<Map<String, Object>> countList = daoTemplate.queryForList(sqlBuffer.toString(), parameterSource);
            // The total is the size of the full unpaged result list, fetched before ORDER BY and
            // LIMIT are appended to the same buffer.
            if (null != countList && countList.size() != 0) {
                count = countList.size();
            }

            //排序
            if (status != 4) {
                // Sorting by gmt_create applies only to the single-table query.
                sqlBuffer.append("ORDER BY managerCert.gmt_create DESC ");
            } else {
                // The union has no table alias outside its parts, so it is ordered by the
                // notBefore output column.
                sqlBuffer.append("ORDER BY notbefore DESC ");

            }
            //获取分页记录
            sqlBuffer.append("LIMIT " + (subSystemDO.getPageNo() - 1) * subSystemDO.getPageSize() + "," + subSystemDO.getPageSize());
            // The LIMIT appended above skips (pageNo - 1) * pageSize rows: pageNo 3 with pageSize
            // 10 gives LIMIT 20,10, which is rows 21 to 30.
            PageInfo pageInfo = new PageInfo(subSystemDO.getPageNo(), subSystemDO.getPageSize(), count);
            pageInfo.setDatas(daoTemplate.queryForList(sqlBuffer.toString(), parameterSource, new BeanPropertyRowMapper(SubSystemListDO.class)));
            return pageInfo;
        } catch (Exception e) {
            throw new DAOException("分页查询CA子系统列表时数据库异常", e);
        }
    }

    /**
     * Builds three SELECTs with the same column list and combines them: manage_cert and
     * revoked_manage_cert rows whose after_time has passed, plus every outdate_manage_cert row.
     * Filters are added to the caller's parameterSource. Unlike the single-table query, no keyAlg
     * column is selected.
     */
    public StringBuffer buildExpireCertSql(SubSystemQueryDO subSystemDO, MapSqlParameterSource parameterSource) {
        StringBuffer sqlBuffer = new StringBuffer();
        StringBuffer normalSqlBuffer = new StringBuffer();
        StringBuffer revokeSqlBuffer = new StringBuffer();
        StringBuffer outSqlBuffer = new StringBuffer();
        sqlBuffer.append("SELECT subServerCert.device_type deviceType,  managerCert.sn signSn, managerCert.pair_cert_sn encSn, ")
                .append("managerCert.before_time notBefore, managerCert.after_time notAfter, ")
                .append("managerCert.subject certDn FROM ca_sub_server_cert subServerCert JOIN ");

        // Each part copies the shared SELECT prefix, then names its own table and inner-join
        // condition.
        normalSqlBuffer.append(sqlBuffer).append("manage_cert managerCert ON subServerCert.manage_cert_id = managerCert.id ")
                .append("WHERE managerCert.after_time < now() ");

        revokeSqlBuffer.append(sqlBuffer).append("revoked_manage_cert managerCert ON subServerCert.manage_cert_id = managerCert.id ")
                .append("WHERE managerCert.after_time < now() ");

        // The outdate table gets no time condition, so all of its matching rows count as expired.
        outSqlBuffer.append(sqlBuffer).append("outdate_manage_cert managerCert ON subServerCert.manage_cert_id = managerCert.id ")
                .append("WHERE 1=1 ");

        if (StringUtils.isNotBlank(subSystemDO.getCertDn())) {
            normalSqlBuffer.append("AND managerCert.subject LIKE :subject ");
            revokeSqlBuffer.append("AND managerCert.subject LIKE :subject ");
            outSqlBuffer.append("AND managerCert.subject LIKE :subject ");
            // The parameter is bound once and the same :subject name is used in all three parts.
            parameterSource.addValue("subject", "%" + subSystemDO.getCertDn() + "%");
        }
        if (StringUtils.isNotBlank(subSystemDO.getSn())) {
            normalSqlBuffer.append("AND (managerCert.sn LIKE :sn or managerCert.pair_cert_sn LIKE :sn) ");
            revokeSqlBuffer.append("AND (managerCert.sn LIKE :sn or managerCert.pair_cert_sn LIKE :sn) ");
            outSqlBuffer.append("AND (managerCert.sn LIKE :sn or managerCert.pair_cert_sn LIKE :sn)");
            parameterSource.addValue("sn", "%" + subSystemDO.getSn() + "%");
        }
        if (null != subSystemDO.getDeviceType()) {
            normalSqlBuffer.append("AND subServerCert.device_type = :deviceType ");
            revokeSqlBuffer.append("AND subServerCert.device_type = :deviceType ");
            outSqlBuffer.append("AND subServerCert.device_type = :deviceType ");
            parameterSource.addValue("deviceType", subSystemDO.getDeviceType());
        }

        StringBuffer resultBuffer = new StringBuffer();
        // UNION drops rows that are identical across the parts, so the same certificate found in
        // two tables appears once.
        resultBuffer.append("(").append(normalSqlBuffer.toString()).append(") UNION ")
                .append(" (").append(revokeSqlBuffer.toString()).append(") UNION ")
                .append(" (").append(outSqlBuffer.toString()).append(") ");
        return resultBuffer;
    }

    /**
     * With a LEFT JOIN and no WHERE clause, sub-system rows with no outdate_manage_cert match are
     * counted too.
     */
    private int countSubSystemManagerExpireCert(int status) {
        StringBuffer sqlBuffer = new StringBuffer();
        sqlBuffer.append("SELECT count(subServer.id) FROM ca_sub_server_cert subServer ")
                .append("LEFT JOIN outdate_manage_cert manageCert ON subServer.manage_cert_id = manageCert.id ");

        MapSqlParameterSource parameterSource = new MapSqlParameterSource();
        return daoTemplate.queryForInt(sqlBuffer.toString(), parameterSource);
    }

    /**
     * Counts sub-system rows left-joined to manage_cert, with no filter.
     */
    private int countSubSystemRevokeManagerCert(int status) {
        StringBuffer sqlBuffer = new StringBuffer();
        sqlBuffer.append("SELECT count(subServer.id) FROM ca_sub_server_cert subServer ")
                .append("LEFT JOIN manage_cert manageCert ON subServer.manage_cert_id = manageCert.id ");

        MapSqlParameterSource parameterSource = new MapSqlParameterSource();
        return daoTemplate.queryForInt(sqlBuffer.toString(), parameterSource);
    }

    /**
     * The WHERE condition on manageCert.status drops sub-system rows with no manage_cert match,
     * because their status is NULL, so the LEFT JOIN acts as an inner join here.
     */
    public int countSubSystemManagerCert(int status) {
        StringBuffer sqlBuffer = new StringBuffer();
        sqlBuffer.append("SELECT count(subServer.id) FROM ca_sub_server_cert subServer ")
                .append("LEFT JOIN manage_cert manageCert ON subServer.manage_cert_id = manageCert.id ")
                .append("WHERE manageCert.status = :status ");

        MapSqlParameterSource parameterSource = new MapSqlParameterSource();
        parameterSource.addValue("status", status);
        return daoTemplate.queryForInt(sqlBuffer.toString(), parameterSource);
    }

    /**
     * Returns the manage_cert ids of type 1 and status 1 that are linked to sub-system rows of the
     * given device type; the join conditions work as filters. Failures are not wrapped.
     */
    public List<Long> getCaSubSystemCertIdsByDevType(int deviceType) {
        String sql = "select manage.id from ca_sub_server_cert sub join manage_cert manage " +
                "on sub.manage_cert_id=manage.id and manage.type=1"
                + " and manage.status=1 and sub.device_type=:deviceType ";
        MapSqlParameterSource sqlParam = new MapSqlParameterSource()
                .addValue("deviceType", deviceType);

        return daoTemplate.queryColumnLongForList(sql, sqlParam, "id");
    }

    /**
     * Selects stored certificate data for LDAP sub-system rows; a sub-system row with no
     * manage_cert_data match still yields a row whose data column is NULL.
     */
    public List<String> getAllLdapServerSignCerts() {
        try {
            StringBuffer sqlBuffer = new StringBuffer();
            sqlBuffer.append("SELECT certData.data FROM ca_sub_server_cert subServer LEFT JOIN manage_cert_data certData ON ")
                    .append("subServer.manage_cert_id = certData.id WHERE subServer.device_type = :deviceType ");
            MapSqlParameterSource parameterSource = new MapSqlParameterSource();
            parameterSource.addValue("deviceType", DeviceTypeEnum.LDAP.getValue());
            return daoTemplate.queryColumnForList(sqlBuffer.toString(), parameterSource, "certData.data");
        } catch (Exception e) {
            throw new DAOException("获取所有的LDAP签名证书数据库异常", e);
        }
    }
}
