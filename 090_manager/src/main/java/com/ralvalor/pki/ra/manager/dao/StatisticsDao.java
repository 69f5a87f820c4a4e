/*
 * Produces the certificate and user statistics reports for the manager module and lists the
 * certificate templates. Each certificate report sends one MySQL query through daoTemplate with
 * named parameters. The query unions a zero row for every customer system or template with the
 * real counts, so entries with no certificates still show up. WITH ROLLUP then appends a
 * grand-total row. User statistics are built in Java instead: countUser runs one nutz Cnd count
 * per user type and status, and the results are summed. Date filters take day strings that are
 * widened to whole days.
 */
package com.ralvalor.pki.ra.manager.dao;

import com.ralvalor.pki.dao.BaseJdbcDao;
import com.ralvalor.pki.ra.core.commonenum.UserStatusEnum;
import com.ralvalor.pki.ra.core.commonenum.UserTypeEnum;
import com.ralvalor.pki.ra.manager.dao.model.BaseUserDO;
import com.ralvalor.pki.ra.manager.dao.model.CertTempDO;
import com.ralvalor.pki.ra.manager.dto.StatisticsCertDTO;
import com.ralvalor.pki.ra.manager.dto.StatisticsCustomerDTO;
import com.ralvalor.pki.ra.manager.dto.StatisticsUserDTO;

import java.util.ArrayList;
import java.util.List;

import org.apache.commons.lang3.StringUtils;
import org.nutz.dao.Cnd;
import org.springframework.jdbc.core.BeanPropertyRowMapper;
import org.springframework.jdbc.core.namedparam.MapSqlParameterSource;
import org.springframework.stereotype.Repository;

@Repository
public class StatisticsDao extends BaseJdbcDao{

    /**
     * 获取客户系统证书数量统计
     *
     * @param customerSysName
     * @param startTime
     * @param endTime
     * @return
     */
    public List<StatisticsCustomerDTO> getCustomerCertCount(
            String customerSysName, String startTime,
            String endTime) {
        // Only the filters that are actually set are bound here, so each named placeholder appears
        // in the SQL only when its value exists.
        MapSqlParameterSource params = new MapSqlParameterSource();
        // 查询参数
        String nameSelectSql = "";
        String countNameSelectSql = "";
        String timeSelectSql = "";
        // The name filter goes into both union branches. This keeps the zero rows and the counted
        // rows limited to the same customer systems. The input is wrapped as %name% for a
        // substring match.
        if (StringUtils.isNotBlank(customerSysName)) {
            nameSelectSql = " AND a.customer_sys_name like :customerSysName ";
            countNameSelectSql = " AND c.customer_sys_name like :customerSysName ";
            params.addValue("customerSysName", "%" + customerSysName + "%");
        }
        // The date range applies only when both ends are non-blank; if either is blank, all dates
        // are counted. A day string D becomes the bounds "D 00:00:00" and "D 23:59:59", so the end
        // day is included in full.
        if (StringUtils.isNotBlank(startTime)
                && StringUtils.isNotBlank(endTime)) {
            timeSelectSql = "AND a.gmt_create >= :startTime AND a.gmt_create <= :endTime ";
            params.addValue("startTime", startTime + " 00:00:00");
            params.addValue("endTime", endTime + " 23:59:59");
        }
        // The first branch gives each non-inner customer system a row of zeros. The second branch
        // counts that system's user_cert rows through base_user.system_flag. Grouping by
        // system_flag merges the two branches, and the ROLLUP row's NULL key becomes 合计. Expired
        // certificates count only as outdate, whatever their status. Status 0 is left out of every
        // column. The date filter uses user_cert.gmt_create.
        String selectSql = "SELECT "
                + " t.system_flag AS customerSysNumber , c.customer_sys_name AS customerSysName, t.normal, t.outdate, t.revoked, t.freeze, t.total\n"
                + "                FROM\n"
                + "                (SELECT \n"
                + "                coalesce(system_flag,'合计') AS system_flag, \n"
                + "                SUM(normal) normal, SUM(outdate) outdate, SUM(revoked) revoked, SUM(freeze) freeze, SUM(total) total\n"
                + "                FROM\n"
                + "                (SELECT a.customer_sys_number AS system_flag, 0 normal, 0 outdate, 0 revoked, 0 freeze, 0 total\n"
                + "                FROM customer_sys a \n"
                + "                WHERE a.is_inner != 1 " + nameSelectSql
                + " UNION ALL\n"
                + "   SELECT  system_flag AS systemflag, \n"
                + "                COUNT(IF(cert_status = 1 AND failure_time > NOW() , 1, NULL)) normal,\n"
                + "                COUNT(IF(failure_time <= NOW() AND cert_status != 0, 1, NULL)) outdate,\n"
                + "                COUNT(IF(cert_status = 3 AND failure_time > NOW(), 1, NULL)) revoked,\n"
                + "                COUNT(IF(cert_status = 4 AND failure_time > NOW() , 1, NULL)) freeze,\n"
                + "                COUNT(IF(cert_status != 0 , 1, NULL)) total     FROM\n"
                + " (SELECT b.system_flag ,a.cert_status, c.customer_sys_name AS customerSysName,a.failure_time\n"
                + " FROM user_cert a, base_user b, customer_sys c \n"
                + " WHERE b.id = a.user_id AND c.is_inner != 1  \n" //统计非业务证书
                + timeSelectSql
                + "  AND c.customer_sys_number = b.system_flag\n"
                + countNameSelectSql
                + "  ) AS d\n"
                + "  GROUP BY system_flag\n"
                + " )AS e\n"
                + "            GROUP BY system_flag WITH ROLLUP ) AS t\n"
                + "LEFT JOIN customer_sys AS c  ON c.customer_sys_number = t.system_flag \n";
        // BeanPropertyRowMapper fills StatisticsCustomerDTO by matching the column aliases. The
        // last row is the rollup total. Its customerSysName stays null, because 合计 matches no
        // customer_sys_number in the final LEFT JOIN.
        return daoTemplate.queryForList(selectSql, params,  BeanPropertyRowMapper.newInstance(StatisticsCustomerDTO.class));
    }

    /**
     * 获取证书统计
     *
     * @param certTemplateName
     * @param startTime
     * @param endTime
     * @return
     */
    public List<StatisticsCertDTO> getCertCount(String certTemplateName,
            String startTime, String endTime) {
        MapSqlParameterSource params = new MapSqlParameterSource();
        String templateWhereReqSql = "";
        String templateAndReqSql = "";
        // The template name must match exactly, with no wildcards. There are two forms because the
        // zero branch has no WHERE clause of its own, while the counting branch already has one
        // for is_newest_temp.
        if (StringUtils.isNotBlank(certTemplateName)) {
            templateWhereReqSql = "Where cert_template.temp_name = :certTemplateName ";
            templateAndReqSql = "AND cert_template.temp_name = :certTemplateName ";
            params.addValue("certTemplateName", certTemplateName);
        }
        String timeReqSql = "";
        if (StringUtils.isNotBlank(startTime)
                && StringUtils.isNotBlank(endTime)) {
            // This filters on the certificate creation time. Because the condition sits in the
            // WHERE clause after the LEFT JOIN, a template with no certificates in the range drops
            // out of the counting branch. The zero branch still keeps it in the result.
            timeReqSql = "AND user_cert.gmt_create >= :startTime AND user_cert.gmt_create <= :endTime ";
            params.addValue("startTime", startTime + " 00:00:00");
            params.addValue("endTime", endTime + " 23:59:59");
        }
        // The zero branch lists every template row, not only those with is_newest_temp = 1. The
        // counting branch applies the same status and expiry rules as getCustomerCertCount, but
        // per template. The outer query sums both branches per temp_name, and the ROLLUP row is
        // labelled 合计.
        String sql = "SELECT \n"
                + "CASE WHEN temp_name IS NOT NULL THEN temp_name ELSE \"合计\" END AS temp_name,\n"
                + "SUM(normal) normal, SUM(outdate) outdate, SUM(revoked) revoked, SUM(freeze) freeze,SUM(total) total FROM (\n"
                + "\t\n"
                + "\tSELECT\n"
                + "\ttemp_name,\n"
                + "\t0 normal,\n"
                + "\t0 outdate,\n"
                + "\t0 revoked,\n"
                + "  0 freeze,"
                + "\t0 total\n"
                + "\tFROM cert_template \n"
                + templateWhereReqSql
                + "\t\n"
                + "\tUNION ALL\n"
                + "\t\n"
                + "\tSELECT temp_name , \n"
                + "\tCOUNT(IF(user_cert.cert_status = 1 AND user_cert.failure_time > NOW() , 1, NULL)) normal,\n"
                + "\tCOUNT(IF(user_cert.failure_time <= NOW() AND user_cert.cert_status != 0, 1, NULL)) outdate,\n"
                + "\tCOUNT(IF(user_cert.cert_status = 3 AND user_cert.failure_time > NOW(), 1, NULL)) revoked,\n"
                + "  COUNT(IF(user_cert.cert_status = 4 AND user_cert.failure_time > NOW(), 1, NULL)) freeze,"
                + "\tCOUNT(IF(user_cert.cert_status != 0 , 1, NULL)) total\n"
                + "\tFROM cert_template \n"
                + "\tLEFT JOIN user_cert ON user_cert.temp_no = cert_template.temp_no\n"
                + "\tWHERE cert_template.is_newest_temp = 1 \n"
                + templateAndReqSql + timeReqSql
                + "\tGROUP BY temp_name\n" + "\n"
                + ") AS t GROUP BY temp_name WITH ROLLUP";
        // The logged text shows the named placeholders, not the bound values.
        logger.info("selectSql========" + sql);
        return daoTemplate.queryForList(sql, params,  BeanPropertyRowMapper.newInstance(StatisticsCertDTO.class));
    }

    /**
     * 获取证书用户统计
     *
     * @param startTime
     * @param endTime
     * @return
     */
    public List<StatisticsUserDTO> getUserCount(String startTime,
            String endTime) {
        // Six count queries build three rows, one per user type, in the fixed order person, organ,
        // device.
        List<StatisticsUserDTO> list = new ArrayList<StatisticsUserDTO>();
        // 个人用户统计
        StatisticsUserDTO person = new StatisticsUserDTO();
        int personNormal = countUser(UserTypeEnum.PERSON_USER.id,
                UserStatusEnum.NORMAL.id, startTime, endTime);
        int personDisabled = countUser(UserTypeEnum.PERSON_USER.id,
                UserStatusEnum.DISABLED.id, startTime, endTime);
        person.setType(UserTypeEnum.PERSON_USER.id);
        person.setTypeString(UserTypeEnum.PERSON_USER.value);
        person.setNormal(personNormal);
        person.setDisabled(personDisabled);
        // Total is only normal plus disabled. For example, 5 normal and 2 disabled give 7. Users
        // in any other status are not counted.
        person.setTotal(personNormal + personDisabled);
        list.add(person);

        // 机构用户统计
        StatisticsUserDTO organ = new StatisticsUserDTO();
        int organNormal = countUser(UserTypeEnum.ORGAN_USER.id,
                UserStatusEnum.NORMAL.id, startTime, endTime);
        int organDisabled = countUser(UserTypeEnum.ORGAN_USER.id,
                UserStatusEnum.DISABLED.id, startTime, endTime);
        organ.setType(UserTypeEnum.ORGAN_USER.id);
        organ.setTypeString(UserTypeEnum.ORGAN_USER.value);
        organ.setNormal(organNormal);
        organ.setDisabled(organDisabled);
        organ.setTotal(organNormal + organDisabled);
        list.add(organ);

        // 设备用户统计
        StatisticsUserDTO device = new StatisticsUserDTO();
        int deviceNormal = countUser(UserTypeEnum.DEVICE_USER.id,
                UserStatusEnum.NORMAL.id, startTime, endTime);
        int deviceDisabled = countUser(UserTypeEnum.DEVICE_USER.id,
                UserStatusEnum.DISABLED.id, startTime, endTime);
        device.setType(UserTypeEnum.DEVICE_USER.id);
        device.setTypeString(UserTypeEnum.DEVICE_USER.value);
        device.setNormal(deviceNormal);
        device.setDisabled(deviceDisabled);
        device.setTotal(deviceNormal + deviceDisabled);
        list.add(device);
        return list;
    }

    /**
     * Counts base_user rows of one type and one status, optionally limited to a creation-day
     * range, using the same whole-day widening as the SQL reports.
     */
    private int countUser(int type, int status, String startTime, String endTime) {
        Cnd cnd = Cnd.NEW();
        cnd.and("user_type", "=", type);
        cnd.and("status", "=", status);
        if (StringUtils.isNotBlank(startTime)
                && StringUtils.isNotBlank(endTime)) {
            // The bounds are passed as strings, so the comparison depends on gmt_create matching
            // the "yyyy-MM-dd HH:mm:ss" form built here.
            cnd.and("gmt_create", ">=", startTime + " 00:00:00");
            cnd.and("gmt_create", "<=", endTime + " 23:59:59");
        }
        return daoTemplate.count(BaseUserDO.class, cnd);

    }

    /**
     * 获取证书模板
     *
     * @return
     */
    public List<CertTempDO> getTemplate() {
        MapSqlParameterSource params = new MapSqlParameterSource();
        // Grouping by temp_no returns one row per template number, even if the table holds several
        // rows with that number. The results are ordered by name.
        String sql = "SELECT temp_no,temp_name FROM cert_template GROUP BY temp_no ORDER BY temp_name";
        return daoTemplate.queryForList(sql, params,  BeanPropertyRowMapper.newInstance(CertTempDO.class));
    }
}
