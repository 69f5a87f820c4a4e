/*
 * Builds the security-statistics reports of certificate counts per RA and per template, and the RA
 * and template lists used as their filters. Each report method turns its optional filters into SQL
 * fragments with named parameters and splices them into a fixed MySQL-style query over the cert,
 * outdate_cert and revoked_cert tables. Rows are mapped to DTOs by column name. A zero-count
 * branch keeps every matching RA or template in the result, and WITH ROLLUP appends a total row
 * labelled "合计".
 */
package com.ralvalor.pki.ca.securitystatistics.dao;

import com.ralvalor.pki.ca.certmanager.dao.models.RaDO;
import com.ralvalor.pki.ca.certmanager.dao.models.TemplateDO;
import com.ralvalor.pki.dao.BaseJdbcDao;
import com.ralvalor.pki.ca.securitystatistics.dao.models.StatisticsCertDTO;
import com.ralvalor.pki.ca.securitystatistics.dao.models.StatisticsRaDTO;

import java.util.List;

import org.apache.commons.lang3.StringUtils;
import org.nutz.dao.Cnd;
import org.springframework.jdbc.core.BeanPropertyRowMapper;
import org.springframework.jdbc.core.namedparam.MapSqlParameterSource;
import org.springframework.stereotype.Repository;

@Repository
public class StatisticsDao extends BaseJdbcDao {

    /**
     * Returns the templates whose type is 1, the same set getCertStatistics covers when no
     * template number is given.
     */
    public List<TemplateDO> getTemplate() {
        return daoTemplate.query(TemplateDO.class, Cnd.where("type", "=", 1));
    }

    /**
     * An empty Cnd adds no condition, so every RA row is returned.
     */
    public List<RaDO> getRaName() {
        return daoTemplate.query(RaDO.class, Cnd.NEW());
    }

    /**
     * RA 统计数据
     */
    public List<StatisticsRaDTO> getRaStatistics(Integer raID, String startTime, String endTime) {

        // 查询参数
        MapSqlParameterSource params = new MapSqlParameterSource();

        // ra 限定查询条件
        String raReqSql = "";

        // A null raID leaves raReqSql empty, so neither the zero-count RA list nor the certificate
        // branches are filtered by RA.
        if (null != raID) {
            raReqSql = "WHERE ra.id = :raID ";
            params.addValue("raID", raID);
        }

        // 时间范围查询条件
        String timeReqSql = "";

        // Both bounds must be non-blank; if either is blank the time filter is dropped rather than
        // applied one-sided.
        if (StringUtils.isNotBlank(startTime) && StringUtils.isNotBlank(endTime)) {

            // The time clause follows the RA clause in the same WHERE, so it needs AND when an RA
            // filter exists; with raID 3 the branches get "WHERE ra.id = :raID AND c.gmt_create >=
            // ...", without it "WHERE c.gmt_create >= ...".
            if (StringUtils.isNotBlank(raReqSql)) {
                timeReqSql = "AND  c.gmt_create >= :startTime  AND c.gmt_create <= :endTime ";
            } else {
                timeReqSql = "WHERE  c.gmt_create >= :startTime  AND c.gmt_create <= :endTime ";
            }

            // Inputs are treated as day strings widened to whole days, so start and end both set
            // to day D become D 00:00:00 and D 23:59:59.
            params.addValue("startTime", startTime + " 00:00:00");
            params.addValue("endTime", endTime + " 23:59:59");
        }

        // The first branch lists each RA with zeros under the RA filter only, so an RA without
        // certificates in range still gets a row. Live certificates split into signed (no
        // old_cert_id) and updated, and outdate_cert rows with a revoke_reason count only as
        // revoked. An RA with two live certificates, one having old_cert_id, sums to sign 1,
        // update 1, total 2.
        String sql = "SELECT \n" +
                "CASE WHEN ra_name IS NOT NULL THEN ra_name ELSE \"合计\" END AS ra_name,\n" +
                "SUM(sign_count) sign_count, SUM(update_count) update_count, SUM(revoked_count) revoked_count, SUM(total_count) total_count FROM (\n" +
                "\n" +
                "SELECT\n" +
                "NAME ra_name,\n" +
                "0 sign_count,\n" +
                "0 update_count,\n" +
                "0 revoked_count,\n" +
                "0 total_count\n" +
                "FROM ra \n" + raReqSql +
                "GROUP BY ra_name\n" +
                "\n" +
                "UNION ALL \n" +
                "SELECT ra.name ra_name, \n" +
                "COUNT(IF(c.old_cert_id IS NULL, TRUE, NULL)) sign_count,\n" +
                "COUNT(IF(c.old_cert_id IS NOT NULL, TRUE, NULL)) update_count,\n" +
                "0 revoked_count,\n" +
                "COUNT(*) total_count\n" +
                "FROM cert c\n" +
                "LEFT JOIN ra_cert ON c.id = ra_cert.cert_id \n" +
                "LEFT JOIN ra ON ra_cert.ra_id = ra.id\n" +
                "#%%REPLACE_FOR_QUERY%%#\n" +
                "GROUP BY ra.name\n" +
                "\n" +
                "UNION ALL\n" +
                "\n" +
                "SELECT ra.name ra_name,\n" +
                "COUNT(IF(c.old_cert_id IS NULL AND c.revoke_reason IS NULL, TRUE, NULL)) sign_count,\n" +
                "COUNT(IF(c.old_cert_id IS NOT NULL AND c.revoke_reason IS NULL, TRUE, NULL)) update_count,\n" +
                "COUNT(IF(c.revoke_reason IS NOT NULL, TRUE, NULL)) revoked_count,\n" +
                "COUNT(*) total_count\n" +
                "FROM outdate_cert c\n" +
                "LEFT JOIN ra_cert ON c.id = ra_cert.cert_id \n" +
                "LEFT JOIN ra ON ra_cert.ra_id = ra.id\n" +
                "#%%REPLACE_FOR_QUERY%%#\n" +
                "GROUP BY ra.name\n" +
                "\n" +
                "UNION ALL\n" +
                "\n" +
                "SELECT ra.name ra_name,\n" +
                "0 SIGN_count,\n" +
                "0 UPDATE_count,\n" +
                "COUNT(*) revoked_count,\n" +
                "COUNT(*) total_count\n" +
                "FROM revoked_cert c\n" +
                "LEFT JOIN ra_cert ON c.id = ra_cert.cert_id \n" +
                "LEFT JOIN ra ON ra_cert.ra_id = ra.id\n" +
                "#%%REPLACE_FOR_QUERY%%#\n" +
                "GROUP BY ra.name\n" +
                "\n" +
                ") AS t GROUP BY ra_name WITH ROLLUP\n";

        // The placeholder has no regex metacharacters and the fragments contain no $ or \, so
        // replaceAll inserts them literally into all three certificate branches.
        sql = sql.replaceAll("#%%REPLACE_FOR_QUERY%%#", raReqSql + timeReqSql);

        // BeanPropertyRowMapper matches underscored columns such as sign_count to properties such
        // as signCount, so the SQL aliases must keep these names.
        return daoTemplate.queryForList(sql, params, BeanPropertyRowMapper.newInstance(StatisticsRaDTO.class));
    }

    /**
     * 证书统计数据
     */
    public List<StatisticsCertDTO> getCertStatistics(Integer certTemplateNumber, Integer raID, String startTime, String endTime) {

        // 查询参数
        MapSqlParameterSource params = new MapSqlParameterSource();

        // 模板限定查询条件
        String certTemplateReqSql;

        // The template clause always opens the WHERE, so the RA and time clauses below can always
        // start with AND.
        if (null != certTemplateNumber) {
            certTemplateReqSql = "WHERE t.id = :certTemplateNumber ";
            params.addValue("certTemplateNumber", certTemplateNumber);
        } else {
            certTemplateReqSql = "WHERE t.type = 1 ";
        }

        // ra 限定查询条件
        String raReqSql = "";

        // Filters on ra_cert.ra_id directly, since this query joins ra_cert but not the ra table.
        if (null != raID) {
            raReqSql = "AND ra_cert.ra_id = :raID ";
            params.addValue("raID", raID);
        }

        // 时间限定查询条件
        String timeReqSql = "";

        // Both bounds are required and widened to whole days as in getRaStatistics.
        if (StringUtils.isNotBlank(startTime) && StringUtils.isNotBlank(endTime)) {
            timeReqSql = "AND  c.gmt_create >= :startTime  AND c.gmt_create <= :endTime ";
            params.addValue("startTime", startTime + " 00:00:00");
            params.addValue("endTime", endTime + " 23:59:59");
        }

        // Certificates are classed against NOW(): live ones are normal until not_after_time
        // passes, revoked ones stay revoked until after_time passes and then count as expired, and
        // outdate_cert rows always count as expired. The zero branch takes only the template
        // clause, so a matching template without certificates still shows zeros.
        String sql = "SELECT \n" +
                "CASE WHEN template_name IS NOT NULL THEN template_name ELSE \"合计\" END AS template_name,\n" +
                "SUM(normal) normal, SUM(revoked) revoked, SUM(expired) expired, SUM(total) total FROM (\n" +
                "\n" +
                "       SELECT\n" +
                "       NAME template_name,\n" +
                "       0 normal,\n" +
                "       0 revoked,\n" +
                "       0 expired,\n" +
                "       0 total\n" +
                "       FROM template AS t\n" + certTemplateReqSql +
                "       GROUP BY id\n" +
                "       \n" +
                "       UNION ALL\n" +
                "\n" +
                "       SELECT \n" +
                "       t.name template_name,\n" +
                "       COUNT(IF(c.not_after_time > NOW(), TRUE, NULL)) normal,\n" +
                "       0 revoked,\n" +
                "       COUNT(IF(c.not_after_time <= NOW(), TRUE, NULL)) expired,\n" +
                "       COUNT(*) AS total\n" +
                "       FROM cert c\n" +
                "       LEFT JOIN template t ON c.template_id = t.id\n" +
                "       LEFT JOIN ra_cert ON c.id = ra_cert.cert_id\n" +
                "       #%%REPLACE_FOR_QUERY%%#\n" +
                "       GROUP BY c.template_id\n" +
                "\t\n" +
                "       UNION ALL\n" +
                "\n" +
                "       SELECT \n" +
                "       t.name template_name,\n" +
                "       0 normal,\n" +
                "       COUNT(IF(c.after_time > NOW(), TRUE, NULL)) revoked,\n" +
                "       COUNT(IF(c.after_time <= NOW(), TRUE, NULL)) expired,\n" +
                "       COUNT(*) AS total\n" +
                "       FROM revoked_cert c\n" +
                "       LEFT JOIN template t ON c.template_id = t.id\n" +
                "       LEFT JOIN ra_cert ON c.id = ra_cert.cert_id\n" +
                "       #%%REPLACE_FOR_QUERY%%#\n" +
                "       GROUP BY c.template_id\n" +
                "       \n" +
                "       UNION ALL\n" +
                "       \n" +
                "       SELECT \n" +
                "       t.name template_name,\n" +
                "       0 normal,\n" +
                "       0 revoked,\n" +
                "       COUNT(*) AS expired,\n" +
                "       COUNT(*) AS total\n" +
                "       FROM outdate_cert c\n" +
                "       LEFT JOIN template t ON c.template_id = t.id\n" +
                "       LEFT JOIN ra_cert ON c.id = ra_cert.cert_id\n" +
                "       #%%REPLACE_FOR_QUERY%%#\n" +
                "       GROUP BY c.template_id\n" +
                "\n" +
                ") AS t GROUP BY template_name WITH ROLLUP\n";

        // With all filters set this gives "WHERE t.id = :certTemplateNumber AND ra_cert.ra_id =
        // :raID AND c.gmt_create >= ..."; because the condition tests t, certificates whose
        // template_id matches no template row drop out despite the LEFT JOIN.
        sql = sql.replaceAll("#%%REPLACE_FOR_QUERY%%#", certTemplateReqSql + raReqSql + timeReqSql);

        return daoTemplate.queryForList(sql, params, BeanPropertyRowMapper.newInstance(StatisticsCertDTO.class));
    }
}
