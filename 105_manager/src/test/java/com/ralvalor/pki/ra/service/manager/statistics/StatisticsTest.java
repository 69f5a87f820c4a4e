/*
 * Checks StatisticsService against rows the test writes or reads itself. Certificate counts per
 * template come from four user_cert rows inserted for a new template. User counts by type are
 * compared with a direct count over base_user.
 */
package com.ralvalor.pki.ra.service.manager.statistics;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.ralvalor.pki.ra.service.manager.statistics.bean.StatisticsCertVO;
import com.ralvalor.pki.ra.service.manager.statistics.bean.StatisticsUserVO;
import com.ralvalor.pki.ra.service.manager.support.RaTestBase;

import java.time.LocalDate;
import java.util.List;

import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;

/**
 * 统计：按模板统计证书状态，按类型统计用户
 */
class StatisticsTest extends RaTestBase {

    @Autowired
    StatisticsService statisticsService;

    @Test
    void countCertificatesOfTemplateAndUsers() {
        String tempNo = template(1, 1);
        long tempId = jdbc.queryForObject("SELECT id FROM cert_template WHERE temp_no = ?", Long.class, tempNo);
        // Four certificates for one template with statuses 1, 1, 3 and 4; the assertions expect
        // normal 2, revoked 1, freeze 1 and total 4, so status 3 is counted as revoked and status
        // 4 as freeze.
        for (int status : new int[]{1, 1, 3, 4}) {
            // effective_time and gmt_create are NOW(), which places the rows inside today's range
            // queried below.
            jdbc.update("INSERT INTO user_cert (user_id, cert_type, cert_sn, temp_id, temp_no, cert_status, effective_time, "
                    + "failure_time, gmt_create) VALUES (1, 1, ?, ?, ?, ?, NOW(), DATE_ADD(NOW(), INTERVAL 1 YEAR), NOW())",
                    unique("sn"), tempId, tempNo, status);
        }
        String today = LocalDate.now().toString();
        // The template name is the prefix plus the number, as template() wrote it; today is both
        // the start and the end date.
        List<StatisticsCertVO> certs = statisticsService.getCertStatistics("模板" + tempNo, today, today);
        // get() throws if no row matches the template name, which fails the test.
        StatisticsCertVO row = certs.stream().filter(c -> ("模板" + tempNo).equals(c.getTempName())).findFirst().get();
        assertEquals(2, row.getNormal());
        assertEquals(1, row.getRevoked());
        assertEquals(1, row.getFreeze());
        assertEquals(4, row.getTotal());

        // The expected count comes straight from base_user: type 1 with status 0 or 1.
        int persons = jdbc.queryForObject("SELECT COUNT(*) FROM base_user WHERE user_type = 1 AND status IN (0, 1)", Integer.class);
        List<StatisticsUserVO> users = statisticsService.getUserStatistics(null, null);
        // Three rows are expected, and the first must equal the type 1 count found above.
        assertEquals(3, users.size());
        assertEquals(persons, (int) users.get(0).getTotal());
    }
}
