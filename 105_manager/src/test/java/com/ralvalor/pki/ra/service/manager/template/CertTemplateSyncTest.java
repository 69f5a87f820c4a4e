/*
 * Checks that synCertTemplateList merges the CA's template list into the cert_template table. The
 * test takes two local template codes from the base class's template helper. It then puts two
 * CA-side templates on testCa's list: one reuses the first code and one is new. After the sync it
 * reads, with plain SQL, only the rows flagged is_newest_temp = 1. The kept row must take the CA's
 * name and max validity but keep check strategy 1. The new row must get check strategy 2, and the
 * code the CA no longer returns must get temp_bound 2.
 */
package com.ralvalor.pki.ra.service.manager.template;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.ralvalor.pki.ra.core.common.Result;
import com.ralvalor.pki.ra.manager.sdk.business.SynTempInfo;
import com.ralvalor.pki.ra.service.manager.support.RaTestBase;

import java.util.Map;

import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.test.annotation.DirtiesContext;

/**
 * 从CA同步证书模板：本地已有模板保留审核策略，CA不再返回的模板置为解绑。
 * 同步会改动全部本地模板，故之后重建上下文（和库）。
 */
@DirtiesContext
class CertTemplateSyncTest extends RaTestBase {

    @Autowired
    CertTempService certTempService;

    /**
     * Builds a SynTempInfo as the CA list would hold it: only code and name vary per call and
     * every other field is fixed, with maxValidity 730 being the value later expected in the kept
     * row.
     */
    private static SynTempInfo caTemplate(String code, String name) {
        SynTempInfo info = new SynTempInfo();
        info.setCaId(1L);
        info.setCode(code);
        info.setName(name);
        info.setType(1);
        info.setSignAlg("SHA256withRSA");
        info.setStatus(2);
        info.setBound(1);
        info.setTemParas("[]");
        info.setKeySize(2048);
        info.setKeyAlg("RSA");
        info.setMaxValidity(730);
        info.setCertPatterm(1);
        info.setUserCA("ca-a");
        return info;
    }

    @Test
    void syncTemplatesFromCa() {
        // The kept code comes back from the CA under a new name, while the dropped code is never
        // sent, so it is the one expected to end up unbound.
        String kept = template(1, 1);
        String dropped = template(2, 1);
        testCa.templates.add(caTemplate(kept, "保留的模板"));
        testCa.templates.add(caTemplate("NEW-" + kept, "新模板"));

        Result result = certTempService.synCertTemplateList(1, 10);
        // The message supplier runs only on failure and shows the error bean the sync returned.
        assertTrue(result.isSuccess(), () -> String.valueOf(result.getErrorBean()));
        // JdbcTemplate.queryForMap needs exactly one row, so this also proves there is a single
        // newest row for the kept code.
        Map<String, Object> keptRow = jdbc.queryForMap("SELECT temp_name, check_strategy, max_validity FROM cert_template "
                + "WHERE temp_no = ? AND is_newest_temp = 1", kept);
        assertEquals("保留的模板", keptRow.get("temp_name"));
        assertEquals(1, ((Number) keptRow.get("check_strategy")).intValue());
        assertEquals(730, ((Number) keptRow.get("max_validity")).intValue());
        // The CA-only template has no local row whose check strategy could be kept, so it takes 2.
        assertEquals(2, (int) jdbc.queryForObject("SELECT check_strategy FROM cert_template WHERE temp_no = ? "
                + "AND is_newest_temp = 1", Integer.class, "NEW-" + kept));
        assertEquals(2, (int) jdbc.queryForObject("SELECT temp_bound FROM cert_template WHERE temp_no = ? "
                + "AND is_newest_temp = 1", Integer.class, dropped));
    }
}
